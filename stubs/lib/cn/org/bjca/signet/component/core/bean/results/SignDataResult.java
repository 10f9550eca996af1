/* Stand-in for the BJCA Signet SDK's cn.org.bjca.signet.component.core.bean.results.SignDataResult, which no registry serves: only the members this app calls. */
package cn.org.bjca.signet.component.core.bean.results;

/**
 * The outcome of signing a document: on success the signed document id, the signature and the
 * signer's public key (Base64).
 */
public class SignDataResult extends SignetBaseResult {

    private String signDataJobId;
    private String signature;
    private String cert;

    public String getSignDataJobId() {
        return signDataJobId;
    }

    public void setSignDataJobId(String signDataJobId) {
        this.signDataJobId = signDataJobId;
    }

    /** Base64 of the SHA256withECDSA signature over the document id's UTF-8 bytes. */
    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** Base64 of the signer's public key (X.509 SubjectPublicKeyInfo). */
    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }
}
