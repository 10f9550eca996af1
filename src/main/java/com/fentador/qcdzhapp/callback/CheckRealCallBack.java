package com.fentador.qcdzhapp.callback;

/**
 * Result of a real-name record lookup: the phone on record and the time of the certification in
 * milliseconds, or an error message.
 */
public interface CheckRealCallBack {
    void success(String phone, long time);

    void fail(String msg);
}
