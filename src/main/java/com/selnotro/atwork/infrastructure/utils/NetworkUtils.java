/*
 * Asks the system connectivity service for the active network to tell whether one is connected and
 * what kind it is.
 */
package com.selnotro.atwork.infrastructure.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.selnotro.atwork.infrastructure.BaseApplication;

public class NetworkUtils {

    /**
     * The kind of the network in use: "none", "wifi", or for a mobile network "mobile", or its
     * subtype (such as "LTE") when detailed.
     */
    public static String getNetworkType(boolean detailed) {
        // Uses the application context, so callers need no context of their own.
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null == manager ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as none.
        if (null == info || !info.isConnected()) {
            return "none";
        }
        if (ConnectivityManager.TYPE_WIFI == info.getType()) {
            return "wifi";
        }
        // Any connection other than Wi-Fi lands here; without detail, or with an empty subtype
        // name, it reads "mobile".
        return detailed && !TextUtils.isEmpty(info.getSubtypeName()) ? info.getSubtypeName() : "mobile";
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null == manager ? null : manager.getActiveNetworkInfo();
        return null != info && info.isConnected();
    }
}
