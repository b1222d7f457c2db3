/*
 * Writes device-wide choices to one private preferences file: the language as an int, the last
 * login info as a string and a locking flag. Only writers are here; the file name and language key
 * are public so other code can read them.
 */
package com.selnotro.atwork.infrastructure.shared;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Device-wide choices kept across sign-ins: the app language, the last signed-in account and
 * whether the lock page is up.
 */
public class ScreenLockHelper {

    public static final String SP_NAME = "screen_lock";
    public static final String KEY_LANGUAGE = "language";
    private static final String KEY_LAST_LOGIN_INFO = "last_login_info";
    private static final String KEY_LOCKING = "locking";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveLanguage(Context context, int language) {
        preferences(context).edit().putInt(KEY_LANGUAGE, language).apply();
    }

    public static void saveLastLoginInfo(Context context, String info) {
        preferences(context).edit().putString(KEY_LAST_LOGIN_INFO, info).apply();
    }

    public static void setLocking(Context context, boolean locking) {
        // apply writes in the background; reads of the same file see the new value at once.
        preferences(context).edit().putBoolean(KEY_LOCKING, locking).apply();
    }
}
