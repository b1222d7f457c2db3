/*
 * Asks for runtime permissions for a fragment and reports through a PermissionCallback. If every
 * permission is held, onGranted runs at once on the caller's thread. Otherwise a headless
 * RequestFragment is attached as a child, asks for the whole set, and removes itself before
 * reporting.
 */
package com.selnotro.atwork.infrastructure.permissions;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

/**
 * Asks for runtime permissions on behalf of a page: permissions already held are granted at once;
 * otherwise the system asks the user, through a page-less fragment that receives the answer.
 */
public class PermissionManager {

    private static final PermissionManager sInstance = new PermissionManager();
    private static final String TAG = "permission_request";

    public static PermissionManager getInstance() {
        return sInstance;
    }

    public void requestPermissions(Fragment fragment, String[] permissions, PermissionCallback callback) {
        for (String permission : permissions) {
            // The first permission not held triggers the request for all of them; an empty array
            // goes straight to onGranted.
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(fragment.requireContext(), permission)) {
                RequestFragment request = new RequestFragment();
                request.mPermissions = permissions;
                request.mCallback = callback;
                fragment.getChildFragmentManager().beginTransaction().add(request, TAG).commitNow();
                request.requestPermissions(permissions, 1);
                return;
            }
        }
        callback.onGranted();
    }

    public static class RequestFragment extends Fragment {
        String[] mPermissions;
        PermissionCallback mCallback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Removal uses commitAllowingStateLoss because the answer may arrive after the page
            // saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            for (int i = 0; i < permissions.length; i++) {
                // Only the first refused permission is reported; e.g. results granted, denied,
                // denied give onDenied for the second.
                if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                    mCallback.onDenied(permissions[i]);
                    return;
                }
            }
            mCallback.onGranted();
        }
    }
}
