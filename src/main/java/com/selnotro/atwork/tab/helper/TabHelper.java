/*
 * Broadcasts, within the app's process, that a tab changed, so receivers registered for
 * ACTION_UPDATE_TAB can refresh it.
 */
package com.selnotro.atwork.tab.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selnotro.atwork.infrastructure.beeworks.BeeWorksTab;

/**
 * Tells the home that a tab's state (its title, its badge) changed.
 */
public class TabHelper {

    public static final String ACTION_UPDATE_TAB = "action_update_tab";

    private static final TabHelper sInstance = new TabHelper();

    public static TabHelper getInstance() {
        return sInstance;
    }

    public void updateTab(Context context, BeeWorksTab tab) {
        if (null == tab) {
            return;
        }
        // Only the tab's id travels, under the extra tab_id. A null tab sends nothing.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_UPDATE_TAB).putExtra("tab_id", tab.id));
    }
}
