package com.selnotro.atwork.api.sdk.user;

import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.user.User;

/**
 * Answers of the user calls, on the main thread.
 */
public class UserCallbacks {

    /**
     * The answer to one user lookup; calls arrive on the main thread.
     */
    public interface UserInfoCallback {
        /**
         * The annotation promises a user that is not null.
         */
        void onSuccess(@NonNull User user);

        void onFailure(int errorCode, String errorMsg);
    }
}
