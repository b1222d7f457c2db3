package com.selnotro.atwork.modules.chat.permission;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;

/**
 * Asks the server whether the signed-in user is kept from chatting with someone.
 */
public class ChatPermissionService {

    /**
     * Blocking: call it off the main thread.
     *
     * @return whether chatting is forbidden, or null when the server did not answer
     */
    @Nullable
    public static Boolean isTalkForbidden(Context context, String userId, String domainId) {
        // Null marks "unknown" (no answer, or an answer without "result"); callers must not read
        // it as allowed.
        JsonObject body = new JsonObject();
        body.addProperty("user_id", userId);
        body.addProperty("domain_id", domainId);
        HttpResult result = HttpRequester.getInstance().postHttp(UrlConstantManager.getInstance().getTalkPermissionUrl(), body.toString())
                .parseResponse(TalkPermissionResponse.class);
        if (!result.isRequestSuccess() || null == ((TalkPermissionResponse) result.resultResponse).result) {
            return null;
        }
        return ((TalkPermissionResponse) result.resultResponse).result.forbidden;
    }

    /**
     * Read from {"result": {"forbidden": ...}}. A missing "forbidden" stays false, so it reads as
     * allowed.
     */
    static class TalkPermissionResponse extends BasicResponseJSON {

        @SerializedName("result")
        Result result;

        static class Result {
            @SerializedName("forbidden")
            boolean forbidden;
        }
    }
}
