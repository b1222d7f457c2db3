package com.selnotro.atwork.modules.main.helper;

import android.view.View;

/**
 * Shows the "no network" bar of a page while the network is gone.
 */
public class StatusBarHelper {

    private final View mNoNetworkBar;

    public StatusBarHelper(View noNetworkBar) {
        mNoNetworkBar = noNetworkBar;
    }

    public void updateNetworkStatus(boolean hasNetwork) {
        // GONE, not INVISIBLE, so the bar gives its space back to the page while the network is
        // up.
        mNoNetworkBar.setVisibility(hasNetwork ? View.GONE : View.VISIBLE);
    }
}
