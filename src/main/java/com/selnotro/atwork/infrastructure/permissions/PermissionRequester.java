/*
 * Checks, without asking the user, whether an activity holds the given permissions: onDenied gets
 * the first one not held and the check stops there, onGranted follows when all are held or the
 * array is empty.
 */
package com.selnotro.atwork.infrastructure.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Checks the runtime permissions an action needs.
 */
public class PermissionRequester {

    private static final PermissionRequester sInstance = new PermissionRequester();

    public static PermissionRequester getInstance() {
        return sInstance;
    }

    public void request(Activity activity, String[] permissions, PermissionResultCallback callback) {
        for (String permission : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, permission)) {
                callback.onDenied(permission);
                return;
            }
        }
        callback.onGranted();
    }
}
