package com.selnotro.atwork.modules.login.util;

import android.app.Activity;

import com.selnotro.atwork.infrastructure.manager.AccountManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.domain.ScreenLockState;
import com.selnotro.atwork.modules.behaviorlog.BehaviorLogManager;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeInputActivity;
import com.selnotro.atwork.modules.main.activity.MainActivity;

/**
 * The last steps of signing in, once the session is stored: where the domain offers the screen
 * lock and no gesture is on yet, setting one (which may be skipped), then the main page.
 */
public class LoginHelper {

    public static void handleLoginSuccess(Activity activity, boolean userLoginBefore) {
        // The translator is chosen before any following page opens.
        TranslatorSetup.chooseFromDomainSettings(activity);
        BehaviorLogManager.getInstance().logEnterWorkplus(null, true);
        // The gesture page opens only when the domain's lock is on and no gesture is set. This
        // activity finishes, so it leaves the back stack.
        if (ScreenLockState.ENABLED == AccountManager.getInstance().getScreenLockState()
                && !OrganizationSettingsHelper.getInstance().isGestureCodeEnabled(activity)) {
            activity.startActivity(GestureCodeInputActivity.newIntent(activity, 2));
            activity.finish();
            return;
        }
        startMainPage(activity);
    }

    public static void startMainPage(Activity activity) {
        // clearTop is true, so pages above an existing home page close.
        activity.startActivity(MainActivity.newIntent(activity, true));
        activity.finish();
    }
}
