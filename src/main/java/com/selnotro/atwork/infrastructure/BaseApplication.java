/*
 * Holds process-wide state in public static fields that other classes read and write directly:
 * current user, login and initialization flags, the application and its context, module names, a
 * config map, the foreground flag and cached domain settings, which are loaded lazily on first
 * request.
 */
package com.selnotro.atwork.infrastructure;

import android.app.Application;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;

import com.selnotro.atwork.infrastructure.store.DomainSettingsManager;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseApplication extends MultiDexApplication {

    public static String currentUserId;

    public static boolean isLoginChecked = false;

    public static boolean isInitialized = false;

    public static String clearEmailUnreadAction = "action_clear_email_unread";

    public static Application application;

    public static Context appContext;

    public static List<String> moduleNames = new ArrayList<>();
    public static Map<String, String> configMap = new HashMap<>();

    public static boolean isInForeground = false;
    public static DomainSettings domainSettings;

    @Nullable
    public static DomainSettings getDomainSettings() {
        // appContext must be set before the first call; a null load result is not cached, so each
        // later call tries again.
        if (null == domainSettings) {
            domainSettings = DomainSettingsManager.getInstance().loadDomainSettings(appContext);
        }
        return domainSettings;
    }
}
