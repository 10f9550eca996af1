/* Stand-in for the XinAn CA mobile signing SDK (com.hnxaca.hnxacasdk), which no registry serves: only the members this app calls. */
package com.hnxaca.hnxacasdk.interfaces;

/** Answer of a certificate application, on the main thread. */
public interface ClientCertApplyCallback {

    /**
     * @param signSn     the new certificate's serial number, "" on failure
     * @param resultCode "0" on success, else one of the 30xx codes of ClientSDKBase
     * @param resultMsg  what happened, in Chinese
     * @param cert       the new Base64 certificate, "" on failure
     */
    void resultCallback(String signSn, String resultCode, String resultMsg, String cert);
}
