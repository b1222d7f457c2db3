/*
 * Holds the apps of the current organisation in an in-memory list that is mirrored into AppCache,
 * and coordinates loading them from the server, the database and the cache. loadApps, queryApp and
 * loadServiceMenus each run one blocking lookup in a background AsyncTask and report to a callback
 * on the main thread. getApp, queryAppResult and loadServiceMenuList are those blocking lookups
 * themselves: they try local storage before the network and persist what the server returns.
 * AppSync.SyncTask compares the local apps with the server, installs, uninstalls and saves the
 * differences, filters and saves menus, republishes the list through setApps and then raises
 * remind badges.
 */
package com.selnotro.atwork.appservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.foreverht.cache.AppCache;
import com.foreverht.db.service.daoService.AppDaoService;
import com.foreverht.threads.AsyncTaskThreadPool;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.api.sdk.NetWorkFailListener;
import com.selnotro.atwork.api.sdk.app.AppAsyncNetService;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.AppListResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.CheckAppUpdateResponseJson;
import com.selnotro.atwork.api.sdk.app.responseJson.QueryAppResponse;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.api.sdk.util.ErrorHandleUtil;
import com.selnotro.atwork.appservice.model.QueryResult;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppMenu;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.enums.AppKind;
import com.selnotro.atwork.infrastructure.utils.AppUtil;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.chat.util.AppChatHelper;
import com.selnotro.atwork.modules.main.helper.RemindKeyHelper;
import com.selnotro.atwork.modules.main.manager.AppRemindManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppManager {

    private static final String TAG = "AppManager";

    /**
     * Copy-on-write list: each iterator sees a snapshot, so iterating it while setApps clears and
     * refills it does not throw.
     */
    private CopyOnWriteArrayList<App> apps;
    private static AppManager instance = new AppManager();
    private AppSync appSync;

    private AppManager() {
        this.apps = new CopyOnWriteArrayList<>();
        this.appSync = new AppSync();
    }

    public static AppManager getInstance() {
        return instance;
    }

    public AppSync getAppSync() {
        return appSync;
    }

    /**
     * Replaces the contents rather than the list object, so a list obtained earlier from getApps
     * shows the new apps. The same input list also goes to AppCache.
     */
    public void setApps(List<App> apps) {
        this.clear();
        this.apps.addAll(apps);

        // 加入缓存中
        AppCache.getInstance().setApps(apps);
    }

    public List<App> getApps() {
        return apps;
    }

    public void clear() {
        this.apps.clear();
    }

    /**
     * Only the in-memory list changes here. AppCache and the database still hold the app.
     */
    public void removeApp(App app) {
        apps.remove(app);
    }

    /**
     * Groups the menus of apps that have one by category id. The TreeMap keeps categories in
     * ascending id order, and each category's list is then sorted by ascending mSortOrder.
     * Example: menus (cat 2, order 5), (cat 1, order 3), (cat 2, order 1) give {1: [3], 2: [1,
     * 5]}. Returns an empty map, never null, when there are no apps or no menus.
     */
    @NonNull
    public TreeMap<Integer, ArrayList<AppMenu>> groupAppMenus() {
        TreeMap<Integer, ArrayList<AppMenu>> menus = new TreeMap<>();
        if (!CollectionUtil.isEmpty(apps)) {
            for (App app : apps) {
                if (null == app.mAppMenu) {
                    continue;
                }
                ArrayList<AppMenu> categoryAppMenus = menus.get(app.mAppMenu.mCategoryId);
                if (null == categoryAppMenus) {
                    categoryAppMenus = new ArrayList<>();
                    menus.put(app.mAppMenu.mCategoryId, categoryAppMenus);
                }
                categoryAppMenus.add(app.mAppMenu);
            }

            for (ArrayList<AppMenu> categoryAppMenus : menus.values()) {
                // Collections.sort is stable, so menus with equal mSortOrder keep the order of the
                // app list.
                Collections.sort(categoryAppMenus, (menu1, menu2) -> menu1.mSortOrder - menu2.mSortOrder);
            }
        }
        return menus;
    }

    /**
     * Fetches the organisation's app list in doInBackground. When the list is non-empty, it binds
     * menus into the apps, initialises them, saves them to the database and refreshes their chat
     * sessions. Neither the in-memory list nor AppCache is updated here. On the main thread,
     * onSuccess is called whenever the request succeeded, even for an empty list; otherwise
     * ErrorHandleUtil receives the result.
     */
    @SuppressLint("StaticFieldLeak")
    public void loadApps(Context context, String orgId, SuccessCallback callback) {
        new AsyncTask<Void, Void, HttpResult>() {

            @Override
            protected HttpResult doInBackground(Void... voids) {
                return requestApps(voids);
            }

            @Override
            protected void onPostExecute(HttpResult result) {
                handleResponse(result);
            }

            protected HttpResult requestApps(Void... voids) {
                HttpResult responseJson = AppAsyncNetService.getInstance()
                        .queryAppList(context, orgId);

                if (responseJson.isRequestSuccess()) {
                    AppListResponseJson appListResponseJson = (AppListResponseJson) responseJson.resultResponse;
                    if (!CollectionUtil.isEmpty(appListResponseJson.mData.mApps)) {
                        // Menus are bound and the apps initialised before the insert, so the
                        // database receives the prepared objects.
                        AppUtil.bindMenus(appListResponseJson.mData.mApps, appListResponseJson.mData.mAppMenus);
                        App.initApps(appListResponseJson.mData.mApps);
                        AppDaoService.getInstance().batchInsertApps(appListResponseJson.mData.mApps);
                        AppChatHelper.refreshAppSessions(appListResponseJson.mData.mApps);
                    }
                }

                return responseJson;
            }

            protected void handleResponse(HttpResult responseJson) {
                if (responseJson.isRequestSuccess()) {
                    callback.onSuccess();
                } else {
                    ErrorHandleUtil.handleError(responseJson, callback);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Asynchronous wrapper around queryAppResult. The callback receives onResult with a non-null
     * app found locally or on the server, and the error path otherwise.
     */
    public void queryApp(Context context, String appId, String orgCode, AppResultCallback appResultCallback) {
        new AsyncTask<Void, Void, QueryResult<App>>() {

            @Override
            protected QueryResult<App> doInBackground(Void... voids) {
                return queryResult(voids);
            }

            @Override
            protected void onPostExecute(QueryResult<App> result) {
                handleResult(result);
            }

            protected QueryResult<App> queryResult(Void... voids) {
                return queryAppResult(context, appId, orgCode);
            }

            protected void handleResult(QueryResult<App> appResult) {
                App app = findApp(appResult);

                if (null != app) {
                    appResultCallback.onResult(app);

                } else {
                    // Reached only when there was no local hit, and queryAppResult always sets
                    // httpResult in that case.
                    ErrorHandleUtil.handleError(appResult.httpResult, appResultCallback);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Copies menusNew so the caller's list is not changed by the merge. The new menus absent from
     * the local ones are flagged new before saving.
     */
    public void saveAppMenus(List<AppMenu> menusOld, List<AppMenu> menusNew) {
        List<AppMenu> menusSaved = new ArrayList<>();
        menusSaved.addAll(menusNew);
        // mergeAppMenus sets mIsNew on the shared AppMenu objects themselves. The copy keeps only
        // the structure of menusNew untouched, not its elements.
        mergeAppMenus(menusOld, menusSaved);
        AppDaoService.getInstance().batchInsertAppMenus(menusSaved);
    }


    /**
     * 合并菜单，第二个列表中第一个列表没有的菜单标记为新菜单
     */
    public void mergeAppMenus(List<AppMenu> menusLocal, List<AppMenu> menusApps) {
        // Runs in O(local × apps) because it matches by mAppId. Each menu of menusApps that has no
        // local match is flagged and registered as a new-menu remind.
        for (AppMenu appMenuNew : menusApps) {

            boolean menuFound = false;
            for (AppMenu appMenuSaved : menusLocal) {
                // equals is called on the local menu's id, so each local menu needs a non-null
                // mAppId.
                if (appMenuSaved.mAppId.equals(appMenuNew.mAppId)) {
                    menuFound = true;
                    break;
                }
            }
            if (!menuFound) {
                appMenuNew.mIsNew = true;

                // Example: local ids {a, b} and incoming ids {b, c} flag only c and add one
                // new-menu remind keyed by "c".
                AppRemindManager.getInstance().addRemind(RemindKeyHelper.getNewMenuKey(), appMenuNew.mAppId);
            }
        }
    }

    /**
     * Prefers the local hit. Otherwise it returns the server's app only when the request
     * succeeded. Returns null for a null result, a failed request, or a successful response
     * without an app.
     */
    @Nullable
    public App findApp(QueryResult<App> appResult) {
        if (null == appResult) {
            return null;
        }

        if (null != appResult.localResult) {
            return appResult.localResult;

        } else {
            if (appResult.httpResult.isRequestSuccess()) {
                QueryAppResponse appResponse = (QueryAppResponse) appResult.httpResult.resultResponse;
                return appResponse.mApp;
            }
            return null;
        }
    }

    /**
     * Blocking: it runs queryAppResult on the calling thread, which may include a database read
     * and a network request.
     */
    public App getApp(Context context, String appId, String orgCode) {
        QueryResult<App> appResult = queryAppResult(context, appId, orgCode);
        return findApp(appResult);
    }

    /**
     * Lookup order is AppCache, then the database (a database hit is copied into AppCache), then
     * the server. Exactly one of the two fields is set: localResult on a local hit, httpResult
     * whenever the server was asked, even if that request failed.
     */
    public QueryResult<App> queryAppResult(Context context, String appId, String orgCode) {
        QueryResult<App> appResult = new QueryResult<>();

        App app = AppCache.getInstance().getApp(appId);
        if (null == app) {
            app = AppDaoService.getInstance().queryApp(appId);
            if (null != app) {
                AppCache.getInstance().setApp(app);
            }
        }

        if (null == app) {
            HttpResult responseJson = AppAsyncNetService.getInstance().queryApp(context, appId, orgCode);
            if (responseJson.isRequestSuccess()) {
                App appServer = ((QueryAppResponse) responseJson.resultResponse).mApp;
                // A server app is initialised and prepared before it is saved to the database and
                // its session is refreshed. It is not added to AppCache here.
                appServer.initialize();
                app = AppUtil.prepareApp(appServer);
            }

            // app is non-null here only if the request succeeded and prepareApp returned an app.
            if (null != app) {
                AppDaoService.getInstance().insertApp(app);
                AppChatHelper.refreshAppSessions(CollectionUtil.makeSingleList(app));
            }
            appResult.httpResult = responseJson;

        } else {
            appResult.localResult = app;
        }

        return appResult;
    }


    /**
     * Runs loadServiceMenuList on the shared executor and passes its result, which may be null, to
     * the callback on the main thread.
     */
    public void loadServiceMenus(Context context, String orgCode, ServiceMenuCallback callback) {
        new AsyncTask<Void, Void, List<ServiceApp.ServiceMenu>>() {
            @Override
            protected List<ServiceApp.ServiceMenu> doInBackground(Void... voids) {
                return loadMenus(voids);
            }

            @Override
            protected void onPostExecute(List<ServiceApp.ServiceMenu> serviceMenus) {
                handleMenus(serviceMenus);
            }

            protected List<ServiceApp.ServiceMenu> loadMenus(Void... voids) {
                return loadServiceMenuList(context, orgCode);
            }

            protected void handleMenus(List<ServiceApp.ServiceMenu> serviceMenus) {
                callback.onMenusLoaded(serviceMenus);
            }
        }.executeOnExecutor(AsyncTaskThreadPool.getExecutor());
    }

    /**
     * Reads the organisation's menus from stored JSON first. It asks the server only when nothing
     * is stored or the stored list is empty. Any non-null server result, including an empty list,
     * is written back as JSON under the org code.
     */
    public List<ServiceApp.ServiceMenu> loadServiceMenuList(Context context, String orgCode) {
        String json = AppDaoService.getInstance().queryServiceMenuJson(orgCode);
        List<ServiceApp.ServiceMenu> appsServer = new ArrayList<>();

        if (!StringUtil.isEmpty(json)) {
            appsServer = new Gson().fromJson(json, new TypeToken<List<ServiceApp.ServiceMenu>>() {
            }.getType());
        }

        if (0 == appsServer.size()) {
            appsServer = AppAsyncNetService.getInstance().queryServiceApps(context, orgCode);
            if (null != appsServer) {
                String appsJson = new Gson().toJson(appsServer);
                AppDaoService.getInstance().saveServiceMenuJson(orgCode, appsJson);
            }
        }

        return appsServer;
    }


    /**
     * A non-static inner class, so it is tied to the AppManager singleton. Each syncApps call
     * starts a separate SyncTask on the shared executor.
     */
    public class AppSync {
        /**
         * appCache may be null. uninstallApps then skips removing entries from it.
         */
        public void syncApps(String orgCode, Map<String, ?> appCache, UpdateCallback updateCallback) {
            new SyncTask(orgCode, appCache, updateCallback).executeOnExecutor(AsyncTaskThreadPool.getExecutor());
        }



        /**
         * doInBackground does the whole comparison and every write; onPostExecute only reports.
         * localResult in the returned QueryResult is the change flag.
         */
        class SyncTask extends AsyncTask<Void, Void, QueryResult<Boolean>> {

            private String mOrgId;

            private Map<String, ?> appCache;
            private UpdateCallback callback;

            public SyncTask(String orgId, Map<String, ?> appCache, UpdateCallback updateCallback) {
                this.mOrgId = orgId;
                this.appCache = appCache;
                this.callback = updateCallback;
            }

            @Override
            protected QueryResult<Boolean> doInBackground(Void... voids) {
                return checkUpdates(voids);
            }

            @Override
            protected void onPostExecute(QueryResult<Boolean> result) {
                applyResult(result);
            }


            /**
             * 先获取到几个集合
             * <p><br> 本地有的应用(access)
             * <p><br> 新添加的应用
             * <p><br> 需要卸载的应用
             */
            protected QueryResult<Boolean> checkUpdates(Void... voids) {
                List<App> apps;
                List<App> appsOther;
                // Local state comes from memory when the list has apps, split by AppKind.Access
                // into fresh lists; otherwise it comes from the database's access and non-access
                // queries for the org.
                if (CollectionUtil.isEmpty(AppManager.getInstance().getApps())) {
                    apps = AppDaoService.getInstance().queryAccessApps(mOrgId);
                    appsOther = AppDaoService.getInstance().queryNonAccessApps(mOrgId);

                } else {
                    apps = new ArrayList<>();
                    appsOther = new ArrayList<>();
                    for (App app : AppManager.getInstance().getApps()) {
                        if (AppKind.Access.equals(app.mAppKind)) {
                            apps.add(app);
                            continue;
                        }
                        appsOther.add(app);
                    }
                }

                HttpResult httpResult = AppAsyncNetService.getInstance()
                        .checkAppUpdates(AtworkApplication.appContext, apps, appsOther, mOrgId);

                // Stays false when the request fails or the response is of another type. The
                // result still carries httpResult, so applyResult can route a failure to the error
                // handler.
                Boolean hasChange = false;
                if (httpResult.isRequestSuccess() && httpResult.resultResponse instanceof CheckAppUpdateResponseJson) {
                    CheckAppUpdateResponseJson responseJson = (CheckAppUpdateResponseJson) httpResult.resultResponse;
                    List<String> appIdsDelete = new ArrayList<>();
                    List<App> appsAdded = new ArrayList<>();
                    List<App> appsUpdated = new ArrayList<>();
                    List<AppMenu> menus = new ArrayList<>();

                    // Order matters. The delete and add lists must be filled before
                    // collectMenus uses them, and applyChanges must finish before updateAppList
                    // and notifyUpdated read the change flag.
                    collectRemovedAppIds(responseJson, appIdsDelete);
                    collectAddedApps(responseJson, appsAdded);
                    collectUpdatedApps(responseJson, appsUpdated);
                    collectMenus(apps, responseJson, appIdsDelete, appsAdded, menus);
                    hasChange = applyChanges(apps, hasChange, menus, appIdsDelete, appsAdded, appsUpdated);
                    updateAppList(apps, appsOther, hasChange, appIdsDelete, appsAdded, appsUpdated, menus);
                    notifyUpdated(apps, hasChange);
                }

                QueryResult<Boolean> result = new QueryResult<>();
                result.httpResult = httpResult;
                result.localResult = hasChange;

                return result;
            }

            /**
             * Keeps only menus whose app will exist after the sync: the ids of the local access
             * apps, minus the removed ids, plus the added ids. Example: local {a, b}, removed {b}
             * and added {c} give {a, c}, so a menu for b is dropped. When the response has no
             * menus, menus stays empty.
             */
            private void collectMenus(List<App> apps, CheckAppUpdateResponseJson responseJson, List<String> appIdsRemove, List<App> appsAdded, List<AppMenu> menus) {
                if (!CollectionUtil.isEmpty(responseJson.mResult.mAppMenus)) {
                    menus.addAll(responseJson.mResult.mAppMenus);
                    // 需要被过滤的列表
                    List<AppMenu> menusRemove = new ArrayList<>();
                    List<String> newAppIds = App.getAppIds(apps);
                    newAppIds.removeAll(appIdsRemove);
                    newAppIds.addAll(App.getAppIds(appsAdded));
                    for (AppMenu menu : menus) {
                        if (!newAppIds.contains(menu.mAppId)) {
                            menusRemove.add(menu);
                        }
                    }
                    menus.removeAll(menusRemove);
                }
            }

            /**
             * Runs on the main thread. A successful request reports the flag even when it is
             * false; a failed one goes to ErrorHandleUtil.
             */
            protected void applyResult(QueryResult<Boolean> result) {
                Boolean changed = result.localResult;
                HttpResult httpResult = result.httpResult;
                if (httpResult.isRequestSuccess()) {
                    callback.onUpdated(changed);
                } else {
                    ErrorHandleUtil.handleError(httpResult, callback);
                }
            }

            /**
             * Passes the flag through uninstall, install, save of updates and menu sync, in that
             * order. Each step can only set it to true, so the result is true if any step wrote
             * something.
             */
            @NonNull
            private Boolean applyChanges(List<App> apps, Boolean changed, List<AppMenu> menus, List<String> appIdsRemove, List<App> appsAdded, List<App> appsUpdated) {
                changed = uninstallApps(changed, appIdsRemove);
                changed = installApps(changed, appsAdded);
                changed = saveApps(changed, appsUpdated);
                changed = syncMenus(changed, apps, menus);
                return changed;
            }

            /**
             * Compares the menus bound to the local access apps with the filtered server menus.
             * When CollectionUtil reports a difference, it saves the server menus, flagging those
             * absent locally as new, and marks a change.
             */
            private boolean syncMenus(Boolean changed, List<App> apps, List<AppMenu> menus) {
                List<AppMenu> menusLocal = new ArrayList<>();
                for (App app : apps) {
                    if (null != app.mAppMenu) {
                        menusLocal.add(app.mAppMenu);
                    }
                }
                if (CollectionUtil.isDifferent(menusLocal, menus)) {
                    AppManager.getInstance().saveAppMenus(menusLocal, menus);
                    changed = true;
                }
                return changed;
            }

            /**
             * Asks the server to remove the apps first. Local cleanup (database rows, reminds,
             * entries in the caller's appCache and chat sessions) happens only when the reply is
             * non-null with status 0. Otherwise everything local stays as it was and the flag is
             * unchanged.
             */
            private Boolean uninstallApps(Boolean changed, List<String> appIdsRemove) {
                if (!CollectionUtil.isEmpty(appIdsRemove)) {
                    InstallOrRemoveAppResponseJson appResponseJson = AppAsyncNetService.getInstance()
                            .installOrRemoveApps(AtworkApplication.appContext, mOrgId, appIdsRemove, false);

                    if (null != appResponseJson && 0 == appResponseJson.status) {
                        changed = true;

                        AppDaoService.getInstance().removeApps(appIdsRemove);

                        for (String appId : appIdsRemove) {
                            AppRemindManager.getInstance().removeRemind(appId);
                            if (null != appCache) {
                                appCache.remove(appId);
                            }
                            SessionManager.getInstance().removeSession(appId);
                        }
                    }
                }
                return changed;
            }

            /**
             * Updated apps need no server call. Any non-empty list marks a change and is saved
             * again with its sessions refreshed.
             */
            private Boolean saveApps(Boolean changed, List<App> apps) {
                if (!CollectionUtil.isEmpty(apps)) {
                    changed = true;
                    AppDaoService.getInstance().batchInsertApps(apps);
                    AppChatHelper.refreshAppSessions(apps);
                }
                return changed;
            }

            /**
             * Mirrors uninstallApps with the install flag set to true. The added apps are stored
             * and their sessions refreshed only when the server reply has status 0.
             */
            private Boolean installApps(Boolean changed, List<App> apps) {
                List<String> installAppIds = new ArrayList<>();
                for (App app : apps) {
                    installAppIds.add(app.mAppId);
                }

                if (!CollectionUtil.isEmpty(apps)) {
                    InstallOrRemoveAppResponseJson appResponseJson = AppAsyncNetService.getInstance()
                            .installOrRemoveApps(AtworkApplication.appContext, mOrgId, installAppIds, true);

                    if (null != appResponseJson && 0 == appResponseJson.status) {
                        changed = true;
                        AppDaoService.getInstance().batchInsertApps(apps);
                        AppChatHelper.refreshAppSessions(apps);
                    }
                }
                return changed;
            }


            /**
             * Rebuilds the in-memory list, access and other apps, only when something changed.
             * Updated apps are removed and then re-added so the server copies replace the stale
             * ones, which relies on App equality. Menus are rebound before publishing.
             */
            private void updateAppList(List<App> apps, List<App> appsOther, Boolean changed, List<String> appIdsRemove, List<App> appsAdded, List<App> appsUpdated, List<AppMenu> menus) {
                if (changed) {
                    // Adds the other apps back so the republished list holds both kinds. apps is
                    // the list built in checkUpdates, so it is changed in place.
                    apps.addAll(appsOther);
                    List<String> removeAppIds = new ArrayList<>();
                    List<App> appsDeleted = new ArrayList<>();
                    removeAppIds.addAll(appIdsRemove);
                    // Deleted apps are found by matching getId against the removed ids.
                    for (App app : apps) {
                        if (removeAppIds.contains(app.getId())) {
                            appsDeleted.add(app);
                        }
                    }
                    apps.removeAll(appsDeleted);
                    apps.removeAll(appsUpdated);
                    apps.addAll(appsAdded);
                    apps.addAll(appsUpdated);
                    // Binding after the list is rebuilt gives added and updated apps their menus
                    // and clears the menu of any app without one.
                    bindMenus(apps, menus);
                    // setApps publishes to the shared list and AppCache. notifyUpdated later
                    // iterates this same merged list.
                    AppManager.getInstance().setApps(apps);
                }
            }

            /**
             * Runs only when something changed. It adds an app remind for every app in the merged
             * list that does not ignore reminds, not just for new apps.
             */
            private void notifyUpdated(List<App> apps, Boolean changed) {
                if (changed) {
                    for (App app : apps) {
                        if (!app.isRemindIgnored()) {
                            AppRemindManager.getInstance().addRemind(RemindKeyHelper.getAppKey(), app.mAppId);
                        }
                    }
                }
            }

            /**
             * Each app's menu is reset first, then set to the first menu whose mAppId equals the
             * app's id. Later menus with the same id are ignored.
             */
            private void bindMenus(List<App> apps, List<AppMenu> menus) {
                for (App app : apps) {
                    app.mAppMenu = null;
                    if (!CollectionUtil.isEmpty(menus)) {
                        for (AppMenu menu : menus) {
                            if (app.getId().equals(menu.mAppId)) {
                                app.mAppMenu = menu;
                                break;
                            }
                        }
                    }
                }
            }

            /**
             * Removed and deleted ids go into one list and are handled the same way from here on.
             */
            private void collectRemovedAppIds(CheckAppUpdateResponseJson responseJson, List<String> appIdsRemove) {
                if (!CollectionUtil.isEmpty(responseJson.mResult.mRemovedAppIds)) {
                    appIdsRemove.addAll(responseJson.mResult.mRemovedAppIds);
                }
                if (!CollectionUtil.isEmpty(responseJson.mResult.mDeletedAppIds)) {
                    appIdsRemove.addAll(responseJson.mResult.mDeletedAppIds);
                }
            }

            /**
             * Added and updated apps pass through App.initApps, and the list it returns is what
             * later steps store.
             */
            private void collectAddedApps(CheckAppUpdateResponseJson responseJson, List<App> appsAdded) {
                if (!CollectionUtil.isEmpty(responseJson.mResult.mAddedApps)) {
                    appsAdded.addAll(App.initApps(responseJson.mResult.mAddedApps));
                }

            }

            private void collectUpdatedApps(CheckAppUpdateResponseJson responseJson, List<App> appsUpdated) {
                if (!CollectionUtil.isEmpty(responseJson.mResult.mUpdatedApps)) {
                    appsUpdated.addAll(App.initApps(responseJson.mResult.mUpdatedApps));
                }
            }
        }
    }

    public interface ServiceMenuCallback {
        void onMenusLoaded(List<ServiceApp.ServiceMenu> menus);
    }


    /**
     * Failures reach the NetWorkFailListener side through ErrorHandleUtil. onUpdated receives the
     * change flag.
     */
    public interface UpdateCallback extends NetWorkFailListener {
        void onUpdated(boolean updated);
    }

    public interface AppResultCallback extends NetWorkFailListener {
        void onResult(@NonNull App app);
    }

    public interface SuccessCallback extends NetWorkFailListener {
        void onSuccess();
    }
}
