/*
 * Sends each discussion action as a JSON POST to the discussion URL for its action name. The
 * parsed answer then goes to a success step, or to the failure listener with the server's code and
 * message. Success steps keep local state in line: a queried discussion goes to the cache and the
 * database, owner changes and edits put the caller's object in the cache, and exit or dismiss
 * removes the discussion from DiscussionSearchManager. Creation is delegated to DiscussionManager
 * and followed by making the chat session.
 */
package com.selnotro.atwork.appservice;

import android.content.Context;

import com.foreverht.cache.DiscussionCache;
import com.foreverht.db.service.repository.DiscussionDbService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.NetWorkFailListener;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.discussion.DiscussionCallback;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.user.UserSettingNetService;
import com.selnotro.atwork.appservice.callback.DataCallback;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.service.discussion.DiscussionSearchManager;

import java.util.List;

/**
 * The discussion calls of the chat info screen; a loaded or changed discussion is kept in
 * {@link DiscussionCache}. Answers come on the main thread.
 */
public class DiscussionApiHelper {

    private static final DiscussionApiHelper sInstance = new DiscussionApiHelper();

    public static DiscussionApiHelper getInstance() {
        return sInstance;
    }

    public static class DiscussionResponseJson extends BasicResponseJSON {
        @SerializedName("result")
        public Discussion result;
    }

    public static class SettingsResponseJson extends BasicResponseJSON {
        @SerializedName("result")
        public DiscussionSettingsRequest result;
    }

    /**
     * Receives the parsed body typed as the base class; each caller casts it back to the response
     * class that it passed to post.
     */
    private interface Success {
        void run(BasicResponseJSON response);
    }

