package com.selnotro.atwork.modules.search.model;

/**
 * What a search looks through; SEARCH_ALL is the page that shows every other kind together.
 */
public enum SearchType {
    /**
     * SearchTitleHelper names this kind through its default case.
     */
    SEARCH_ALL,
    SEARCH_USER,
    SEARCH_DISCUSSION,
    SEARCH_APP,
    SEARCH_MESSAGES,
    SEARCH_BING
}
