/* Stand-in for the XinAn CA mobile signing SDK (com.hnxaca.hnxacasdk), which no registry serves: only the members this app calls. */
package com.hnxaca.hnxacasdk.interfaces;

/** Answer of a signing, on the main thread. */
public interface ClientCertSignCallback {

    /**
     * @param interfaceId the SDK method that answers
     * @param eventId     the event id / serial / timestamp the caller passed, echoed back
     * @param resultCode  "0" on success, else one of the 30xx codes of ClientSDKBase
     * @param resultDesc  what happened, in Chinese
     * @param signAlg     the signature algorithm ("SHA256withRSA"), "" on failure
     * @param signValue   the Base64 signature, "" on failure
     * @param signCert    the Base64 certificate that verifies it, "" on failure
     */
    void resultCallback(String interfaceId, String eventId, String resultCode, String resultDesc, String signAlg, String signValue, String signCert);
}
