package com.fentador.qcdzhapp.login.callback;

/**
 * Outcome of a login request: success, or failure with the message to show.
 */
public interface LoginListener {
    void loginSuccess();

    void loginFail(String msg);
}
