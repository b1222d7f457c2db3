package com.selnotro.atwork.modules.bing.model;

/**
 * Which bings a list shows by who sent them: all, the user's own, or the others'.
 */
public enum BingFilter {
    /**
     * ALL shows the bings of both SEND and RECEIVE.
     */
    ALL,
    SEND,
    RECEIVE
}
