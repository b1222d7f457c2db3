/*
 * Keeps one shared, thread-safe map from app id to App. setApps and setApp store or replace by
 * mAppId, and getApp reads back.
 */
package com.foreverht.cache;

import com.selnotro.atwork.infrastructure.model.app.App;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps read in this run, by id.
 */
public class AppCache {

    private static final AppCache sInstance = new AppCache();

    private final Map<String, App> mApps = new ConcurrentHashMap<>();

    public static AppCache getInstance() {
        return sInstance;
    }

    public void setApps(List<App> apps) {
        for (App app : apps) {
            setApp(app);
        }
    }

    public void setApp(App app) {
        mApps.put(app.mAppId, app);
    }

    public App getApp(String appId) {
        // A null id returns null here, because ConcurrentHashMap rejects null keys.
        return null == appId ? null : mApps.get(appId);
    }
}
