/*
 * Reads the stored language choice from the screen-lock shared preferences and maps it to a
 * Locale. applyLocale pushes a locale into the default locale and into both the context's and the
 * application's resources.
 */
package com.selnotro.atwork.infrastructure.utils.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.selnotro.atwork.infrastructure.shared.ScreenLockHelper;

import java.util.Locale;

/**
 * The app language the user chose: -1 follows the system, 0 is simplified Chinese, 1 traditional
 * Chinese, 2 English.
 */
public class LocaleHelper {

    public static final int FOLLOW_SYSTEM = -1;

    public static int getSelectedLanguage(Context context) {
        // With no stored value the key reads as FOLLOW_SYSTEM.
        return context.getSharedPreferences(ScreenLockHelper.SP_NAME, Context.MODE_PRIVATE)
                .getInt(ScreenLockHelper.KEY_LANGUAGE, FOLLOW_SYSTEM);
    }

    public static Locale getLocale(Context context) {
        return getLocale(getSelectedLanguage(context));
    }

    public static Locale getLocale(int language) {
        switch (language) {
            case 0:
                return Locale.SIMPLIFIED_CHINESE;
            case 1:
                return Locale.TRADITIONAL_CHINESE;
            case 2:
                return Locale.ENGLISH;
            // Any value other than 0, 1 or 2, not only -1, takes the system's first locale; 5, for
            // example, gives the device language.
            default:
                return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
    }

    /**
     * Makes the locale the one that the context's and the application's resources answer in.
     */
    public static void applyLocale(Context context, Locale locale) {
        // Setting the JVM default as well makes locale-aware formatting follow the choice.
        Locale.setDefault(locale);
        update(context.getResources(), locale);
        // The application's resources can be a separate object from the activity's, so both are
        // updated.
        update(context.getApplicationContext().getResources(), locale);
    }

    private static void update(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
