package com.selnotro.atwork.modules.app.refresh;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.foreverht.db.service.daoService.AppDaoService;
import com.foreverht.threads.AsyncTaskThreadPool;
import com.selnotro.atwork.appservice.AppManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.List;

/**
 * Fills the in-memory app list and tells the app pages to redraw: "action_refresh_app" reloads
 * them, "action_refresh_app_lightly" only redraws what they show.
 */
public class AppRefreshHelper {

    public static final String ACTION_REFRESH_APP = "action_refresh_app";
    public static final String ACTION_REFRESH_APP_LIGHTLY = "action_refresh_app_lightly";

    /**
     * Puts the org's apps into {@link AppManager}: the stored ones, or, with none stored or when
     * asked to, the server's (which are stored first). Then the pages reload.
     */
    public static void syncOrgApps(String orgId, boolean fromServer) {
        // Without an org nothing is loaded; the pages just reload what AppManager already holds.
        if (StringUtil.isEmpty(orgId)) {
            refreshApps();
            return;
        }
        // The database is read off the calling thread.
        AsyncTaskThreadPool.getExecutor().execute(() -> {
            // Stored apps are used unless the server is asked for or nothing is stored yet.
            if (!fromServer && !storedApps(orgId).isEmpty()) {
                publish(orgId);
                return;
            }
            AppManager.getInstance().loadApps(BaseApplication.appContext, orgId, new AppManager.SuccessCallback() {
                @Override
                public void onSuccess() {
                    // Back onto the pool, since the thread this callback comes on is not known
                    // here and publish reads the database.
                    AsyncTaskThreadPool.getExecutor().execute(() -> publish(orgId));
                }

                @Override
                public void networkFail(int errorCode, String errorMsg) {
                    // The pages still reload on failure, showing the apps AppManager held before.
                    ErrorHandler.handleError(errorCode, errorMsg);
                    refreshApps();
                }
            });
        });
    }

    /**
     * {@link #syncOrgApps} for the current org.
     */
    public static void syncApps() {
        syncOrgApps(OrganizationSettingsHelper.getInstance().getCurrentOrgCode(BaseApplication.appContext), false);
    }

    private static List<App> storedApps(String orgId) {
        // Apps with access come first, then the others; the list from the first query must accept
        // addAll.
        List<App> apps = AppDaoService.getInstance().queryAccessApps(orgId);
        apps.addAll(AppDaoService.getInstance().queryNonAccessApps(orgId));
        return apps;
    }

    private static void publish(String orgId) {
        // Reads the database again rather than keeping the server's answer, so memory holds
        // exactly what was stored.
        AppManager.getInstance().setApps(storedApps(orgId));
        refreshApps();
    }

    public static void refreshApps() {
        // A local broadcast reaches only receivers in this process.
        LocalBroadcastManager.getInstance(BaseApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH_APP));
    }

    public static void refreshAppsLightly() {
        LocalBroadcastManager.getInstance(BaseApplication.appContext).sendBroadcast(new Intent(ACTION_REFRESH_APP_LIGHTLY));
    }
}
