package com.fentador.qcdzhapp.base;

/**
 * A presenter; destroy drops its view when the screen goes away.
 */
public interface BasePresent {

    void destroy();
}
