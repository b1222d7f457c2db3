package com.selnotro.atwork.modules.main.helper;

public class ShortcutHelper {

    /**
     * The id of the tab that holds the apps' shortcuts.
     */
    public static String getShortcutTabId() {
        // The same constant on every call, so this tab can be matched by its id alone.
        return "shortcut";
    }
}
