package com.selnotro.atwork.infrastructure.store;

import android.content.Context;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;

/**
 * Keeps the domain's settings as the JSON the server sends, in the app's preferences.
 */
public class DomainSettingsManager {

    public static final String SP_NAME = "domain_settings";
    public static final String KEY_DOMAIN_SETTINGS = "domain_settings_json";

    private static final DomainSettingsManager sInstance = new DomainSettingsManager();

    public static DomainSettingsManager getInstance() {
        return sInstance;
    }

    /**
     * Stores the settings that sign-in brings, and drops the cached ones so that they are read anew.
     */
    public void saveDomainSettings(Context context, @Nullable DomainSettings settings) {
        // commit() writes before the cache is cleared, so the next load reads the new JSON. A null
        // settings object removes the key.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_DOMAIN_SETTINGS, null == settings ? null : settings.toString()).commit();
        // Clears the cached copy so the next use loads the new settings.
        BaseApplication.domainSettings = null;
    }

    /**
     * @return the stored settings, or null when none are stored or the JSON can't be read
     */
    @Nullable
    public DomainSettings loadDomainSettings(Context context) {
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_DOMAIN_SETTINGS, null);
        if (null == json) {
            return null;
        }
        try {
            // Gson throws a RuntimeException on malformed JSON; that is caught below and treated
            // as nothing stored.
            return new Gson().fromJson(json, DomainSettings.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
