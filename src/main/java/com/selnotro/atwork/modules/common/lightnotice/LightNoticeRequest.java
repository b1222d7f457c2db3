package com.selnotro.atwork.modules.common.lightnotice;

import java.util.List;

/**
 * Where a light app's notice is read, and the tabs whose badges show it.
 */
public class LightNoticeRequest {

    private final String mUrl;
    private final List<String> mSubscriberTabIds;
    private final String mAppId;

    /**
     * Package-private: requests are built through LightNoticeRequestBuilder, which copies the tab
     * ids.
     */
    LightNoticeRequest(String url, List<String> subscriberTabIds, String appId) {
        mUrl = url;
        mSubscriberTabIds = subscriberTabIds;
        mAppId = appId;
    }

    public String getUrl() {
        return mUrl;
    }

    public List<String> getSubscriberTabIds() {
        return mSubscriberTabIds;
    }

    public String getAppId() {
        return mAppId;
    }
}
