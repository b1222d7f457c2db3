/*
 * Serialises the BehaviorLogRequest with a fresh Gson, so the list goes out under the "logs" key.
 * The body is posted to the behaviour-log URL and the reply is parsed as a plain
 * BasicResponseJSON; the HttpResult is returned for the caller to check.
 */
package com.selnotro.atwork.api.sdk.behaviorlog;

import android.content.Context;

import com.google.gson.Gson;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.behaviorlog.model.request.BehaviorLogRequest;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;

/**
 * Uploads behaviour logs. Blocking: call it off the main thread.
 */
public class BehaviorLogApi {

    public static HttpResult postLogs(Context context, BehaviorLogRequest request) {
        return HttpRequester.getInstance()
                .postHttp(UrlConstantManager.getInstance().getBehaviorLogsUrl(), new Gson().toJson(request))
                .parseResponse(BasicResponseJSON.class);
    }
}
