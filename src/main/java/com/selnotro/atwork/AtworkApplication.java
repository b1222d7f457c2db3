package com.selnotro.atwork;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;

/**
 * The application named in the manifest: it publishes itself as the process-wide context that the
 * rest of the code reads through {@link BaseApplication}.
 */
public class AtworkApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        appContext = getApplicationContext();
    }

    /**
     * Signs the user out on this device: the stored session is dropped.
     */
    public static void clearData() {
        AppSessionManager.getInstance().clear(appContext);
    }
}
