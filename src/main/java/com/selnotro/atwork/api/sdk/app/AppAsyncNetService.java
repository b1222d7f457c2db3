package com.selnotro.atwork.api.sdk.app;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotro.atwork.api.sdk.UrlConstantManager;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.AppListResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.CheckAppUpdateResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.QueryAppResponse;
import com.selnotro.atwork.api.sdk.app.responseJson.QueryServiceMenusResponse;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.api.sdk.net.HttpRequester;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;

import java.util.List;

/**
 * The server's app calls. The methods that return their answer block: call them off the main
 * thread.
 */
public class AppAsyncNetService {

    /**
     * Created lazily by getInstance under the class lock.
     */
    private static AppAsyncNetService sInstance;

    /**
     * Each call takes the context it runs in; the service keeps none.
     */
    public AppAsyncNetService(Context context) {
    }

    /**
     * synchronized, so two first callers cannot create two instances.
     */
    public static synchronized AppAsyncNetService getInstance() {
        if (null == sInstance) {
            sInstance = new AppAsyncNetService(BaseApplication.appContext);
        }
        return sInstance;
    }

    /**
     * Blocks while it posts the body as JSON text, then parses the answer into type.
     */
    private static HttpResult post(String url, JsonObject body, Class<? extends BasicResponseJSON> type) {
        return HttpRequester.getInstance().postHttp(url, body.toString()).parseResponse(type);
    }

    /**
     * Every body in this class starts from this org_code field.
     */
    private static JsonObject orgBody(String orgCode) {
        JsonObject body = new JsonObject();
        body.addProperty("org_code", orgCode);
        return body;
    }

    /**
     * The user's apps in the org, with their menus ({@link AppListResponseJson}).
     */
    public HttpResult queryAppList(Context context, String orgId) {
        // orgId is sent as org_code.
        return post(UrlConstantManager.getInstance().getAppListUrl(), orgBody(orgId), AppListResponseJson.class);
    }

    /**
     * One app of the org ({@link QueryAppResponse}).
     */
    public HttpResult queryApp(Context context, String appId, String orgCode) {
        JsonObject body = orgBody(orgCode);
        body.addProperty("app_id", appId);
        return post(UrlConstantManager.getInstance().getAppQueryUrl(), body, QueryAppResponse.class);
    }

    /**
     * @return the org's service menus, or null when the request failed
     */
    @Nullable
    public List<ServiceApp.ServiceMenu> queryServiceApps(Context context, String orgCode) {
        HttpResult result = post(UrlConstantManager.getInstance().getServiceMenusUrl(), orgBody(orgCode), QueryServiceMenusResponse.class);
        // null means the request failed, and so does a success answer with no result key. An empty
        // list means the org has no menus.
        return result.isRequestSuccess() ? ((QueryServiceMenusResponse) result.resultResponse).mMenus : null;
    }

    /**
     * Sends the device's apps (id and version) and asks how the user's apps on the server differ
     * ({@link CheckAppUpdateResponseJson}).
     */
    public HttpResult checkAppUpdates(Context context, List<App> accessApps, List<App> otherApps, String orgId) {
        // Both lists are sent even when empty, so the server sees every app on the device.
        JsonObject body = orgBody(orgId);
        body.add("access_apps", versions(accessApps));
        body.add("other_apps", versions(otherApps));
        return post(UrlConstantManager.getInstance().getAppCheckUpdatesUrl(), body, CheckAppUpdateResponseJson.class);
    }

    /**
     * Builds one {app_id, version} object per app, in list order. An empty list gives [], and a
     * null list throws NullPointerException.
     */
    private static JsonArray versions(List<App> apps) {
        JsonArray array = new JsonArray();
        for (App app : apps) {
            JsonObject item = new JsonObject();
            item.addProperty("app_id", app.mAppId);
            item.addProperty("version", app.mVersion);
            array.add(item);
        }
        return array;
    }

    /**
     * Installs the apps for the user in the org, or removes them.
     *
     * @return the answer, or null when the server could not be reached
     */
    @Nullable
    public InstallOrRemoveAppResponseJson installOrRemoveApps(Context context, String orgId, List<String> appIds, boolean install) {
        // The answer is returned whatever its status, so the caller checks it; status 0 means
        // done.
        return (InstallOrRemoveAppResponseJson) post(UrlConstantManager.getInstance().getAppInstallUrl(),
                installBody(orgId, appIds, install), InstallOrRemoveAppResponseJson.class).resultResponse;
    }

    /**
     * As {@link #installOrRemoveApps(Context, String, List, boolean)}, off the main thread; the
     * listener hears on the main thread.
     */
    public void installOrRemoveApps(Context context, String orgCode, List<String> appIds, boolean install, OnInstallOrRemoveListener listener) {
        // Returns at once. A failure goes only to onFail, with the request's error code and
        // message.
        HttpRequester.getInstance().postHttpAsync(UrlConstantManager.getInstance().getAppInstallUrl(),
                installBody(orgCode, appIds, install).toString(), InstallOrRemoveAppResponseJson.class, result -> {
                    if (result.isRequestSuccess()) {
                        listener.onSuccess((InstallOrRemoveAppResponseJson) result.resultResponse);
                    } else {
                        listener.onFail(result.getErrorCode(), result.getErrorMessage());
                    }
                });
    }

    /**
     * app_ids keeps the given order and any duplicates. install false means the apps are removed.
     */
    private static JsonObject installBody(String orgCode, List<String> appIds, boolean install) {
        JsonObject body = orgBody(orgCode);
        JsonArray ids = new JsonArray();
        for (String appId : appIds) {
            ids.add(appId);
        }
        body.add("app_ids", ids);
        body.addProperty("install", install);
        return body;
    }

    /**
     * Exactly one of the two methods is called per request.
     */
    public interface OnInstallOrRemoveListener {
        void onSuccess(InstallOrRemoveAppResponseJson response);

        void onFail(int errorCode, String errorMsg);
    }
}
