/*
 * Records how long the user spends in the client itself, in each app and on shake-jump URLs, as
 * behavior logs kept in a local database and posted to the server. Each visit is held open in an
 * in-memory map keyed by a fixed name or an app id, inserted into the database when it opens, and
 * removed and given its final end time when it is left. A single scheduled task, started with the
 * first visit, keeps pushing the end times of open visits forward until a leave finds none left
 * open. Database work runs on background executors under one shared lock. Entering the client may
 * first upload stored logs page by page.
 */
package com.selnotro.atwork.modules.behaviorlog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;

import com.foreverht.db.service.behaviorlog.BehaviorLogDao;
import com.foreverht.threads.LeaveExecutor;
import com.foreverht.threads.VisitExecutor;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.behaviorlog.BehaviorLogApi;
import com.selnotro.atwork.api.sdk.behaviorlog.model.request.BehaviorLogRequest;
import com.selnotro.atwork.api.sdk.net.HttpResult;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.behavior.log.BehaviorAction;
import com.selnotro.atwork.infrastructure.model.behavior.log.BehaviorLog;
import com.selnotro.atwork.infrastructure.model.behavior.log.ClientPlatform;
import com.selnotro.atwork.infrastructure.model.behavior.log.LogType;
import com.selnotro.atwork.infrastructure.utils.AppInstallUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.MapUtils;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.appservice.DomainManager;
import com.selnotro.atwork.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Used as one shared instance through getInstance, since the constructor is private.
 */
public class BehaviorLogManager {


    private static BehaviorLogManager instance;

    private BehaviorLogManager() {

    }

    /**
     * Open visits by key: a key that is present means that visit has started and has not been
     * left, which is what isLogged checks before a second start. The log objects are shared with
     * the database calls and with the timer, which changes their endTime in place.
     */
    private final Map<String, BehaviorLog> visitLogs = Collections.synchronizedMap(new HashMap<>());


    /**
     * One thread, so successive end-time updates never overlap each other.
     */
    private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Handle of the repeating end-time task; null means none is scheduled, which startUpdateTimer
     * and stopUpdateTimer both rely on.
     */
    private ScheduledFuture updateFuture;

    /**
     * Guards the first creation of the instance and every background database and upload step, so
     * those steps run one at a time across the visit executor, the leave executor and the timer
     * thread.
     */
    private static final Object lock = new Object();

    /**
     * Wall-clock millis of the last successful upload. Before any upload it is -1, so the elapsed
     * time is larger than the configured interval and the first eligible entry uploads.
     */
    private long lastUploadTime = -1;

