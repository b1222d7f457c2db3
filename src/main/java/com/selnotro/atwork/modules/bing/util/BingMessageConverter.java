package com.selnotro.atwork.modules.bing.util;

import android.app.Activity;
import android.view.View;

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

    /**
     * The layer over a bing list that would carry a watermark; no watermark is set for bings, so
     * it stays out of the way.
     */
    public static void initMaskLayer(Activity activity, View maskLayer) {
        maskLayer.setVisibility(View.GONE);
    }
}
