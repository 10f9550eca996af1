/* Stand-in for the BJCA CTID identify SDK's enum cn.org.bjca.identifycore.enums.CtidPrivacyType, which no registry serves: only the members this app calls. */
package cn.org.bjca.identifycore.enums;

/**
 * The kind of privacy text DialogHelper shows; AGREEMENT is the consent to the protection policy.
 */
public enum CtidPrivacyType {
    AGREEMENT
}
