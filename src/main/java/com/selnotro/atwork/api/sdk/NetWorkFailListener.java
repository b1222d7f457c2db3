package com.selnotro.atwork.api.sdk;

/**
 * Told when a request to the server fails.
 */
public interface NetWorkFailListener {

    /**
     * errorCode and errorMsg describe why the request failed.
     */
    void networkFail(int errorCode, String errorMsg);
}
