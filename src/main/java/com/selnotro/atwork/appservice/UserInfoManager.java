package com.selnotro.atwork.appservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The users' online statuses as the server last told them, for this run of the app.
 */
public class UserInfoManager {

    private static final UserInfoManager sInstance = new UserInfoManager();

    private final Map<String, Boolean> mOnlineStatuses = new ConcurrentHashMap<>();

    public static UserInfoManager getInstance() {
        return sInstance;
    }

    public void setOnlineStatus(String userId, boolean online) {
        mOnlineStatuses.put(userId, online);
    }

    /**
     * @return the last status told, or null when none was
     */
    public Boolean getOnlineStatus(String userId) {
        return mOnlineStatuses.get(userId);
    }
}
