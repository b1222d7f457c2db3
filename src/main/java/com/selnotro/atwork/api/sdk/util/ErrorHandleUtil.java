package com.selnotro.atwork.api.sdk.util;

import com.selnotro.atwork.api.sdk.NetWorkFailListener;
import com.selnotro.atwork.api.sdk.net.HttpResult;

/**
 * Hands a failed request's error to its listener.
 */
public class ErrorHandleUtil {

    /**
     * A null result, or one without an answer body, gives the HTTP status (or
     * {@link HttpResult#NO_ANSWER}) with no message.
     */
    public static void handleError(HttpResult result, NetWorkFailListener listener) {
        // The listener must not be null, and it is called exactly once on either branch.
        if (null == result) {
            listener.networkFail(HttpResult.NO_ANSWER, null);
        } else {
            // The result supplies both the code and the message for the listener.
            listener.networkFail(result.getErrorCode(), result.getErrorMessage());
        }
    }
}
