/*
 * Gson maps the answer's "result" object to Data, which holds the app list and the menu list;
 * either list stays null when the server omits it.
 */
package com.selnotro.atwork.api.sdk.app.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppMenu;

import java.util.List;

/**
 * An org's apps of the user, and their menus.
 */
public class AppListResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Data mData;

    public static class Data {
        @SerializedName("apps")
        public List<App> mApps;

        @SerializedName("app_menus")
        public List<AppMenu> mAppMenus;
    }
}
