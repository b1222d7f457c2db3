package com.selnotro.atwork.modules.search.callback;

/**
 * Told when the user touches a result list.
 */
public interface SearchActionListener {

    void onResultsTouched();
}
