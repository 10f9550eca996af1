/* Stand-in for the XinAn CA mobile signing SDK (com.hnxaca.hnxacasdk), which no registry serves: only the members this app calls. */
package com.hnxaca.hnxacasdk.interfaces;

/**
 * Answer of a certificate operation (look-up, freeze, deletion, latest serial), on the main
 * thread.
 */
public interface ClientCertOperateCallback {

    /**
     * @param interfaceId the SDK method that answers
     * @param eventId     the event id the caller passed ("" where it passed none)
     * @param resultCode  "0" on success, else one of the 30xx codes of ClientSDKBase
     * @param resultDesc  what happened, in Chinese
     * @param result      the Base64 certificate, a JSON text or "", per method
     */
    void resultCallback(String interfaceId, String eventId, String resultCode, String resultDesc, String result);
}
