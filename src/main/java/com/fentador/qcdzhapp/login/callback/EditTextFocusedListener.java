package com.fentador.qcdzhapp.login.callback;

/**
 * Called when one of the checked input fields has focus.
 */
public interface EditTextFocusedListener {
    void onFocused();
}
