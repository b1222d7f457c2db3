package com.selnotro.atwork.api.sdk.user;

/**
 * The user-lookup callbacks in the form that names the failure networkFail.
 */
public class UserAsyncNetService {

    public interface UserLookupCallback extends UserApi.UserLookupCallback {
        void networkFail(int errorCode, String errorMsg);

        @Override
        default void onFailure(int code, String error) {
            networkFail(code, error);
        }
    }

    /** Gets the users found as args[0] (a List of User). */
    public interface UserListCallback extends UserApi.OnQueryUserListener {
    }
}
