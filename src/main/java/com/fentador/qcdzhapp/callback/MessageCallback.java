package com.fentador.qcdzhapp.callback;

/**
 * Result of an asynchronous call: success carries the value of type S, fail the error of type F.
 */
public interface MessageCallback<S, F> {
    void success(S data);

    void fail(F data);
}
