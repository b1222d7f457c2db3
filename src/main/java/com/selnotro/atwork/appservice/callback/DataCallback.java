package com.selnotro.atwork.appservice.callback;

/**
 * Hands a loaded value to the caller, on the main thread.
 */
public interface DataCallback<T> {
    /**
     * The value may be null, as queryUserSettings passes when the request failed.
     */
    void onResult(T data);
}
