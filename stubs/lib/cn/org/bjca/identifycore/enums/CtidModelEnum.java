/* Stand-in for the BJCA CTID identify SDK's enum cn.org.bjca.identifycore.enums.CtidModelEnum, which no registry serves: only the members this app calls. */
package cn.org.bjca.identifycore.enums;

/**
 * CTID authentication models. 0X10 and 0X12 collect both card sides, 0X40 and 0X42 the info side
 * only; 0X12 and 0X42 add a face (liveness) check. See ModelConfig.
 */
public enum CtidModelEnum {
    MODEL_0X10, MODEL_0X12, MODEL_0X40, MODEL_0X42
}
