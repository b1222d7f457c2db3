package com.selnotro.atwork.modules.search.callback;

/**
 * Signals that a search should run. No query is passed, so the listener reads it itself.
 */
public interface SearchActionListener {

    void onSearch();
}
