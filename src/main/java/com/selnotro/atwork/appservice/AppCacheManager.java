package com.selnotro.atwork.appservice;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.app.NativeApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where each native app stands on this device: its package downloaded or installed.
 */
public class AppCacheManager {

    private static final AppCacheManager sInstance = new AppCacheManager();

    /**
     * By app id.
     */
    public final Map<String, DownloadInfo> downloadInfos = new ConcurrentHashMap<>();

    public static AppCacheManager getInstance() {
        return sInstance;
    }

    /**
     * The package was installed, or removed: a removed app's state is forgotten.
     */
    public void updateInstallStatus(String packageName, boolean installed) {
        // ConcurrentHashMap iterators are weakly consistent, so removing entries during this loop
        // never throws ConcurrentModificationException.
        for (DownloadInfo info : downloadInfos.values()) {
            // packageName must not be null, because equals is called on it.
            if (packageName.equals(info.app.mPackageName)) {
                if (installed) {
                    info.status = DownloadStatus.STATUS_INSTALLED;
                } else {
                    // Removal is by app id, which is the map key.
                    downloadInfos.remove(info.app.mAppId);
                }
            }
        }
    }

    public static class DownloadInfo {

        public final NativeApp app;

        public DownloadStatus status;

        /**
         * The context is not kept. The status stays null until a caller sets it.
         */
        public DownloadInfo(Context context, NativeApp app) {
            this.app = app;
        }
    }

    public enum DownloadStatus {
        STATUS_DOWNLOADED_NOT_INSTALL,
        STATUS_INSTALLED
    }
}
