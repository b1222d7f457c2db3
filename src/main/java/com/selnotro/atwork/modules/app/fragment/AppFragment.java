/*
 * Shows the apps of the current or a given organization as a grouped list, keeps native-app
 * install state and light-app notice badges current, and lets the user switch organization or open
 * the app store. Apps from AppManager are grouped on a one-off background thread, and handler
 * message 18 then binds the result on the main thread and toggles the empty view. Two local
 * broadcasts either regroup everything or only rebind the current list. A package receiver on the
 * application context updates install status and, when a known native app is uninstalled, removes
 * it on the server and then locally. lightAppRequests, keyed by app id, is rebuilt by
 * buildLightRequests before subscribeLightNotices queries each request.
 */
package com.selnotro.atwork.modules.app.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foreverht.db.service.repository.OrganizationRepository;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiConfigManager;
import com.selnotro.atwork.api.sdk.app.AppAsyncNetService;
import com.selnotro.atwork.api.sdk.app.model.InstallOrRemoveAppResponseJson;
import com.selnotro.atwork.api.sdk.app.model.LightNoticeData;
import com.selnotro.atwork.api.sdk.lightnotice.LightNoticeNetService;
import com.selnotro.atwork.appservice.Analytics;
import com.selnotro.atwork.appservice.AppCacheManager;
import com.selnotro.atwork.appservice.AppHistory;
import com.selnotro.atwork.appservice.AppManager;
import com.selnotro.atwork.broadcast.NetworkBroadcastReceiver;
import com.selnotro.atwork.component.dialog.ConfirmDialog;
import com.selnotro.atwork.component.textview.MediumBoldTextView;
import com.selnotro.atwork.infrastructure.beeworks.BeeworksManager;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppBundles;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.enums.AppType;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.permissions.PermissionsCallback;
import com.selnotro.atwork.infrastructure.permissions.PermissionsHelper;
import com.selnotro.atwork.infrastructure.utils.AppInstallUtils;
import com.selnotro.atwork.infrastructure.utils.ClickUtils;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.FileManager;
import com.selnotro.atwork.infrastructure.utils.NetworkUtils;
import com.selnotro.atwork.infrastructure.utils.PinyinUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.adapter.AppListAdapter;
import com.selnotro.atwork.modules.app.listener.OnAppItemListener;
import com.selnotro.atwork.modules.app.manager.AppRemoveManager;
import com.selnotro.atwork.modules.app.model.AppGroupItem;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.app.refresh.AppRefreshHelper;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.common.lightnotice.LightNoticeRequest;
import com.selnotro.atwork.modules.common.lightnotice.LightNoticeRequestBuilder;
import com.selnotro.atwork.modules.main.helper.ShortcutHelper;
import com.selnotro.atwork.modules.main.helper.StatusBarHelper;
import com.selnotro.atwork.modules.main.helper.ViewVisibility;
import com.selnotro.atwork.modules.main.notice.LightNoticeManager;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.support.BaseFragment2;
import com.selnotro.atwork.tab.helper.TabHelper;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.LocalAppLauncher;
import com.selnotro.atwork.utils.PackageUtils;
import com.selnotro.common.event.BaseEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class AppFragment extends BaseFragment2 implements NetworkBroadcastReceiver.NetworkListener, OnAppItemListener, BaseFragment.OnClearDataListener {

    private String TAG = AppFragment.class.getSimpleName();

    /**
     * Flat list in which each group is a title item (type 0) followed by its content item (type
     * 1). groupApps replaces it as a whole, removeAppFromGroup shrinks it in place, and
     * clearAppData empties it.
     */
    private List<AppGroupItem> appModels = new ArrayList<>();
    private AppListAdapter appAdapter;


    /**
     * Change it through setEditMode so the adapter's remove mode stays in step; onStart turns it
     * off each time the fragment starts.
     */
    public boolean editMode;
    /**
     * Every use checks this for null first.
     */
    private StatusBarHelper networkListener;

    private ListView appsList;
    private RelativeLayout noAppLayout;
    /**
     * Concurrent because loadAppsAsync changes this map on an executor thread while the main
     * thread reads it. Keyed by app id, so each app has at most one notice request.
     */
    private ConcurrentHashMap<String, LightNoticeRequest> lightAppRequests = new ConcurrentHashMap<>();
    /**
     * Package name to NativeApp, filled by groupApps on an executor thread and read by the package
     * receiver on the main thread, hence the synchronized Hashtable. The receiver keeps this same
     * instance from getNativeApps, so the field must not be reassigned.
     */
    private Map<String, NativeApp> nativeApps = new Hashtable<>();
    private ImageView arrowView;
    private View titleBarView;
    private MediumBoldTextView titleText;
    private ImageView orgSwitcher;
    private ImageView moreButton;
    private TextView orgNameText;
    /**
     * True while the list's first row is scrolled less than the sticky distance computed in
     * onScroll; the title-bar switcher is then hidden, and updateOrgSwitchVisibility shows the
     * header's switch instead.
     */
    private boolean headerHidden = false;
    private ImageView headerOrgSwitch;
    private View noAppsOrgHeader;
    private TextView noAppsOrgNameText;
    private ImageView noAppsOrgSwitch;
    /**
     * 需要 check 的 orgId
     */
    private String checkOrgId;
    private ImageView mBackView;
    private View mVFakeStatusBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its app lists and receivers, across activity recreation;
        // onCreate and onDestroy then run once, so receivers are registered and unregistered only
        // once.
        setRetainInstance(true);
        registerReceivers();
        // Arguments must be present. An empty id means "use the current organization". It is set
        // here, before any view exists, because initViews reads it to decide whether the back
        // button shows.
        checkOrgId = getArguments().getString("KEY_CHECK_ORG_ID", "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apps, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initAdapter must run first: addOrgHeader creates headerOrgSwitch, and bindListeners
        // skips that switch while it is still null.
        initAdapter();
        bindListeners();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arrow margins are converted with the activity's density, so this runs once the activity
        // is created.
        adjustArrowMargin();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTitle();
        // With nothing listed, asks for a sync of checkOrgId, or of the current organization when
        // no id was given. Otherwise the existing notice requests are queried again without
        // resetting the tab badge.
        if (isAppListEmpty()) {
            String orgId = TextUtils.isEmpty(checkOrgId) ? OrganizationSettingsHelper.getInstance().getCurrentOrgCode(AtworkApplication.appContext) : checkOrgId;
            AppRefreshHelper.syncOrgApps(orgId, false);
        } else {
            subscribeLightNotices(lightAppRequests, false);
        }

        if (editMode) {
            resetEditMode();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    protected View getFakeStatusBar() {
        // Null until initViews has found the title bar.
        return mVFakeStatusBar;
    }

    /**
     * With the org header disabled, headerOrgSwitch and orgNameText stay null, which is why
     * bindListeners, onScroll and updateTitle check them.
     */
    private void addOrgHeader() {
        if(!AppState.instance.isOrgHeaderEnabled()) {
            return;
        }
        View header = LayoutInflater.from(mActivity).inflate(R.layout.header_app, null);
        orgNameText = header.findViewById(R.id.tv_org_name);
        headerOrgSwitch = header.findViewById(R.id.iv_switch_org);
        // 团队切换
        ViewVisibility.showOrgSwitch(headerOrgSwitch);

        // Called before initAdapter sets the adapter; on older Android releases a header added
        // after setAdapter is rejected.
        appsList.addHeaderView(header);
    }

    /**
     * The right margin is 33 px turned into dp, plus 10 dp, turned back into px, less 8 px. At
     * density 2 that is about 16 dp + 10 = 26 dp, about 52 px, minus 8 = 44 px. The top margin is
     * 8 dp.
     */
    public void adjustArrowMargin() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arrowView.getLayoutParams();
        int rightMargin = DensityUtils.px2dp(getActivity(), 33) + 10;
        lp.setMargins(0, DensityUtils.dip2px(getActivity(), 8), DensityUtils.dip2px(getActivity(), rightMargin) - 8, 0);
        arrowView.setLayoutParams(lp);
    }


    /**
     * Only the empty case touches switchers. With the org header on, the title-bar switcher is
     * hidden and the one inside the empty layout is shown, so just one is visible at a time.
     */
    private void updateEmptyState(boolean hasApp) {
        if (hasApp) {
            noAppLayout.setVisibility(View.GONE);
            appsList.setVisibility(View.VISIBLE);
        } else {
            noAppLayout.setVisibility(View.VISIBLE);
            appsList.setVisibility(View.GONE);
            if(AppState.instance.isOrgHeaderEnabled()) {
                orgSwitcher.setVisibility(View.GONE);
                // 团队切换
                ViewVisibility.showOrgSwitch(noAppsOrgSwitch);
            } else {
                ViewVisibility.showOrgSwitch(orgSwitcher);
            }
        }
    }

    private void bindListeners() {

        // The back button is visible only when a specific organization was passed in.
        mBackView.setOnClickListener(v -> finish());

        orgSwitcher.setOnClickListener(v -> {
            // Drops the click when ClickUtils.isFastClick(2000) reports it too close to the
            // previous one, so the switcher does not open twice.
            if (ClickUtils.isFastClick(2000)) {
                return;
            }
            ViewVisibility.openOrgSwitcher(mActivity, this);
        });

        // Absent when the org header is disabled.
        if (null != headerOrgSwitch) {
            headerOrgSwitch.setOnClickListener(v -> {
                if (ClickUtils.isFastClick(2000)) {
                    return;
                }
                ViewVisibility.openOrgSwitcher(mActivity, this);
            });
        }

        if (null != noAppsOrgSwitch) {
            noAppsOrgSwitch.setOnClickListener(v -> {
                if (ClickUtils.isFastClick(2000)) {
                    return;
                }
                ViewVisibility.openOrgSwitcher(mActivity, this);
            });
        }

        moreButton.setOnClickListener(view -> openAppStore());

        appsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // getChildAt takes an index among visible children, not an adapter position; the
                // check below uses it only when firstVisibleItem is 0, where the two match.
                View firstVisibleView = view.getChildAt(firstVisibleItem);
                if (firstVisibleItem == 0 && firstVisibleView != null && headerOrgSwitch != null) {
                    // Example: a 120 px header, 20 dp = 40 px at density 2, and a 40 px switch
                    // give (120-40-40)/2 = 20, so stickBarDistance = 40-10+20 = 50. A header top
                    // of -30 px is within 50, so the title-bar switcher is hidden.
                    int halfMarginTop = (firstVisibleView.getHeight() - DensityUtils.dip2px(AtworkApplication.appContext, 20) - headerOrgSwitch.getHeight()) / 2;
                    int stickBarDistance = headerOrgSwitch.getHeight() - 10 + halfMarginTop;//留出10的余量
                    if (Math.abs(firstVisibleView.getTop()) < stickBarDistance) {
                        orgSwitcher.setVisibility(View.GONE);
                        headerHidden = true;
                        return;
                    }
                }

                // Calls showOrgSwitch only when the switcher is not already shown, so scroll
                // frames do not repeat the work.
                if (!orgSwitcher.isShown()) {
                    ViewVisibility.showOrgSwitch(orgSwitcher);
                }

                headerHidden = false;
            }
        });
    }

    private void registerReceivers() {
        // Creates the package receiver once. Package broadcasts carry a "package:" data URI, so
        // without addDataScheme the filter would match none of them.
        if (installRemovedReceiver == null) {
            installRemovedReceiver = new NativeAppInstallRemovedReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addDataScheme("package");
            // On the application, which outlives the activities this retained fragment moves between.
            AtworkApplication.appContext.registerReceiver(installRemovedReceiver, filter);
        }

        // "action_refresh_app" triggers a full regroup through refreshReceiver;
        // "action_refresh_app_lightly" only rebinds the current appModels.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(refreshReceiver, new IntentFilter("action_refresh_app"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(lightRefreshReceiver, new IntentFilter("action_refresh_app_lightly"));
    }

    private void unregisterReceivers() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; such exceptions are printed rather than escaping onDestroy.
        try {
            AtworkApplication.appContext.unregisterReceiver(installRemovedReceiver);
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(refreshReceiver);
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(lightRefreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void resetEditMode() {
        if (editMode) {
            setEditMode(false);
        }
    }


    private void initAdapter() {
        // The fragment serves both as the remove listener and as the item listener through
        // OnAppItemListener.
        appAdapter = new AppListAdapter(getActivity());
        appAdapter.setAppRemoveListener(this);
        appAdapter.setMailClickListener(this);
        if (!AppState.instance.isOrgHeaderEnabled()) {
            noAppsOrgHeader.setVisibility(View.GONE);
        }
        addOrgHeader();
        appsList.setAdapter(appAdapter);
    }


    @Override
    protected void initViews(View rootView) {
        appsList = rootView.findViewById(R.id.apps_list);
        noAppLayout = rootView.findViewById(R.id.rl_no_app);
        arrowView = rootView.findViewById(R.id.iv_arrow);
        noAppsOrgHeader = rootView.findViewById(R.id.v_header_org_in_no_apps);
        noAppsOrgSwitch = rootView.findViewById(R.id.iv_switch_org);
        noAppsOrgNameText = rootView.findViewById(R.id.tv_org_name);

        titleBarView = rootView.findViewById(R.id.app_title_bar);
        titleText = titleBarView.findViewById(R.id.title_bar_main_title);
        mVFakeStatusBar = titleBarView.findViewById(R.id.v_fake_statusbar);

        moreButton = titleBarView.findViewById(R.id.titlebar_main_more_btn);
        moreButton.setImageResource(R.mipmap.icon_app_store);

        mBackView = titleBarView.findViewById(R.id.back_btn);
        // Uses checkOrgId, which onCreate has already set.
        mBackView.setVisibility(TextUtils.isEmpty(checkOrgId) ? View.GONE : View.VISIBLE);

        orgSwitcher = titleBarView.findViewById(R.id.org_switcher);

    }

    /**
     * Each call makes its own single-thread executor. The order matters: installed packages are
     * reloaded before groupApps checks install state, and appModels is replaced before message 18
     * binds it. Notice requests are rebuilt on that background thread.
     */
    private void loadAppsAsync(List<App> apps) {
        Executors.newSingleThreadExecutor().execute(() -> {
            AtworkApplication.loadInstalledPackages();
            groupApps(apps);
            refreshLightNotices();
            mHandler.obtainMessage(18).sendToTarget();
        });
    }

    /**
     * Does not regroup. It reloads installed packages so existing rows show current install state,
     * then rebinds through message 18.
     */
    private void refreshAppsAsync() {
        Executors.newSingleThreadExecutor().execute(() -> {
            AtworkApplication.loadInstalledPackages();
            mHandler.obtainMessage(18).sendToTarget();
        });
    }

    /**
     * A null list leaves appModels as it was. Invisible apps are skipped entirely, and they are
     * not put in nativeApps either.
     */
    private void groupApps(List<App> apps) {

        if (null == apps) {
            return;
        }

        Map<String, List<App>> groupsMap = new HashMap<>();

        for (App app : apps) {
            if (!app.isVisible()) {
                continue;
            }

            if (app instanceof NativeApp) {
                nativeApps.put(((NativeApp) app).mPackageName, (NativeApp) app);
                // Downloaded APKs are looked up in the folder of the logged-in user.
                File appDir = new File(FileManager.getInstance().getUserAppPath(AppSessionManager.getInstance().getLoginUserId(mActivity)));
                if (appDir.exists()) {
                    markDownloadedApps(appDir.list(), (NativeApp) app);
                }

                // Runs after markDownloadedApps, so an installed app ends up STATUS_INSTALLED even
                // when its APK is also in the download folder.
                boolean installed = PackageUtils.isInstalled(mActivity, ((NativeApp) app).mPackageName);
                if (installed) {
                    AppCacheManager.DownloadInfo entry = AppCacheManager.getInstance().downloadInfos.get(((NativeApp) app).mAppId);
                    if (entry == null) {
                        entry = new AppCacheManager.DownloadInfo(mActivity, (NativeApp) app);
                        entry.status = AppCacheManager.DownloadStatus.STATUS_INSTALLED;
                        AppCacheManager.getInstance().downloadInfos.put(app.mAppId, entry);
                    } else {
                        entry.status = AppCacheManager.DownloadStatus.STATUS_INSTALLED;
                    }
                }
            }

            // Apps keep their input order within a group until sortApps runs below.
            List<App> appsInGroup = groupsMap.containsKey(app.mGroupName) ? groupsMap.get(app.mGroupName) : new ArrayList<>();

            appsInGroup.add(app);
            groupsMap.put(app.mGroupName, appsInGroup);
        }

        List<AppGroupItem> groups = new ArrayList<>();

        // Both items of a group share one order, taken from the first app's mGroupOrder, so they
        // sort next to each other.
        for (String category : groupsMap.keySet()) {
            AppGroupItem group = new AppGroupItem(category, groupsMap.get(category), 1);
            group.order = groupsMap.get(category).get(0).mGroupOrder;
            AppGroupItem titleItem = new AppGroupItem(category, 0);
            titleItem.order = group.order;

            groups.add(titleItem);
            groups.add(group);
        }
        // Ascending order, with ties broken by the pinyin of the title. Collections.sort is stable
        // and a title compares equal to its own content item, so each title stays ahead of its
        // content.
        Collections.sort(groups, (lhs, rhs) -> {
            int ret = lhs.order - rhs.order;
            if (ret == 0) {
                return PinyinUtils.getPinyin(lhs.title).compareTo(PinyinUtils.getPinyin(rhs.title));
            }
            return ret;
        });

        for (AppGroupItem group : groups) {
            group.sortApps();
        }

        // Assigned only once sorted, so the main thread never reads a list still being sorted.
        appModels = groups;
    }

    /**
     * Scans the user's download folder for an APK whose package matches this app; only the first
     * match is used. A null list, which File.list returns when the path is not a readable
     * directory, is ignored.
     */
    private void markDownloadedApps(String[] files, NativeApp app) {

        if (files == null) {
            return;
        }

        for (String file : files) {

            String fullPath = FileManager.getInstance().getUserAppPath(AppSessionManager.getInstance().getLoginUserId(mActivity)) + File.separator + file;

            String packageName = AppInstallUtils.getApkPackageName(mActivity, fullPath);
            // equalsIgnoreCase returns false for null, so files that yield no package name are
            // passed over.
            if (app.mPackageName.equalsIgnoreCase(packageName)) {
                AppCacheManager.DownloadInfo entry = AppCacheManager.getInstance().downloadInfos.get(app.mAppId);
                if (entry == null) {
                    entry = new AppCacheManager.DownloadInfo(mActivity, app);
                    entry.status = AppCacheManager.DownloadStatus.STATUS_DOWNLOADED_NOT_INSTALL;
                    AppCacheManager.getInstance().downloadInfos.put(app.mAppId, entry);
                } else {
                    entry.status = AppCacheManager.DownloadStatus.STATUS_DOWNLOADED_NOT_INSTALL;
                }
                break;
            }
        }
    }

    private void refreshAdapterData() {
        // Null until initAdapter runs.
        if (null != appAdapter) {
            appAdapter.refreshData(appModels);
        }
    }

    @Override
    public void setEditMode(boolean show) {

        // Redraws only on a real change, so rows gain or lose their remove controls once.
        if (editMode != show) {
            editMode = show;
            appAdapter.setRemoveMode(editMode);
            appAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Runs on the main thread, where the lists it changes are read. A null group is looked up by
     * name, which is how the package receiver calls it. Message 17 refreshes the display and
     * reapplies edit mode.
     */
    @Override
    public void removeApp(final AppGroupItem group, final App app) {

        mHandler.post(() -> {
            removeAppFromGroup(group, app);
            // Dropping the request stops later subscriptions from querying a removed app.
            lightAppRequests.remove(app.mAppId);
            mHandler.obtainMessage(17).sendToTarget();
        });

    }


    @Override
    public Map<String, NativeApp> getNativeApps() {
        return nativeApps;
    }

    /**
     * Matches only content items (type 1) by group title; null if that group is no longer listed.
     */
    private AppGroupItem findAppGroup(App app) {

        for (AppGroupItem group : appModels) {
            if (group.title.equals(app.mGroupName) && 1 == group.type) {
                return group;
            }
        }

        return null;
    }

    /**
     * When a group becomes empty its title item goes too, which relies on the title sitting just
     * before the content. Example: [titleA, contentA, titleB, contentB] with A's last app removed:
     * contentA is at 1, it is removed, then index 0 (titleA) is removed. The app leaves AppManager
     * even when no group is found.
     */
    private void removeAppFromGroup(AppGroupItem group, App app) {
        if (group == null) {
            group = findAppGroup(app);
        }
        if (group == null) {
            AppManager.getInstance().removeApp(app);
            return;
        }

        group.apps.remove(app);
        if (CollectionUtil.isEmpty(group.apps)) {
            int position = appModels.indexOf(group);
            appModels.remove(group);

            try {
                // If the content item was at index 0, remove(-1) throws and the exception is only
                // printed.
                appModels.remove(position - 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppManager.getInstance().removeApp(app);

    }


    @Override
    public LoaderManager getLoaderManager() {
        return super.getLoaderManager();
    }


    /**
     * Static, so it holds the fragment only through appListener. It stays registered on the
     * application context for as long as the fragment lives.
     */
    public static class NativeAppInstallRemovedReceiver extends BroadcastReceiver {

        private OnAppItemListener appListener;
        private Map<String, NativeApp> nativeApps;

        public NativeAppInstallRemovedReceiver(OnAppItemListener appListener) {
            this.appListener = appListener;
            // Field initializers run before onCreate, so the map already exists when
            // registerReceivers builds this.
            this.nativeApps = appListener.getNativeApps();
        }

        @Override
        public void onReceive(final Context context, Intent intent) {

            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                // The data string has the form "package:name", so the prefix is stripped before
                // lookup.
                String packageName = intent.getDataString();
                if (packageName.startsWith("package:")) {
                    packageName = packageName.replace("package:", "");
                }

                // The global installed set and the download cache are updated for every package,
                // known here or not.
                AtworkApplication.getInstalledPackages().remove(packageName);
                AppCacheManager.getInstance().updateInstallStatus(packageName, false);
                final NativeApp app = nativeApps.get(packageName);
                // A package that is not one of this organization's native apps only needs a light
                // redraw.
                if (app == null) {
                    AppRefreshHelper.refreshAppsLightly();
                    return;
                }

                final AppAsyncNetService appAPI = new AppAsyncNetService(AtworkApplication.appContext);
                List<String> appIds = new ArrayList<>();
                appIds.add(app.mAppId);
                // Sends the app id to installOrRemoveApps for the current organization; only on
                // success is the app dropped from nativeApps and from the list.
                appAPI.installOrRemoveApps(context, OrganizationSettingsHelper.getInstance().getCurrentOrgCode(AtworkApplication.appContext), appIds, false, new AppAsyncNetService.OnInstallOrRemoveListener() {


                    @Override
                    public void onSuccess(InstallOrRemoveAppResponseJson response) {
                        nativeApps.remove(app.mPackageName);
                        notifyAppRemoved(app);
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg) {
                        // On failure the app stays in nativeApps and in the list.
                        ErrorHandler.handleError(ErrorHandler.ErrorModule.App, errorCode, errorMsg);
                    }
                });

            } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {

                String packageName = intent.getDataString();
                if (packageName.startsWith("package:")) {
                    packageName = packageName.replace("package:", "");
                }

                // The light refresh lets the row of the newly installed package show its new
                // state.
                AtworkApplication.getInstalledPackages().add(packageName);
                AppCacheManager.getInstance().updateInstallStatus(packageName, true);
                AppRefreshHelper.refreshAppsLightly();
            }

        }

        /**
         * After AppRemoveManager succeeds, the list entry is removed with a null group, which
         * makes removeApp look the group up by name; the app's chat session is then removed. A
         * failure changes nothing.
         */
        public void notifyAppRemoved(final NativeApp app) {


            AppRemoveManager.getInstance().removeApp(app.mAppId, new AppRemoveManager.OnRemoveListener() {
                @Override
                public void onSuccess() {

                    appListener.removeApp(null, app);
                    //删除应用会话
                    SessionManager.getInstance().removeSession(app.mAppId);
                }

                @Override
                public void onFail() {
                }
            });

        }

    }

    /**
     * Created once by registerReceivers and unregistered in onDestroy.
     */
    private NativeAppInstallRemovedReceiver installRemovedReceiver;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Under a pager the hint can come before the views exist; the tab's start then shows it.
        if (isVisibleToUser && null != getView()) {

            if (null != networkListener) {
                networkListener.updateNetworkStatus(NetworkUtils.isNetworkAvailable(AtworkApplication.appContext));
            }
            updateOrgSwitchVisibility();

            Analytics.getInstance().record(getActivity(), "APP_FRAGMENT_SET_USER_VISIBLE_HINT");
            KeyboardUtil.showSoftInput(mActivity, false);

            // With no current organization everything is cleared. AppManager is then empty, so
            // refreshLightNotices builds no requests and resets the tab badge, and message 18
            // shows the empty state.
            if (StringUtil.isEmpty(OrganizationSettingsHelper.getInstance().getCurrentOrgCode(getActivity()))) {
                clearAppData();
                refreshLightNotices();
                mHandler.obtainMessage(18).sendToTarget();
            } else {
                // Syncs only when nothing is listed yet.
                if (isAppListEmpty()) {
                    AppRefreshHelper.syncApps();
                }
            }


            AppHistory.getInstance().refresh(mActivity, 0L);

            // Runs on every visible hint, even after the branch above has synced or cleared.
            fetchAppBundles();

            updateTabState();
        }
    }

    /**
     * Exactly one switcher is made visible. Empty list with header: the empty layout's switch.
     * Empty list without header: the title-bar switch. A non-empty list uses the header switch
     * when headerHidden is true, otherwise the title-bar one.
     */
    private void updateOrgSwitchVisibility() {
        if (isAppListEmpty()) {
            if(AppState.instance.isOrgHeaderEnabled()) {
                orgSwitcher.setVisibility(View.GONE);
                // 团队切换
                ViewVisibility.showOrgSwitch(noAppsOrgSwitch);
            } else {
                ViewVisibility.showOrgSwitch(orgSwitcher);
            }
        } else {
            if (headerHidden) {
                ViewVisibility.showOrgSwitch(headerOrgSwitch);
            } else {
                ViewVisibility.showOrgSwitch(orgSwitcher);
            }
        }
    }

    /**
     * Also true when appModels has data the adapter has not yet received, since the adapter count
     * changes only after message 18 binds the list.
     */
    private boolean isAppListEmpty() {
        return CollectionUtil.isEmpty(appModels) || (null != appAdapter && appAdapter.getCount() <= 0);
    }


    public void fetchAppBundles() {

        // New apps installed on the server lead to a full refresh. Otherwise the existing notice
        // requests are queried again without clearing the badge.
        AppManager.getInstance().getAppSync().syncApps(OrganizationSettingsHelper.getInstance().getCurrentOrgCode(mActivity), lightAppRequests, new AppManager.UpdateCallback() {
            @Override
            public void onUpdated(boolean newAppsInstalled) {
                if (newAppsInstalled) {
                    AppRefreshHelper.refreshApps();
                } else {
                    subscribeLightNotices(lightAppRequests, false);
                }
            }

            @Override
            public void networkFail(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Built during fragment construction, so it is bound to the main thread's Looper. Message 17
     * refreshes install state and reapplies remove mode, 18 binds appModels and updates the empty
     * view, and 20 forces the empty view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 17:
                    //刷新数据
                    refreshAppsAsync();
                    appAdapter.setRemoveMode(editMode);
                    break;
                case 18:
                    refreshAdapterData();
                    updateEmptyState(!isAppListEmpty());
                    break;
                case 20:
                    updateEmptyState(false);
                    break;
            }

        }
    };

    @Override
    public void onClearData() {
        clearAppData();
    }


    public void refreshLightNotices() {
        // The rebuild must come first, and clear=true resets the tab badge before the new answers
        // arrive.
        buildLightRequests();

        subscribeLightNotices(lightAppRequests, true);
    }


    /**
     * Only visible light apps whose first bundle has a notice URL get a request, keyed by app id
     * so a later put replaces the earlier one. Each request goes to this tab, and also to the
     * shortcut tab when the app has a shortcut. Light apps without a URL have their notices
     * removed from both tabs.
     */
    private void buildLightRequests() {
        lightAppRequests.clear();

        List<App> apps = AppManager.getInstance().getApps();
        if (CollectionUtil.isEmpty(apps)) {
            return;
        }

        for (App app : apps) {
            if (app.mAppType.equals(AppType.LightApp) && app.mBundles != null) {
                AppBundles bundle = app.mBundles.get(0);
                if (bundle == null || !app.isVisible()) {
                    continue;
                }

                if (!StringUtil.isEmpty(bundle.lightNoticeUrl)) {
                    List<String> subscribers = new ArrayList<>();

                    subscribers.add(mId);

                    if (null != app.mShortcut) {
                        subscribers.add(ShortcutHelper.getShortcutTabId());
                    }

                    LightNoticeRequest request = LightNoticeRequestBuilder.build(bundle.lightNoticeUrl, subscribers, app.mAppId);

                    lightAppRequests.put(app.mAppId, request);
                } else {
                    LightNoticeManager.getInstance().removeAppNotice(mId, app.mAppId);
                    if (null != app.mShortcut) {
                        LightNoticeManager.getInstance().removeAppNotice(ShortcutHelper.getShortcutTabId(), app.mAppId);
                    }
                }
            }
        }
    }

    /**
     * The parameter hides the field of the same name, and callers pass that field. An empty map
     * only resets the tab badge. Each request is registered before it is queried, and any query
     * failure resets the badge.
     */
    private void subscribeLightNotices(Map<String, LightNoticeRequest> lightAppRequests, boolean clear) {

        if (lightAppRequests.size() == 0) {
            LightNoticeManager.getInstance().resetTabNotice(mId);
            return;
        }

        if (clear) {
            LightNoticeManager.getInstance().resetTabNotice(mId);
        }

        for (Map.Entry<String, LightNoticeRequest> entry : lightAppRequests.entrySet()) {
            final LightNoticeRequest request = entry.getValue();
            LightNoticeManager.getInstance().registerRequest(request);

            LightNoticeNetService.queryLightNotice(request.getUrl(), AtworkApplication.appContext, new LightNoticeNetService.OnLightNoticeListener() {
                @Override
                public void onSuccess(LightNoticeData lightNotice) {
                    // Redraws only when the notice actually changed, so unchanged answers cost no
                    // refresh.
                    if (LightNoticeManager.getInstance().isNoticeChanged(request.getAppId(), lightNotice)) {
                        LightNoticeManager.getInstance().updateNotice(request, lightNotice);
                        AppRefreshHelper.refreshAppsLightly();
                    }
                }

                @Override
                public void fail() {
                    LightNoticeManager.getInstance().resetTabNotice(mId);
                }
            });
        }
    }

    private void updateTabState() {
        // Updates this fragment's tab from its BeeWorks tab entry, found by mId.
        TabHelper.getInstance().updateTab(mActivity, BeeworksManager.getInstance().getBeeWorksTab(mActivity, mId));
    }

    @Override
    public void onLocalAppClick(final LocalApp app) {

        PermissionsHelper permissionsHelper = PermissionsHelper.getInstance();
        // WRITE_CONTACTS is requested before launching a local app. If it is denied, the app still
        // opens when the user confirms the permission dialog; isAdded guards against showing the
        // dialog once the fragment is gone.
        permissionsHelper.request(this, new String[]{Manifest.permission.WRITE_CONTACTS}, new PermissionsCallback() {
            @Override
            public void onGranted() {
                openLocalApp(app);
            }

            @Override
            public void onDenied(String permission) {
                if (isAdded()) {
                    final ConfirmDialog confirmDialog = KeyboardUtil.createPermissionDialog(getActivity(), permission);
                    confirmDialog.setOnDismissListener(dialog -> {
                        if (confirmDialog.confirmed) {
                            openLocalApp(app);
                        }
                    });
                    confirmDialog.show();
                }
            }
        });

    }

    private void openLocalApp(LocalApp app) {
        LocalAppLauncher.launch(getActivity(), false, app);
    }

    @Override
    public void onNetworkChanged(NetworkBroadcastReceiver.NetworkEvent event) {
        if (null != networkListener) {
            // Skipped when networkListener is null.
            networkListener.updateNetworkStatus(event.hasNetwork());
        }
    }


    @Override
    public void onEvent(BaseEvent eventClass) {
        super.onEvent(eventClass);
        // Events can arrive before initAdapter has run.
        if (null == appAdapter) {
            return;
        }
        appAdapter.notifyDataSetChanged();
    }


    @Override
    protected boolean onBackPressed() {
        return false;
    }

    /**
     * The receiver lives as long as the fragment instance, so it acts only while the fragment is
     * attached.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                reloadApps();
                updateTitle();
            }
        }
    };
    /**
     * Only rebinds the lists already built; refreshAdapterData handles a missing adapter.
     */
    private BroadcastReceiver lightRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshAdapterData();
        }
    };

    public void updateTitle() {
        String appTitle = KeyboardUtil.formatTitle(getAppTitle());

        titleText.setText(appTitle);

        String orgName = getOrgName();
        // The org name is shown only when the list header exists; the empty layout's name is set
        // along with it.
        if (null != orgName && null != orgNameText) {
            orgNameText.setText(orgName);
            noAppsOrgNameText.setText(orgName);
        }
    }

    /**
     * Returns an empty string when there is no current organization or the local repository has
     * none with that id.
     */
    private String getOrgName() {
        String instanceOrgId = OrganizationSettingsHelper.getInstance().getCurrentOrgCode(AtworkApplication.appContext);
        if (!TextUtils.isEmpty(instanceOrgId)) {
            Organization org = OrganizationRepository.getInstance().queryOrganization(instanceOrgId);
            if (null == org) {
                return "";
            }

            return org.mName;
        }

        return "";
    }

    private void reloadApps() {
        if (!StringUtil.isEmpty(OrganizationSettingsHelper.getInstance().getCurrentOrgCode(getActivity()))) {
            loadAppsAsync(AppManager.getInstance().getApps());

        } else {
            clearAppData();
            refreshLightNotices();
            mHandler.obtainMessage(18).sendToTarget();
        }

    }

    private void clearAppData() {
        AppManager.getInstance().clear();
        clearLightData();
        appModels.clear();
    }

    private void clearLightData() {
        lightAppRequests.clear();

        LightNoticeManager.getInstance().clearNotices(mId);
    }

    /**
     * Uses the BeeWorks tab name and falls back to item_app when the name is empty or the lookup
     * yields null and raises NullPointerException.
     */
    private String getAppTitle() {
        try {
            String fragmentTitle = BeeworksManager.getInstance().getBeeWorksTab(mActivity, mId).name;

            return TextUtils.isEmpty(fragmentTitle) ? getStrings(R.string.item_app) : fragmentTitle;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return getStrings(R.string.item_app);
    }

    private void openAppStore() {
        // The store URL fills the configured template with the org code and the access token.
        // Without an organization, a one-button dialog asks the user to create one.
        if (!TextUtils.isEmpty(OrganizationSettingsHelper.getInstance().getCurrentOrgCode(mActivity))) {
            final String url = String.format(ApiConfigManager.getInstance().getAppStoreUrl(), OrganizationSettingsHelper.getInstance().getCurrentOrgCode(mActivity), AppSessionManager.getInstance().getAccessToken(mActivity));

            WebViewControlAction webViewControlAction = WebViewControlAction
                    .newAction()
                    .setUrl(url);

            startActivity(WebViewActivity.getIntent(mActivity, webViewControlAction));
        } else {
            final ConfirmDialog confirmDialog = new ConfirmDialog(mActivity);

            confirmDialog.setContent(getString(R.string.please_create_org))
                    .hideCancel()
                    .setConfirmText(getString(R.string.ok))
                    .setTitleText(getString(R.string.tip))
                    .setConfirmListener(view -> confirmDialog.dismiss())
                    .setCanceledOnTouchOutside(false);

            confirmDialog.show();
        }
    }


}
