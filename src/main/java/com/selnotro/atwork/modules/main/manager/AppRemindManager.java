package com.selnotro.atwork.modules.main.manager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps' badges ("red dots") of this run: for each badge kind, the apps that show one.
 */
public class AppRemindManager {

    private static final AppRemindManager sInstance = new AppRemindManager();

    private final Map<String, Set<String>> mReminds = new ConcurrentHashMap<>();

    public static AppRemindManager getInstance() {
        return sInstance;
    }

    public void addRemind(String key, String appId) {
        // The concurrent set keeps adds from several threads apart; adding the same app twice
        // leaves one entry.
        mReminds.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet()).add(appId);
    }

    /**
     * Takes the app's badges of every kind away.
     */
    public void removeRemind(String appId) {
        // A kind whose last app is removed keeps its empty set in the map.
        for (Set<String> appIds : mReminds.values()) {
            appIds.remove(appId);
        }
    }
}
