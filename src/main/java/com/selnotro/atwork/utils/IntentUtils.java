package com.selnotro.atwork.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.selnotro.atwork.appservice.AppHistory;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.SystemApp;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.behaviorlog.BehaviorLogManager;

/**
 * Hands a number, an address or a link to the phone's own apps.
 */
public class IntentUtils {

    /**
     * Calls at once with the call permission, otherwise opens the dialer with the number.
     */
    public static void callPhone(Context context, String number) {
        // ACTION_CALL without CALL_PHONE throws a SecurityException. ACTION_DIAL needs no
        // permission and leaves the user to press call.
        boolean granted = PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        start(context, new Intent(granted ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void sendSms(Context context, String number) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }

    public static void sendEmail(Context context, String address) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    /**
     * An email address opens the mail app; anything else opens as a web link.
     */
    public static void openLink(Activity activity, String link) {
        if (link.contains("@") && !link.contains("://")) {
            sendEmail(activity, link);
        } else {
            start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(link.contains("://") ? link : "http://" + link)));
        }
    }

    /**
     * Opens the web app's address, with the launch parameter added, in the app's web view.
     */
    public static void openLightApp(Context context, LightApp app, String launchParam) {
        String url = getAccessUrl(app);
        // A web app with no bundle or no address opens nothing.
        if (null != url) {
            url = TextUtils.isEmpty(launchParam) ? url : url + (url.contains("?") ? "&" : "?") + launchParam;
            start(context, WebViewActivity.getIntent(context, WebViewControlAction.newAction().setUrl(url)));
        }
    }

    /**
     * Opens the installed app of the package; {@code record} also counts it as visited.
     */
    public static void openNativeApp(Context context, String packageName, boolean record, NativeApp app) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // When the package isn't installed or has no launcher page, nothing starts and no visit is
        // recorded.
        if (null == intent) {
            return;
        }
        if (record) {
            BehaviorLogManager.getInstance().logAppVisit(app);
            AppHistory.getInstance().visit(app);
        }
        start(context, intent);
    }

    public static void openSystemApp(Context context, SystemApp app) {
        String url = getAccessUrl(app);
        if (null != url) {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    private static String getAccessUrl(App app) {
        // Only the first bundle's address counts; null when there are no bundles or the first is
        // null.
        return null == app.mBundles || app.mBundles.isEmpty() || null == app.mBundles.get(0) ? null : app.mBundles.get(0).accessUrl;
    }

    private static void start(Context context, Intent intent) {
        // Starting a page from a context that isn't an activity needs NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Offers the file to the apps that open its type.
     */
    public static void openFile(Context context, String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new java.io.File(path)), mimeType)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is an intent of its own, so it needs its own NEW_TASK to start from a
        // context that isn't an activity.
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Hands the package to the installer.
     */
    public static void openApk(Context context, String path) {
        context.startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new java.io.File(path)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
