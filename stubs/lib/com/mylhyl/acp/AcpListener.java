/* Stand-in for the Acp permission library (com.mylhyl.acp), which no registry serves: only the members this app calls. */
package com.mylhyl.acp;

import java.util.List;

/** Receives the outcome of {@link Acp#request(AcpOptions, AcpListener)}. */
public interface AcpListener {

    /** Every requested permission is granted. */
    void onGranted();

    /** Some permissions were refused; {@code permissions} lists them. */
    void onDenied(List<String> permissions);
}
