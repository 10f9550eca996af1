/* Stand-in for the BJCA CTID identify SDK's enum cn.org.bjca.identifycore.enums.CtidIDCardSide, which no registry serves: only the members this app calls. */
package cn.org.bjca.identifycore.enums;

/**
 * Which part of the ID card a CTID check collects: the info side (name and number), the flag side
 * (validity period) or both.
 */
public enum CtidIDCardSide {
    INFO_SIDE, FLAG_SIDE, BOTH_SIDE
}
