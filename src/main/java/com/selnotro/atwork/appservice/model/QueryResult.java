package com.selnotro.atwork.appservice.model;

import com.selnotro.atwork.api.sdk.net.HttpResult;

/**
 * A lookup's outcome: what the local stores had, or else the server's answer.
 */
public class QueryResult<T> {

    /**
     * Null when the local stores had nothing; then httpResult holds the server's answer.
     */
    public T localResult;

    public HttpResult httpResult;
}
