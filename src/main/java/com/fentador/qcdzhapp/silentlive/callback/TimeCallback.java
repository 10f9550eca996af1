package com.fentador.qcdzhapp.silentlive.callback;

/**
 * Delivers the date the user picked, as text in the format of the picker that calls it.
 */
public interface TimeCallback {
    void getTime(String date);
}
