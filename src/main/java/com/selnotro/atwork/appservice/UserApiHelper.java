package com.selnotro.atwork.appservice;

import android.content.Context;

import com.foreverht.db.service.repository.RelationshipRepository;
import com.foreverht.db.service.repository.UserRepository;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.UserSettingNetService;
import com.selnotro.atwork.api.sdk.user.responseJson.UserSettingsResponse;
import com.selnotro.atwork.appservice.callback.DataCallback;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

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
        // The user's domain may be null, as queryUsers and loadUserInfos pass it.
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
     * The users from the server, as result[0] (a List of User); fails when one of them fails.
     */
    public void queryUsers(Context context, List<String> userIds, boolean save, UserApi.OnQueryUserListener listener) {
        // The users and the flag are shared by every listener below. The flag is an array so the
        // anonymous classes can set it.
        List<User> users = new ArrayList<>();
        boolean[] failed = {false};
        // With no ids no query runs, so nothing would ever answer. The listener gets the empty
        // list at once.
        if (userIds.isEmpty()) {
            listener.onSuccess(users);
            return;
        }
        for (String userId : userIds) {
            queryUserAsync(context, userId, null, new UserApi.OnQueryUserListener() {
                @Override
                public void networkFail(int errorCode, String errorMsg) {
                    // Only the first failure is reported. Later failures and successes then say
                    // nothing.
                    if (!failed[0]) {
                        failed[0] = true;
                        listener.networkFail(errorCode, errorMsg);
                    }
                }

                @Override
                public void onSuccess(Object... result) {
                    users.add((User) result[0]);
                    // Each user is saved as it arrives, even when another query fails later.
                    if (save) {
                        updateUser((User) result[0]);
                    }
                    // Success fires once, after the last id answers, and only when none failed. A
                    // duplicate id is queried twice and adds its user twice.
                    if (!failed[0] && users.size() == userIds.size()) {
                        listener.onSuccess(users);
                    }
                }
            });
        }
    }

    /**
     * The signed-in user's settings for the chat with the user: the callback gets the
     * {@link UserSettingsResponse}, or null when the call failed.
     */
    public void queryUserSettings(Context context, String userId, String domainId, DataCallback<Object> callback) {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", userId);
        body.addProperty("domain_id", domainId);
        // The callback is always called; it gets null when the request failed.
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getUserSettingsUrl(), body.toString(), UserSettingsResponseJson.class,
                result -> callback.onResult(result.isRequestSuccess() ? ((UserSettingsResponseJson) result.resultResponse).result : null));
    }

    /**
     * Changes the settings given; a null one stays as it is.
     */
    public void updateUserSettings(Context context, String userId, String domainId, Boolean weChatSync, Boolean notify, UserSettingNetService.SettingCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("user_id", userId);
        body.addProperty("domain_id", domainId);
        // Gson adds a null Boolean as JSON null, so an unset setting is still sent, as null.
        body.addProperty("weixin_sync", weChatSync);
        body.addProperty("notify", notify);
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getUpdateUserSettingsUrl(), body.toString(), BasicResponseJSON.class, result -> {
            if (result.isRequestSuccess()) {
                callback.onSuccess();
            } else {
                callback.networkFail(result.getErrorCode(), result.getErrorMessage());
            }
        });
    }

    /**
     * The "result" member of the server's answer, read by queryUserSettings.
     */
    public static class UserSettingsResponseJson extends BasicResponseJSON {
        @SerializedName("result")
        public UserSettingsResponse result;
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
