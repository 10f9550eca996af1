/* Stand-in for the BJCA Signet SDK's enum cn.org.bjca.signet.component.core.enums.IdCardType, which no registry serves: only the members this app calls. */
package cn.org.bjca.signet.component.core.enums;

/**
 * Kind of a user's identity document. SF: resident ID card (身份证).
 */
public enum IdCardType {
    SF
}
