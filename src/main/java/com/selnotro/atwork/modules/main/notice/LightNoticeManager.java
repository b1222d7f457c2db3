/*
 * Keeps one process-wide record of the light apps' notice counts in concurrent maps: one count per
 * app, the same count again under each tab that subscribes to the app, and the registered request
 * of each app. updateNotice writes a count into both count maps, while getNoticeCount and
 * isNoticeChanged read the per-app one. The remove, reset and clear calls take counts back out, so
 * a tab's counts stay gone until the next update.
 */
package com.selnotro.atwork.modules.main.notice;

import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.modules.common.lightnotice.LightNoticeRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The light apps' notice counts, by app and by the tabs that show them. Safe on any thread.
 */
public class LightNoticeManager {

    private static final LightNoticeManager sInstance = new LightNoticeManager();

    /**
     * Keyed by app id; a later registration for the same app replaces the earlier request.
     */
    private final Map<String, LightNoticeRequest> mRequests = new ConcurrentHashMap<>();
    private final Map<String, Integer> mNotices = new ConcurrentHashMap<>();
    /** tab id → app id → count */
    private final Map<String, Map<String, Integer>> mTabNotices = new ConcurrentHashMap<>();

    public static LightNoticeManager getInstance() {
        return sInstance;
    }

    public void registerRequest(LightNoticeRequest request) {
        mRequests.put(request.getAppId(), request);
    }

    public boolean isNoticeChanged(String appId, LightNoticeData data) {
        Integer count = mNotices.get(appId);
        // A missing count counts as changed, so the first data that arrives for an app is always
        // reported.
        return null == count || count != data.getCount();
    }

    public void updateNotice(LightNoticeRequest request, LightNoticeData data) {
        mNotices.put(request.getAppId(), data.getCount());
        // The same count goes under each subscribing tab, and null tab ids are skipped; an app
        // shown by two tabs is stored under both.
        for (String tabId : request.getSubscriberTabIds()) {
            if (null != tabId) {
                mTabNotices.computeIfAbsent(tabId, k -> new ConcurrentHashMap<>()).put(request.getAppId(), data.getCount());
            }
        }
    }

    public int getNoticeCount(String appId) {
        // A null app id, or one that was never updated, reads as 0.
        Integer count = null == appId ? null : mNotices.get(appId);
        return null == count ? 0 : count;
    }

    public void removeAppNotice(String tabId, String appId) {
        mNotices.remove(appId);
        Map<String, Integer> notices = null == tabId ? null : mTabNotices.get(tabId);
        if (null != notices) {
            notices.remove(appId);
        }
    }

    /**
     * Takes the tab's notices away; they come back as they are read again.
     */
    public void resetTabNotice(String tabId) {
        Map<String, Integer> notices = null == tabId ? null : mTabNotices.remove(tabId);
        if (null != notices) {
            // The per-app counts of the tab's apps go too, so getNoticeCount reads 0 for them
            // until the next update.
            mNotices.keySet().removeAll(notices.keySet());
        }
    }

    /**
     * Forgets the tab's notices and the requests of its apps.
     */
    public void clearNotices(String tabId) {
        resetTabNotice(tabId);
        // Runs the reset first, then drops every request whose subscriber tabs include this one,
        // so those apps' requests must be registered again.
        mRequests.values().removeIf(request -> request.getSubscriberTabIds().contains(tabId));
    }
}
