package com.selnotro.atwork.utils;

import android.app.Activity;
import android.content.Intent;

import com.selnotro.atwork.appservice.AppHistory;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.modules.behaviorlog.BehaviorLogManager;

/**
 * Opens a local app: the page of this app that its action names.
 */
public class LocalAppLauncher {

    /**
     * @param newTask opens the page in a task of its own
     */
    public static void launch(Activity activity, boolean newTask, LocalApp app) {
        // setPackage keeps the action within this app, so no other app's page can answer it.
        Intent intent = new Intent(app.mAction).setPackage(activity.getPackageName());
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no page of this app handles the action, nothing is started or recorded;
        // startActivity would throw here.
        if (null == intent.resolveActivity(activity.getPackageManager())) {
            return;
        }
        BehaviorLogManager.getInstance().logAppVisit(app);
        AppHistory.getInstance().visit(app);
        activity.startActivity(intent);
    }
}
