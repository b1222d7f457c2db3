package com.selnotro.atwork.modules.vpn.manager;

/**
 * Told when the VPN a session needs is up.
 */
public interface VpnCallback {
    /**
     * VpnManager.connect calls this at once, on the caller's thread.
     */
    void onVpnReady();
}
