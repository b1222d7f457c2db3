package com.selnotro.atwork.appservice;

import android.content.Context;

import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.appservice.callback.DataCallback;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The users' online statuses as the server last told them, for this run of the app, and the
 * loading of users' information.
 */
public class UserInfoManager {

    private static final UserInfoManager sInstance = new UserInfoManager();

    /**
     * Listeners may run on other threads than the callers. ConcurrentHashMap takes no null keys or
     * values, so a null user id throws.
     */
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

    /**
     * Asks the server for the users' online statuses and keeps them; the callback gets the users
     * found.
     */
    public void checkOnlineList(Context context, List<String> userIds, DataCallback<List<User>> callback) {
        loadUserInfos(context, userIds, users -> {
            for (User user : users) {
                // Users whose query failed are not in the list, so their last status stays.
                setOnlineStatus(user.mUserId, user.mOnline);
            }
            callback.onResult(users);
        });
    }

    /**
     * Fetches the users from the server and keeps them in the app database; the callback gets the
     * users found, once every one has answered.
     */
    public void loadUserInfos(Context context, List<String> userIds, DataCallback<List<User>> callback) {
        List<User> users = new ArrayList<>();
        // Success and failure both count down, so the callback fires once, after the last answer,
        // with only the users that came back. With no ids it answers at once with an empty list.
        int[] pending = {userIds.size()};
        if (0 == pending[0]) {
            callback.onResult(users);
            return;
        }
        for (String userId : userIds) {
            UserApiHelper.getInstance().queryUserAsync(context, userId, null, new UserApi.OnQueryUserListener() {
                @Override
                public void networkFail(int errorCode, String errorMsg) {
                    done();
                }

                @Override
                public void onSuccess(Object... result) {
                    User user = (User) result[0];
                    // The user is saved before being added, so the callback's users are already in
                    // the database.
                    UserApiHelper.getInstance().updateUser(user);
                    users.add(user);
                    done();
                }

                private void done() {
                    // The count is not locked. It relies on every answer arriving on the main
                    // thread.
                    if (0 == --pending[0]) {
                        callback.onResult(users);
                    }
                }
            });
        }
    }
}
