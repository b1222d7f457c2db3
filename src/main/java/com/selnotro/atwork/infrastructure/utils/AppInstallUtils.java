package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * This app's package and version, from the package manager.
 */
public class AppInstallUtils {

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // A package that can't be found gives an empty name, not null.
        return null == info ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // 0 when the package can't be found.
        return null == info ? 0 : info.versionCode;
    }

    /**
     * @return the package name of the APK file, or null when the file is no APK
     */
    public static String getApkPackageName(Context context, String apkPath) {
        // Flags 0: only the archive's basic package fields are read.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return null == info ? null : info.packageName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
