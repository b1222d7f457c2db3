package com.selnotro.atwork.api.sdk.user;

import android.content.Context;
import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.model.user.User;

import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.user.responseJson.ModifyPasswordResponse;
import com.selnotro.atwork.api.sdk.user.responseJson.QueryUserResponseJson;

/**
 * The user calls of the server.
 */
public class UserApi {

    private static final UserApi sInstance = new UserApi();

    public static UserApi getInstance() {
        return sInstance;
    }

    public void modifyPassword(Context context, String userId, String oldPassword, String newPassword, ApiCallback2<ModifyPasswordResponse> callback) {
        // The passwords travel in the JSON body. The callback runs on the main thread and succeeds
        // only when the envelope status is 0.
        JsonObject body = new JsonObject();
        body.addProperty("user_id", userId);
        body.addProperty("old_password", oldPassword);
        body.addProperty("new_password", newPassword);
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getModifyPasswordUrl(), body.toString(), ModifyPasswordResponse.class, result -> {
            if (result.isRequestSuccess()) {
                callback.onSuccess((ModifyPasswordResponse) result.resultResponse);
            } else {
                callback.onError(result.getErrorCode(), result.getErrorMessage());
            }
        });
    }

    /**
     * Asks the server for the user; the listener gets the user as result[0].
     */
    public void queryUser(Context context, String userId, String domainId, OnQueryUserListener listener) {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", userId);
        body.addProperty("domain_id", domainId);
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getQueryUserUrl(), body.toString(), QueryUserResponseJson.class, result -> {
            if (result.isRequestSuccess()) {
                listener.onSuccess(((QueryUserResponseJson) result.resultResponse).result);
            } else {
                // errorCode is the server's status, or the HTTP status (-1 when unreachable) when
                // no envelope was read.
                listener.networkFail(result.getErrorCode(), result.getErrorMessage());
            }
        });
    }

    public interface UserLookupCallback {
        void onSuccess(@NonNull User user);

        void onFailure(int code, String error);
    }

    public interface OnQueryUserListener {
        void networkFail(int errorCode, String errorMsg);

        void onSuccess(Object... result);
    }
}