    /**
     * Every action goes through here: the action picks the URL, the body is sent as JSON text, and
     * the type tells the requester how to parse the answer. A request that is not a success
     * reaches fail with the result's code and message, so success runs only on a successful
     * answer.
     */
    private static void post(String action, JsonObject body, Class<? extends BasicResponseJSON> type, NetWorkFailListener fail, Success success) {
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getDiscussionUrl(action), body.toString(), type, result -> {
            if (result.isRequestSuccess()) {
                success.run(result.resultResponse);
            } else {
                fail.networkFail(result.getErrorCode(), result.getErrorMessage());
            }
        });
    }

    /**
     * Starts each request body with the discussion id; callers then add their own fields.
     */
    private static JsonObject body(String discussionId) {
        JsonObject body = new JsonObject();
        body.addProperty("discussion_id", discussionId);
        return body;
    }

    public void queryDiscussion(Context context, String discussionId, boolean withMembers, DiscussionCallback.Loaded callback) {
        post("query", body(discussionId), DiscussionResponseJson.class, callback, response -> {
            // The discussion returned by bindMembers is the one that is cached, saved and handed
            // to the callback, so the three hold the same object.
            Discussion discussion = ((DiscussionResponseJson) response).result.bindMembers();
            DiscussionCache.getInstance().setDiscussion(discussion);
            DiscussionDbService.getInstance().saveDiscussion(discussion);
            callback.onLoaded(discussion);
        });
    }

    /**
     * The callback gets the {@link DiscussionSettingsRequest}, or null when the call failed.
     */
    public void queryDiscussionSettings(Context context, String discussionId, DataCallback<Object> callback) {
        // A failure drops the code and message and reports null, the same answer the callback gets
        // when the result field is null.
        post("settings", body(discussionId), SettingsResponseJson.class, (code, msg) -> callback.onResult(null),
                response -> callback.onResult(((SettingsResponseJson) response).result));
    }

    public void updateDiscussionSettings(Context context, String discussionId, DiscussionSettingsRequest request, UserSettingNetService.SettingCallback callback) {
        // Gson turns the settings object into the body's fields, and the discussion id is added
        // beside them.
        JsonObject body = new Gson().toJsonTree(request).getAsJsonObject();
        body.addProperty("discussion_id", discussionId);
        post("settings/update", body, BasicResponseJSON.class, callback, response -> callback.onSuccess());
    }

    /**
     * The new discussion is stored and its session made, as the picker's do, so that its chat opens.
     */
    public void createDiscussion(Context context, List<ShowListItem> members, boolean showLoading, DiscussionCallback.Created callback) {
        // Passing false leaves the name to the server instead of joining the members' titles.
        DiscussionManager.getInstance().createDiscussion(context, members, false, new DiscussionApi.CreateCallback() {
            @Override
            public void onSuccess(Discussion discussion) {
                // The session is made before the caller hears of success, so a chat opened from
                // onCreated finds it.
                SessionManager.getInstance().createOrUpdateSession(SessionBuilder.create(SessionType.Discussion, discussion));
                callback.onCreated(discussion);
            }

            @Override
            public void onFailure(int code, String error) {
                // Failures reach the caller with the server's code and message unchanged.
                callback.networkFail(code, error);
            }
        });
    }

    public void addMembers(Context context, String discussionId, List<? extends ShowListItem> members, DiscussionCallback.Result callback) {
        JsonObject body = body(discussionId);
        // Members go out as an array of their ids alone, in list order; an empty list sends an
        // empty array.
        JsonArray ids = new JsonArray();
        for (ShowListItem member : members) {
            ids.add(member.getId());
        }
        body.add("members", ids);
        post("members/add", body, BasicResponseJSON.class, callback, response -> callback.success());
    }

    public void removeMember(Context context, String discussionId, ShowListItem member, DiscussionCallback.Result callback) {
        JsonObject body = body(discussionId);
        body.addProperty("user_id", member.getId());
        post("members/remove", body, BasicResponseJSON.class, callback, response -> callback.success());
    }

    /**
     * On success the discussion is reloaded into the given object, so that it shows the new owner.
     */
    public void transferOwner(Context context, Discussion discussion, ShowListItem newOwner, ApiCallback callback) {
        JsonObject body = body(discussion.mDiscussionId);
        body.addProperty("user_id", newOwner.getId());
        // Only the owner is taken from the answer and copied into the caller's object, so screens
        // holding that object show the change; failures go to onError.
        post("owner/transfer", body, DiscussionResponseJson.class, callback::onError, response -> {
            copyOwner(discussion, ((DiscussionResponseJson) response).result);
            callback.onSuccess();
        });
    }

    public void claimOwner(Context context, Discussion discussion, ApiCallback callback) {
        post("owner/claim", body(discussion.mDiscussionId), DiscussionResponseJson.class, callback::onError, response -> {
            copyOwner(discussion, ((DiscussionResponseJson) response).result);
            callback.onSuccess();
        });
    }

    /**
     * Only mOwner is copied from the answer; the caller's object itself is then put in the cache.
     */
    private static void copyOwner(Discussion discussion, Discussion answer) {
        discussion.mOwner = answer.mOwner;
        DiscussionCache.getInstance().setDiscussion(discussion);
    }

    public void exitDiscussion(Context context, String userId, String discussionId, DiscussionCallback.Result callback) {
        JsonObject body = body(discussionId);
        body.addProperty("user_id", userId);
        // On success the discussion is removed from DiscussionSearchManager before the caller is
        // told.
        post("exit", body, BasicResponseJSON.class, callback, response -> {
            DiscussionSearchManager.getInstance().removeDiscussion(discussionId);
            callback.success();
        });
    }

    public void dismissDiscussion(Context context, String discussionId, DiscussionCallback.Result callback) {
        // The same follow-up as exit: the discussion leaves DiscussionSearchManager before success
        // is reported.
        post("dismiss", body(discussionId), BasicResponseJSON.class, callback, response -> {
            DiscussionSearchManager.getInstance().removeDiscussion(discussionId);
            callback.success();
        });
    }

    /**
     * Sends the discussion's name, intro and avatar.
     */
    public void modifyDiscussion(Context context, Discussion discussion, DiscussionCallback.Result callback) {
        // The fields come from the caller's already edited object; a null name, intro or avatar is
        // sent as a JSON null.
        JsonObject body = body(discussion.mDiscussionId);
        body.addProperty("name", discussion.mName);
        body.addProperty("intro", discussion.mIntro);
        body.addProperty("avatar", discussion.mAvatar);
        post("modify", body, BasicResponseJSON.class, callback, response -> {
            // The edited object reaches the cache only after the server accepts it, so a failed
            // edit leaves the cache as this call found it.
            DiscussionCache.getInstance().setDiscussion(discussion);
            callback.success();
        });
    }
}
