package com.selnotro.atwork.modules.app.manager;

import android.os.Handler;
import android.os.Looper;

import com.foreverht.db.service.daoService.AppDaoService;
import com.foreverht.threads.AsyncTaskThreadPool;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.main.manager.AppRemindManager;

/**
 * Drops an app's data on this device: its row and menu in the app database and its badges.
 */
public class AppRemoveManager {

    /**
     * Built eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppRemoveManager sInstance = new AppRemoveManager();

    public static AppRemoveManager getInstance() {
        return sInstance;
    }

    /**
     * Works off the main thread; the listener hears on the main thread.
     */
    public void removeApp(String appId, OnRemoveListener listener) {
        // Made here so the callbacks reach the main thread whatever thread removeApp is called on.
        Handler main = new Handler(Looper.getMainLooper());
        AsyncTaskThreadPool.getExecutor().execute(() -> {
            try {
                // The row goes first: if removing it throws, the badges are kept and the listener
                // hears onFail.
                AppDaoService.getInstance().removeApps(CollectionUtil.makeSingleList(appId));
                AppRemindManager.getInstance().removeRemind(appId);
                // Success is posted only after both the row and the badges are gone.
                main.post(listener::onSuccess);
            } catch (RuntimeException e) {
                main.post(listener::onFail);
            }
        });
    }

    public interface OnRemoveListener {
        void onSuccess();

        void onFail();
    }
}
