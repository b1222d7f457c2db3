package com.selnotro.atwork.api.sdk.app.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppMenu;

import java.util.List;

/**
 * How the user's apps on the server differ from those on the device.
 */
public class CheckAppUpdateResponseJson extends BasicResponseJSON {

    /**
     * Gson leaves null any list whose key is absent, so a reader checks each list for null before
     * using it.
     */
    @SerializedName("result")
    public Result mResult;

    public static class Result {
        @SerializedName("app_menus")
        public List<AppMenu> mAppMenus;

        /** The device's apps the user no longer has. */
        @SerializedName("removed_app_ids")
        public List<String> mRemovedAppIds;

        /** The device's apps that no longer exist. */
        @SerializedName("deleted_app_ids")
        public List<String> mDeletedAppIds;

        @SerializedName("added_apps")
        public List<App> mAddedApps;

        /** Newer versions of the device's apps. */
        @SerializedName("updated_apps")
        public List<App> mUpdatedApps;
    }
}
