/*
 * Creates a discussion by turning the name and member ids into a JSON body and posting it
 * asynchronously to the create URL. The parsed Discussion, or the error code and message, then go
 * to a CreateCallback. The file also declares DiscussionCallback, whose success value for one
 * discussion is marked non-null.
 */
package com.selnotro.atwork.api.sdk.discussion;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;

import java.util.List;

/**
 * The server's discussion (group chat) calls.
 */
public class DiscussionApi {

    public interface CreateCallback {
        void onSuccess(Discussion discussion);

        void onFailure(int code, String error);
    }

    public static class CreateDiscussionResponseJson extends BasicResponseJSON {
        @SerializedName("result")
        public Discussion result;
    }

    /**
     * Creates a discussion with the members (the signed-in user is its owner and a member).
     */
    public static void createDiscussion(String name, List<String> memberIds, CreateCallback callback) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        JsonArray members = new JsonArray();
        // The ids are copied in order into a JSON array. An empty list sends "members": [], and
        // duplicate ids are sent as given.
        for (String id : memberIds) {
            members.add(id);
        }
        body.add("members", members);
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getCreateDiscussionUrl(), body.toString(),
                CreateDiscussionResponseJson.class, result -> {
                    if (result.isRequestSuccess()) {
                        // The created discussion is read from the answer's "result" field through
                        // CreateDiscussionResponseJson, the class passed to the parser above.
                        callback.onSuccess(((CreateDiscussionResponseJson) result.resultResponse).result);
                    } else {
                        callback.onFailure(result.getErrorCode(), result.getErrorMessage());
                    }
                });
    }

    public interface DiscussionCallback {
        void onSuccess(@android.support.annotation.NonNull Discussion discussion);

        void onFailure(int errorCode, String errorMsg);
    }
}
