package com.fentador.qcdzhapp.user.callback;

/**
 * Outcome of a user action such as logout, with no data either way.
 */
public interface UserListener {
    void fail();

    void success();
}
