package com.fentador.qcdzhapp.silentlive.callback;

/**
 * Outcome of choosing an ID-card validity period: cancelled, failed with a message, or the start
 * and end dates.
 */
public interface DateChooseCallBack {
    void cancel();

    void fail(String msg);

    void getDateToDate(String startDate, String endDate);
}
