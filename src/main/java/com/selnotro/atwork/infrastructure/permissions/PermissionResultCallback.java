package com.selnotro.atwork.infrastructure.permissions;

/**
 * Told whether the permissions asked for are granted; a refusal names the first refused one.
 */
public interface PermissionResultCallback {

    /**
     * Every requested permission is held.
     */
    void onGranted();

    /**
     * The first permission found refused.
     */
    void onDenied(String permission);
}
