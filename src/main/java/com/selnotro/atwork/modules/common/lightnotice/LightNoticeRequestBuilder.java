/*
 * Builds a light-notice request that holds its own copy of the tab ids, so later changes to the
 * caller's list don't reach it.
 */
package com.selnotro.atwork.modules.common.lightnotice;

import java.util.ArrayList;
import java.util.List;

public class LightNoticeRequestBuilder {

    public static LightNoticeRequest build(String url, List<String> subscriberTabIds, String appId) {
        return new LightNoticeRequest(url, new ArrayList<>(subscriberTabIds), appId);
    }
}
