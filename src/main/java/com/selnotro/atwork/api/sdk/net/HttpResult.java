package com.selnotro.atwork.api.sdk.net;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * One exchange with the server: the HTTP status, the body text, and the body read as the call's
 * answer type.
 */
public class HttpResult {

    /**
     * This is below any HTTP status, and getErrorCode returns it when nothing came back.
     */
    public static final int NO_ANSWER = -1;

    /**
     * The HTTP status code, or {@link #NO_ANSWER} when the server could not be reached.
     */
    public int statusCode = NO_ANSWER;

    public String result;

    public BasicResponseJSON resultResponse;

    public static HttpResult newInstance() {
        return new HttpResult();
    }

    public HttpResult setResultText(String result) {
        this.result = result;
        return this;
    }

    public boolean isNetSuccess() {
        // Only exactly 200 counts; 201 and 204 count as failures.
        return 200 == statusCode;
    }

    public boolean isRequestSuccess() {
        // Both layers must agree: HTTP 200 and an envelope status of 0.
        return isNetSuccess() && null != resultResponse && 0 == resultResponse.status;
    }

    /**
     * The server's error status, or the HTTP status when the body carries none.
     */
    public int getErrorCode() {
        return null == resultResponse ? statusCode : resultResponse.status;
    }

    public String getErrorMessage() {
        return null == resultResponse ? null : resultResponse.message;
    }

    /**
     * Reads the body as the given answer type into {@link #resultResponse}; an unreadable body
     * leaves it null.
     */
    public HttpResult parseResponse(Class<? extends BasicResponseJSON> type) {
        try {
            // Gson returns null for null or empty text without throwing, so resultResponse is null
            // then as well.
            resultResponse = new Gson().fromJson(result, type);
        } catch (JsonParseException e) {
            resultResponse = null;
        }
        return this;
    }
}
