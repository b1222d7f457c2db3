/*
 * Asks the package manager for the package's info: a null name or NameNotFoundException gives
 * false, any info found gives true.
 */
package com.selnotro.atwork.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    public static boolean isInstalled(Context context, String packageName) {
        if (null == packageName) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
