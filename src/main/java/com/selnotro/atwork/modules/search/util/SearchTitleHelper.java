/*
 * Maps a search kind to its display name, read from the string resources through the application
 * context.
 */
package com.selnotro.atwork.modules.search.util;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.modules.search.model.SearchType;

/**
 * The shown name of each kind of search.
 */
public class SearchTitleHelper {

    public static String getTitle(SearchType type) {
        int resId;
        // type must not be null, because a switch on a null enum throws NullPointerException.
        switch (type) {
            case SEARCH_USER:
                resId = R.string.search_title_user;
                break;
            case SEARCH_DISCUSSION:
                resId = R.string.search_title_group;
                break;
            case SEARCH_APP:
                resId = R.string.search_title_app;
                break;
            case SEARCH_MESSAGES:
                resId = R.string.search_title_chat;
                break;
            case SEARCH_BING:
                resId = R.string.search_title_bing;
                break;
            // SEARCH_ALL, and any kind not listed above, falls back to the "all" title.
            default:
                resId = R.string.all;
        }
        return BaseApplication.appContext.getString(resId);
    }
}
