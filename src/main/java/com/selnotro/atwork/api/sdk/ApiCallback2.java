package com.selnotro.atwork.api.sdk;

/**
 * The answer of a request that returns a value, delivered on the main thread.
 */
public interface ApiCallback2<T> {

    /**
     * result is the parsed value of the answer.
     */
    void onSuccess(T result);

    void onError(int errorCode, String errorMsg);
}
