/*
 * Asks for runtime permissions for a fragment, matching each answer to its callback by a request
 * code of its own. request answers at once when all are held; else it stores the callback under a
 * new code and asks. The page must pass the system's result to onRequestPermissionsResult, which
 * removes the callback and reports.
 */
package com.selnotro.atwork.infrastructure.permissions;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asks for runtime permissions on behalf of a page. The page hands the system's answer on through
 * {@link #onRequestPermissionsResult} (BaseFragment2 does).
 */
public class PermissionsHelper {

    private static final PermissionsHelper sInstance = new PermissionsHelper();

    private final Map<Integer, PermissionsCallback> mPending = new ConcurrentHashMap<>();
    private final AtomicInteger mNextCode = new AtomicInteger(0x100);

    public static PermissionsHelper getInstance() {
        return sInstance;
    }

    /**
     * Answers at once when every permission is granted already; else asks the user.
     */
    public void request(Fragment fragment, String[] permissions, PermissionsCallback callback) {
        boolean granted = true;
        for (String permission : permissions) {
            // &= checks every permission rather than stopping at the first refused one.
            granted &= PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(fragment.requireContext(), permission);
        }
        if (granted) {
            callback.onGranted();
            return;
        }
        // Masked to 16 bits since support fragments accept only the lower 16 bits of a request
        // code; 0x100 gives 256, and 0x10000 wraps to 0.
        int requestCode = mNextCode.getAndIncrement() & 0xffff;
        mPending.put(requestCode, callback);
        fragment.requestPermissions(permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsCallback callback = mPending.remove(requestCode);
        // Unknown or already answered codes are ignored, so each callback runs once.
        if (null == callback) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                callback.onDenied(permissions[i]);
                return;
            }
        }
        callback.onGranted();
    }
}
