package com.selnotro.atwork.modules.vpn.manager;

import android.content.Context;

/**
 * Stand-in for the organizations' VPN, which is not part of this program: no organization has a
 * VPN, so the check passes and the connection is ready at once.
 */
public class VpnManager {

    public static void checkOrgVpn(String orgId, Runnable onChecked) {
        // Runs on the calling thread before checkOrgVpn returns; orgId is not read.
        onChecked.run();
    }

    public static void connect(Context context, String identifier, VpnCallback callback) {
        // Called before connect returns; identifier and context are not read.
        callback.onVpnReady();
    }
}
