/*
 * Keeps one integer setting per scope, key and source in a private preferences file, and reads it
 * back into a new ConfigSetting. The query hands its answer to the callback synchronously, on the
 * calling thread, before it returns.
 */
package com.selnotro.atwork.appservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnotro.atwork.appservice.callback.DataCallback;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.infrastructure.model.setting.SettingKey;
import com.selnotro.atwork.infrastructure.model.setting.SettingScope;

/**
 * Keeps the settings of sources on the device.
 */
public class ConfigSettingManager {

    private static SharedPreferences prefs() {
        return BaseApplication.appContext.getSharedPreferences("config_setting", Context.MODE_PRIVATE);
    }

    /**
     * The entry name joins the string forms of scope, key and source id with slashes, so scope A,
     * key B and source s1 give "A/B/s1".
     */
    private static String key(String sourceId, SettingScope scope, SettingKey key) {
        return scope + "/" + key + "/" + sourceId;
    }

    public static void saveSetting(ConfigSetting setting) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a query right after sees the new value.
        prefs().edit().putInt(key(setting.mSourceId, setting.mScope, setting.mKey), setting.mValue).apply();
    }

    /**
     * The callback gets the stored setting, or null when none is stored.
     */
    public static void querySetting(String sourceId, SettingScope scope, SettingKey key, DataCallback<ConfigSetting> callback) {
        String name = key(sourceId, scope, key);
        // The contains check tells an absent setting apart from a stored 0, because getInt falls
        // back to 0 either way.
        if (!prefs().contains(name)) {
            callback.onResult(null);
            return;
        }
        ConfigSetting setting = new ConfigSetting(sourceId, scope, key);
        setting.mValue = prefs().getInt(name, 0);
        callback.onResult(setting);
    }
}
