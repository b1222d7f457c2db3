package com.selnotro.atwork.modules.bing.util;

import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;

/**
 * How bings read in lists.
 */
public class BingMessageConverter {

    /**
     * A found bing's title: its text.
     */
    public static CharSequence getSearchTitle(SearchBingItem item) {
        return null == item.getSummary() ? "" : item.getSummary();
    }
}
