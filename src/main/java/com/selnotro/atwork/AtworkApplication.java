package com.selnotro.atwork;

import android.content.Context;

import com.selnotro.atwork.appservice.AppConfigLoader;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.user.UserInfo;
import com.selnotro.atwork.modules.behaviorlog.BehaviorLogManager;
import com.selnotro.atwork.utils.ImageLoader;

/**
 * The application named in the manifest: it publishes itself as the process-wide context that the
 * rest of the code reads through {@link BaseApplication}, and restores the server's saved config.
 */
public class AtworkApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        appContext = getApplicationContext();
        AppConfigLoader.getInstance().loadLocalConfig(this);
        ImageLoader.init(this);
    }

    /**
     * @return the signed-in user's handle, or null when nobody is signed in
     */
    public static UserHandleInfo getUserHandleInfo(Context context) {
        UserInfo user = AppSessionManager.getInstance().getLoginUser(context);
        if (null == user) {
            return null;
        }
        UserHandleInfo handle = new UserHandleInfo();
        handle.mUserId = user.mUserId;
        handle.mDomainId = user.mDomainId;
        return handle;
    }

    /**
     * Signs the user out on this device: the open visits are closed and the stored session is dropped.
     */
    public static void clearData() {
        BehaviorLogManager.getInstance().clear();
        AppSessionManager.getInstance().clear(appContext);
    }
}
