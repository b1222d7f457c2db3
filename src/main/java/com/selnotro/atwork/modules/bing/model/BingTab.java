package com.selnotro.atwork.modules.bing.model;

/**
 * The tabs of the bing list: all bings, the ones the user has not confirmed, the starred ones.
 */
public enum BingTab {
    /**
     * ALL is the tab the search queries before it filters by text.
     */
    ALL,
    NEW,
    STAR
}
