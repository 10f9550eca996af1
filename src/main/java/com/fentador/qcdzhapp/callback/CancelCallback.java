package com.fentador.qcdzhapp.callback;

/**
 * Tells the caller that the user cancelled a dialog or flow.
 */
public interface CancelCallback {
    void cancel();
}