    /**
     * Double-checked: the lock is taken only while no instance exists yet.
     */
    public static BehaviorLogManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BehaviorLogManager();
                }
            }
        }
        return instance;
    }

    //判断该应用是否在日志列表里
    public boolean isAppLogged(App app) {
        if (null == app) {
            return false;
        }

        // App visits are keyed by the app id, the same key buildAppVisitLog gives them.
        return isLogged(app.getId());
    }

    //判断是否已存在
    public boolean isLogged(String key) {
        return visitLogs.containsKey(key);
    }


    public void onWorkplusChanged(String orgCode) {
        Context context = AtworkApplication.appContext;
        String currentOrgCode = OrganizationSettingsHelper.getInstance().getCurrentOrgCode(context);
        // orgCode must not be null. Switching to the current org records nothing; otherwise the
        // old visit is closed before the new one opens, without uploading.
        if (orgCode.equals(currentOrgCode)) {
            return;
        }

        logLeaveWorkplus();
        logEnterWorkplus(orgCode, false);
    }

    //记录登录Workplus业务域
    @SuppressLint("StaticFieldLeak")
    public void logEnterWorkplus(@Nullable final String orgCode, final boolean shouldUploadOldLog) {
        // With logging disabled no visit opens, so a later leave finds nothing to close.
        if (!AppState.behaviorLogConfig.isEnable()) {
            return;
        }


        // Only one client visit can be open; repeated calls while it is open are ignored until a
        // leave removes the key.
        if (getInstance().isLogged("KEY_VISIT_WORKPLUS")) {
            return;
        }

        final long now = now();

        final Context context = AtworkApplication.appContext;

        // The end starts one minute past the start, so the stored visit already spans a minute;
        // updateLogEnds later moves the end forward.
        final BehaviorLog.BehaviorLogBuilder builder = buildWorkplusLog(context)
                .id("KEY_VISIT_WORKPLUS")
                .action(BehaviorAction.CLIENT_VISIT)
                .startTime(now).endTime(now + 60000L);

        // An explicit org code replaces the current one that buildWorkplusLog set.
        if (!StringUtil.isEmpty(orgCode)) {
            builder.orgId(orgCode);
        }

        final BehaviorLog log = builder.build();

        // Registered on the calling thread before the background work, so a quick second call is
        // already rejected by isLogged.
        visitLogs.put(log.id, log);

        new AsyncTask<Void, Void, HttpResult>() {
            @Override
            protected HttpResult doInBackground(Void... params) {
                synchronized (lock) {
                    LogUtil.e("BehaviorLog", "start logEnterWorkplus key id -> " + log.id + " end ->" + log.endTime);
                    BehaviorLogDao.prepare();
                    HttpResult uploadResult = null;
                    // The upload runs before the new visit is inserted, so the visit just opened
                    // is not part of it.
                    if (isUploadDue(shouldUploadOldLog)) {
                        uploadResult = uploadLogs(now());
                    }
                    saveLog(context, log);

                    // Does nothing if the timer is already running.
                    startUpdateTimer();

                    return uploadResult;
                }
            }

            @Override
            protected void onPostExecute(HttpResult httpResult) {
               // Runs on the main thread. The result is null when no upload was due or when the
               // last page query found nothing.
               handleResult(httpResult);
            }

            protected void handleResult(HttpResult httpResult) {
                if (null != httpResult) {
                    // Only a success moves lastUploadTime, so after a failure the next entry that
                    // allows uploading tries again.
                    if (httpResult.isRequestSuccess()) {
                        lastUploadTime = System.currentTimeMillis();
                    } else {
                        // A failure without a response body is dropped; otherwise its status and
                        // message go to the shared error handler.
                        if (null == httpResult.resultResponse) {
                            return;
                        }

                        ErrorHandler.handleError(httpResult.statusCode, httpResult.resultResponse.message);
                    }


                }
            }
        }.executeOnExecutor(VisitExecutor.getExecutor());
    }

    private boolean isUploadDue(boolean shouldUploadOldLog) {
        // Due only when the caller asks for it and more than the configured interval has passed
        // since the last success. Example: with an interval of 3600000 and a last success at
        // 1000000, a call at 4700000 sees 3700000 elapsed and uploads, while a call at 4500000
        // does not.
        return shouldUploadOldLog && AppState.behaviorLogConfig.getUploadInterval(AtworkApplication.appContext) < (System.currentTimeMillis() - lastUploadTime);
    }

    //记录进入activity业务
    @SuppressLint("StaticFieldLeak")
    public void logVisitActivity(BehaviorLog log) {
        if (!AppState.behaviorLogConfig.isEnable()) {
            return;
        }

        // A second visit with the same key, such as the same app or another shake jump, is ignored
        // while the first is open.
        if (getInstance().isLogged(log.id)) {
            return;
        }

        visitLogs.put(log.id, log);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                synchronized (lock) {
                    LogUtil.e("BehaviorLog", "start logVisitActivity key id -> " + log.id + " end ->" + log.endTime);
                    // Unlike entering the client, an activity visit is inserted directly, with no
                    // upload and no click records.
                    BehaviorLogDao.insert(log);
                    startUpdateTimer();
                    return null;
                }
            }
        }.executeOnExecutor(LeaveExecutor.getExecutor());
    }


    //记录退出登录
    @SuppressLint("StaticFieldLeak")
    public void logLeaveWorkplus() {
        // Closes only the client visit; app and shake visits stay open.
        List<String> keyIds = CollectionUtil.asList("KEY_VISIT_WORKPLUS");
        leaveActivities(keyIds);
    }


    /**
     * Runs on the timer thread and writes the pushed-forward end times of all open visits back to
     * the database.
     */
    private void updateLogEnds() {

        synchronized (lock) {
            // A snapshot copy, because the map can change during the loop; the objects are still
            // shared, so the new end times are also seen by later leaves.
            List<BehaviorLog> updateList = new ArrayList<>(visitLogs.values());

            for (BehaviorLog behaviorLog : updateList) {
                if (null == behaviorLog) {
                    continue;
                }

                // An end of -1 means unset, and the start is used as the last known end.
                long endTime = -1 ==  behaviorLog.endTime ? behaviorLog.startTime :  behaviorLog.endTime;
                long now = now();

                // The end moves only once it is at least a minute old. Example: start 0 and end
                // 60000; a tick at 90000 sees 30000 and keeps it, and a tick at 120000 sees 60000
                // and sets the end to 120000.
                if (60000L <= (now - endTime)) {
                    behaviorLog.endTime = now;
                }

                LogUtil.e("BehaviorLog", "protectToUpdateLogEnd in loop timer key id -> " + behaviorLog.id +  " end ->" +  behaviorLog.endTime);
            }

            // Every row in the snapshot is written on each tick, changed or not.
            BehaviorLogDao.updateAll(updateList);

        }
    }


    /**
     * Called from background tasks while they hold the shared lock. It keeps at most one repeating
     * task, using the configured period in milliseconds as both the first delay and the rate.
     */
    private void startUpdateTimer() {
        if (null == updateFuture) {
            updateFuture = scheduler.scheduleAtFixedRate(
                    ()->updateLogEnds(), AppState.behaviorLogConfig.getUpdatePeriod(), AppState.behaviorLogConfig.getUpdatePeriod(), TimeUnit.MILLISECONDS);
        }
    }

    private void stopUpdateTimer() {
        // Cancels only when no visit is left open, so leaving one app while the client visit stays
        // open keeps the updates running.
        if (null != updateFuture && MapUtils.isEmpty(visitLogs)) {
            updateFuture.cancel(true);
            updateFuture = null;
        }
    }

    //记录点击shake跳转页面事件
    public void logShakeJump(String shakeUrl) {
        // Uses the fixed shake key, so only one shake jump is tracked at a time.
        BehaviorLog behaviorLog = buildShakeJumpLog(shakeUrl).build();
        logVisitActivity(behaviorLog);
    }

    //记录应用进入事件
    public void logAppVisit(App app) {
        BehaviorLog behaviorLog = buildAppVisitLog(app).build();
        logVisitActivity(behaviorLog);
    }

    //清除HashMap里的日志记录
    public void clear() {
        if (!AppState.behaviorLogConfig.isEnable()) {
            return;
        }


        // The current keys plus the client key. The client key may then appear twice, and its
        // second removal finds nothing.
        List<String> keyIds = new ArrayList<>(visitLogs.keySet());
        keyIds.add("KEY_VISIT_WORKPLUS");
        getInstance().leaveActivities(keyIds);
    }


    /**
     * Closes the visits for the given keys. They all get the same end time and are written back on
     * the leave executor.
     */
    @SuppressLint("StaticFieldLeak")
    public void leaveActivities(final List<String> keyIds) {
        if (!AppState.behaviorLogConfig.isEnable()) {
            return;
        }

        // The end time is taken, and the logs are taken out of the open ones, on the calling
        // thread, so a visit opened right after (a switch of organization) is not skipped.
        final long nowTime = now();
        final List<BehaviorLog> behaviorLogList = new ArrayList<>();
        for (String keyId : keyIds) {
            // Unknown or repeated keys find no log and are skipped.
            BehaviorLog behaviorLog = visitLogs.remove(keyId);
            if (null != behaviorLog) {
                behaviorLog.endTime = nowTime;
                behaviorLogList.add(behaviorLog);
            }
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                synchronized (lock) {
                    for (BehaviorLog behaviorLog : behaviorLogList) {
                        LogUtil.e("BehaviorLog", "start logLeaveActivity key id -> " + behaviorLog.id + " end ->" + behaviorLog.endTime);
                    }

                    // An empty list, as when none of the keys was open, touches neither the
                    // database nor the timer.
                    if (!CollectionUtil.isEmpty(behaviorLogList)) {
                        BehaviorLogDao.updateAll(behaviorLogList);
                        // Runs after the removals on the calling thread, so the timer stops once
                        // the last open visit has been left.
                        stopUpdateTimer();

                    }
                }
                return null;
            }
        }.executeOnExecutor(LeaveExecutor.getExecutor());
    }


    /**
     * Posts stored logs one page at a time, passing the timestamp to the DAO query.
     */
    @Nullable
    private HttpResult uploadLogs(long latestTimestamp) {

        List<BehaviorLog> behaviorLogList = BehaviorLogDao.queryLogs(
                AtworkApplication.appContext, latestTimestamp);
        // Nothing stored means no request is made and the result is null.
        if (CollectionUtil.isEmpty(behaviorLogList)) {
            return null;
        }

        BehaviorLogRequest request = BehaviorLogRequest.newBuilder()
                .logs(behaviorLogList)
                .build();

        HttpResult httpResult = BehaviorLogApi.postLogs(AtworkApplication.appContext, request);
        if (httpResult.isRequestSuccess()) {
            // Rows are deleted only after a successful post, so a failed post leaves them for the
            // next upload.
            BehaviorLogDao.deleteAll(behaviorLogList);

            // 满一页时继续上传下一页
            if (BehaviorLogDao.PAGE_SIZE <= behaviorLogList.size()) {
                // A full page may mean more rows remain, so the next query starts from this page's
                // last start time. The result returned belongs to the last page attempted: a full
                // page followed by a shorter one makes two posts and returns the second result,
                // and an empty next query returns null.
                return uploadLogs(behaviorLogList.get(behaviorLogList.size() - 1).startTime);
            }
        }

        // A failed post returns its own result without going on to further pages.
        return httpResult;
    }


    /** 保存日志到数据库, 同时记录点击事件 */
    private void saveLog(Context context, BehaviorLog log) {

        // 记录点击事件
        logClickEvents(context, log);

        // Click records are written before the visit row.
        BehaviorLogDao.insert(log);
    }


    //记录点击事件
    private void logClickEvents(Context context, BehaviorLog log) {

        // Once the DAO reports that click records exist, later entries skip straight to the visit
        // insert.
        if (BehaviorLogDao.hasClickLogged()) {
            return;
        }

        List<String> orgCodes = DomainManager.getInstance().getOrgCodes();
        // Skipped only when there are no org codes and no logged-in session; org codes without a
        // session, or a session with org codes, go on.
        if (CollectionUtil.isEmpty(orgCodes) && !AppSessionManager.getInstance().isLogin(context)) {
            return;
        }


        List<BehaviorLog> clickLogList = new ArrayList<>();
        for (String orgCode : orgCodes) {
            // One click record per org, sharing the visit's start time and given no explicit end.
            BehaviorLog behaviorLog = buildWorkplusLog(context)
                    .startTime(log.startTime)
                    .action(BehaviorAction.CLIENT_CLICK)
                    .orgId(orgCode)
                    .build();

            clickLogList.add(behaviorLog);
        }

        if (!CollectionUtil.isEmpty(clickLogList)) {
            BehaviorLogDao.insertAll(clickLogList);
        }
    }


    /**
     * Start and end are set as for the client visit: the end is one minute after the start.
     */
    private BehaviorLog.BehaviorLogBuilder buildShakeJumpLog(String shakeUrl) {
        final long now = now();

        return newLogBuilder(AtworkApplication.appContext)
                .id("KEY_SHAKE_JUMP_URL")
                .action(BehaviorAction.SHAKE_URL_VISIT)
                .startTime(now).endTime(now + 60000L)
                .url(shakeUrl);

    }


    /**
     * The key and the app id are both the app's id; domain, org and name come from the app.
     */
    private BehaviorLog.BehaviorLogBuilder buildAppVisitLog(App app) {
        final long now = now();


        return newLogBuilder(AtworkApplication.appContext)
                .id(app.getId())
                .action(BehaviorAction.APP_VISIT)
                .startTime(now).endTime(now + 60000L)
                .appId(app.getId())
                .domainId(app.getDomainId())
                .orgId(app.mOrgId)
                .appName(app.mName);
    }


    /**
     * Identifies the client itself: its own app and domain ids, the current org and its display
     * name.
     */
    private BehaviorLog.BehaviorLogBuilder buildWorkplusLog(Context context) {

        return newLogBuilder(context)
                .appId(AppState.appId)
                .domainId(AppState.domainId)
                .orgId(OrganizationSettingsHelper.getInstance().getCurrentOrgCode(context))
                .appName(context.getString(R.string.app_name));
    }



    /**
     * A fresh random uuid per log, so two logs with the same key still differ. Device, OS,
     * version, network and package are read when the builder is made, and the version code is
     * stored as text in both versionCode and buildNumber.
     */
    public static BehaviorLog.BehaviorLogBuilder newLogBuilder(Context context) {
        return BehaviorLog.newBuilder()
                .uuid(UUID.randomUUID().toString())
                .deviceModel(Build.MODEL)
                .osVersion(Build.VERSION.RELEASE)
                .versionName(AppInstallUtils.getVersionName(context))
                .platform(ClientPlatform.ANDROID)
                .versionCode("" + AppInstallUtils.getVersionCode(context))
                .buildNumber("" + AppInstallUtils.getVersionCode(context))
                .logType(LogType.NORMAL)
                .network(NetworkUtils.getNetworkType(true))
                .packageName(AppInstallUtils.getAppPackageName(context));

    }

    /**
     * Wall-clock time, so changing the device clock shifts start and end times.
     */
    private long now() {
        return System.currentTimeMillis();
    }

}
