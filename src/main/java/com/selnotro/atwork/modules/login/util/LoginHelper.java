package com.selnotro.atwork.modules.login.util;

import android.app.Activity;
import android.content.Intent;

import com.selnotro.atwork.modules.main.activity.MainActivity;

/**
 * The last steps of signing in, once the session is stored.
 */
public class LoginHelper {

    public static void handleLoginSuccess(Activity activity, boolean userLoginBefore) {
        startMainPage(activity);
    }

    public static void startMainPage(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
