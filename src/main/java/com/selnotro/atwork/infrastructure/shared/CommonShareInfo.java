/*
 * Stores the server's config map and module names as raw JSON strings in a private preferences
 * file, one key each; callers parse them.
 */
package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server's app config and module switches, kept as the JSON the server sent.
 */
public class CommonShareInfo {

    private static final String SP_NAME = "common_share_info";
    private static final String KEY_CONFIG_MAP = "config_map";
    private static final String KEY_MODULE_NAMES = "module_names";

    private static final CommonShareInfo sInstance = new CommonShareInfo();

    public static CommonShareInfo getInstance() {
        return sInstance;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public String getConfigMapJson(Context context) {
        // Null until a value has been stored.
        return preferences(context).getString(KEY_CONFIG_MAP, null);
    }

    public void setConfigMapJson(Context context, String json) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new JSON.
        preferences(context).edit().putString(KEY_CONFIG_MAP, json).apply();
    }

    public String getModuleNamesJson(Context context) {
        return preferences(context).getString(KEY_MODULE_NAMES, null);
    }

    public void setModuleNamesJson(Context context, String json) {
        preferences(context).edit().putString(KEY_MODULE_NAMES, json).apply();
    }
}
