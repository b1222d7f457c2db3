package com.selnotro.atwork.infrastructure.permissions;

/**
 * The answer to a permission request.
 */
public interface PermissionsCallback {

    /**
     * Every requested permission was granted.
     */
    void onGranted();

    /**
     * @param permission the first permission the user refused
     */
    void onDenied(String permission);
}
