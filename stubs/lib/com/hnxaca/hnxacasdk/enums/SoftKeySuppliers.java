/* Stand-in for the XinAn CA mobile signing SDK (com.hnxaca.hnxacasdk), which no registry serves: only the members this app calls. */
package com.hnxaca.hnxacasdk.enums;

/** The soft-key (software key store) maker an SDK instance keeps its keys with. */
public enum SoftKeySuppliers {
    /** The key store in the app's private files. */
    ZY
}
