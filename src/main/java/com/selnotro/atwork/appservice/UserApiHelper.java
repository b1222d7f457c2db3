package com.selnotro.atwork.appservice;

import android.content.Context;

import com.foreverht.db.service.repository.RelationshipRepository;
import com.foreverht.db.service.repository.UserRepository;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * Fetches users from the server and keeps them in the app database.
 */
public class UserApiHelper {

    private static final UserApiHelper sInstance = new UserApiHelper();

    public static UserApiHelper getInstance() {
        return sInstance;
    }

    /**
     * Asks the server for the user; the listener gets the {@link User} as result[0], on the main
     * thread.
     */
    public void queryUserAsync(Context context, String userId, String domainId, UserApi.OnQueryUserListener listener) {
        UserApi.getInstance().queryUser(context, userId, domainId, listener);
    }

    /**
     * Asks the server for the user; the callback hears on the main thread.
     */
    public void queryUser(Context context, String userId, String domainId, UserApi.UserLookupCallback callback) {
        queryUserAsync(context, userId, domainId, new UserApi.OnQueryUserListener() {
            @Override
            public void networkFail(int errorCode, String errorMsg) {
                callback.onFailure(errorCode, errorMsg);
            }

            @Override
            public void onSuccess(Object... result) {
                callback.onSuccess((User) result[0]);
            }
        });
    }

    /**
     * Whether the user is the signed-in user's friend (relationship type 1).
     */
    public boolean isFriend(String userId) {
        return RelationshipRepository.getInstance().hasRelationship(userId, 1);
    }

    public void updateUser(User user) {
        UserRepository.getInstance().saveUser(user);
    }
}
