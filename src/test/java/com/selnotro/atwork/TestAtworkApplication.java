/*
 * Resets process-wide static state before the real application start-up runs, so that each
 * Robolectric test, which shares one JVM with the others, begins the way a fresh process would; on
 * terminate it also clears the behaviour log.
 */
package com.selnotro.atwork;

import com.selnotro.atwork.appservice.BingManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;
import com.selnotro.atwork.infrastructure.utils.AppRuntimeFlags;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.modules.chat.session.PendingMessageCache;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.testing.BehaviorLogReset;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts this in place of AtworkApplication for each test: a new process would begin
 * with the process-wide state empty, but the tests share one JVM.
 */
public class TestAtworkApplication extends AtworkApplication {

    @Override
    public void onCreate() {
        // These statics are reset before super.onCreate() so that start-up sees empty values
        // instead of whatever the previous test left behind.
        BaseApplication.domainSettings = null;
        AppRuntimeFlags.sGestureLockShowing = false;
        OrganizationSettingsManager.getInstance().settingsMap = null;
        SessionManager.getInstance().sessionsByIdentifier.clear();
        BingManager.getInstance().clear();
        // The last click time and the PendingMessageCache singleton are set through
        // ReflectionHelpers; the cache gets a newly constructed instance rather than null.
        ReflectionHelpers.setStaticField(ClickUtils.class, "sLastClickTime", 0L);
        ReflectionHelpers.setStaticField(PendingMessageCache.class, "instance", ReflectionHelpers.callConstructor(PendingMessageCache.class));
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        BehaviorLogReset.reset();
        super.onTerminate();
    }
}
