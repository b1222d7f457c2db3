package com.selnotro.atwork.infrastructure.beeworks;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * The home's tabs as the build's BeeWorks config sets them. This build ships no BeeWorks config, so
 * a tab has its id only, no configured name, and the pages use their own titles.
 */
public class BeeworksManager {

    private static final BeeworksManager sInstance = new BeeworksManager();

    public static BeeworksManager getInstance() {
        return sInstance;
    }

    /**
     * @return the tab with the id, or null for none
     */
    @Nullable
    public BeeWorksTab getBeeWorksTab(Context context, String tabId) {
        if (null == tabId) {
            return null;
        }
        // A new object each call, even for an id no config knows: tabs can't be compared by
        // identity.
        BeeWorksTab tab = new BeeWorksTab();
        tab.id = tabId;
        return tab;
    }
}
