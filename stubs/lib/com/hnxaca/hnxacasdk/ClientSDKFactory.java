/* Stand-in for the XinAn CA mobile signing SDK (com.hnxaca.hnxacasdk), which no registry serves: only the members this app calls. */
package com.hnxaca.hnxacasdk;

import android.content.Context;

import com.hnxaca.hnxacasdk.enums.SoftKeySuppliers;

/** Makes SDK instances; used the Kotlin-object way, through INSTANCE. */
public class ClientSDKFactory {

    public static final ClientSDKFactory INSTANCE = new ClientSDKFactory();

    private ClientSDKFactory() {
    }

    /**
     * An instance for one user key: the certificates of different user keys (an ID number, a
     * device id) under one app key are kept apart.
     *
     * @param context  an Activity where the PIN pages are to be shown
     * @param appKey   the app's key with the CA
     * @param userKey  whose certificate the instance works with
     * @param supplier the key store maker
     */
    public ClientSDKBase createClientSDKInstance(Context context, String appKey, String userKey, SoftKeySuppliers supplier) {
        return new ClientSDKBase(context, appKey, userKey, supplier);
    }
}
