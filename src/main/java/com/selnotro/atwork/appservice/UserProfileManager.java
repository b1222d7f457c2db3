/*
 * Fetches one user through UserApiHelper. On success it saves the user to the app database before
 * passing the user to the callback; on failure it passes the code and message straight through.
 */
package com.selnotro.atwork.appservice;

import android.content.Context;

import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.UserCallbacks;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * A user's profile from the server, kept in the app database.
 */
public class UserProfileManager {

    private static final UserProfileManager sInstance = new UserProfileManager();

    public static UserProfileManager getInstance() {
        return sInstance;
    }

    public void getUserInfo(Context context, String userId, String domainId, UserCallbacks.UserInfoCallback callback) {
        UserApiHelper.getInstance().queryUserAsync(context, userId, domainId, new UserApi.OnQueryUserListener() {
            @Override
            public void networkFail(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(Object... result) {
                // UserApiHelper's listener delivers the User as the first result element.
                User user = (User) result[0];
                // Saving before the callback means code run from the callback can already read the
                // stored user.
                UserApiHelper.getInstance().updateUser(user);
                callback.onSuccess(user);
            }
        });
    }
}
