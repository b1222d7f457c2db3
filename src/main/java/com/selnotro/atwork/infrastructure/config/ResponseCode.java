package com.selnotro.atwork.infrastructure.config;

/**
 * Error statuses of the server that the app treats apart.
 */
public class ResponseCode {

    /**
     * A compile-time constant, copied into the code that compares with it.
     */
    public static final int DISCUSSION_NOT_FOUND = 40104;
}
