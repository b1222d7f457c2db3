package com.selnotro.atwork.modules.main.helper;

/**
 * The keys of the badge kinds in {@link com.selnotro.atwork.modules.main.manager.AppRemindManager}.
 */
public class RemindKeyHelper {

    /**
     * Kept distinct from getAppKey's value, so the two badge kinds never share one set of apps.
     */
    public static String getNewMenuKey() {
        return "remind_new_menu";
    }

    public static String getAppKey() {
        return "remind_app";
    }
}
