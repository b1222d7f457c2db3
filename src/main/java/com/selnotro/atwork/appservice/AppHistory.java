package com.selnotro.atwork.appservice;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.app.App;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The apps opened in this run, with when each was last opened.
 */
public class AppHistory {

    private static final AppHistory sInstance = new AppHistory();

    private final Map<String, Long> mOpened = new ConcurrentHashMap<>();

    public static AppHistory getInstance() {
        return sInstance;
    }

    public void visit(App app) {
        // A repeat visit overwrites the time, so only the latest opening counts.
        mOpened.put(app.mAppId, System.currentTimeMillis());
    }

    /**
     * Forgets the apps last opened before the time; 0 keeps them all.
     */
    public void refresh(Context context, long since) {
        // Removing through the values view drops the whole entry. With since 0 nothing is removed,
        // because no stored time is below 0.
        mOpened.values().removeIf(time -> time < since);
    }
}
