package com.selnotro.atwork.api.sdk;

/**
 * The answer of a request that returns nothing, delivered on the main thread.
 */
public interface ApiCallback {

    void onSuccess();

    /**
     * Called instead of onSuccess when the request fails.
     */
    void onError(int errorCode, String errorMsg);
}
