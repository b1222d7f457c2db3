package com.selnotro.atwork.infrastructure.permissions;

/**
 * The answer to a runtime permission request.
 */
public interface PermissionCallback {
    /**
     * Called only when every requested permission is held.
     */
    void onGranted();

    /**
     * @param permission the first permission refused
     */
    void onDenied(String permission);
}
