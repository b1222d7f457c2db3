/*
 * Backs a list whose rows are either a group title or a group's apps, taken from the groups given
 * to refreshData. Each app cell shows its name, its notice count from LightNoticeManager and, in
 * remove mode, a remove button. openApp chooses how an app starts by its kind. Local apps go to
 * one listener, and remove and edit requests go to the other; both listeners must be set before
 * any cell is tapped.
 */
package com.selnotro.atwork.modules.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.AppHistory;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.AppBundles;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.modules.app.activity.WebViewActivity;
import com.selnotro.atwork.modules.app.listener.OnAppItemListener;
import com.selnotro.atwork.modules.app.model.AppGroupItem;
import com.selnotro.atwork.modules.app.model.WebViewControlAction;
import com.selnotro.atwork.modules.behaviorlog.BehaviorLogManager;
import com.selnotro.atwork.modules.main.notice.LightNoticeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app list's rows: each group's title, then its apps. A tap opens an app (and records the
 * visit); a long press turns the remove mode on, in which each app offers its remove button.
 */
public class AppListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Each entry is one row: a title (type 0) or a group's apps.
     */
    private List<AppGroupItem> mGroups = new ArrayList<>();
    /**
     * setRemoveMode does not redraw; rows show the new mode only when getView runs again.
     */
    private boolean mRemoveMode;
    private OnAppItemListener mRemoveListener;
    private OnAppItemListener mMailClickListener;

    public AppListAdapter(Context context) {
        mContext = context;
    }

    public void setAppRemoveListener(OnAppItemListener listener) {
        mRemoveListener = listener;
    }

    /**
     * Told when a local app (such as the mail) is tapped; it opens that app.
     */
    public void setMailClickListener(OnAppItemListener listener) {
        mMailClickListener = listener;
    }

    public void refreshData(List<AppGroupItem> groups) {
        mGroups = new ArrayList<>(groups);
        notifyDataSetChanged();
    }

    public void setRemoveMode(boolean removeMode) {
        mRemoveMode = removeMode;
    }

    @Override
    public int getCount() {
        return mGroups.size();
    }

    @Override
    public AppGroupItem getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Each item's type must be 0 or 1, so recycled views match their row kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppGroupItem group = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (0 == group.type) {
            View view = null != convertView ? convertView : inflater.inflate(R.layout.item_app_group_title, parent, false);
            ((TextView) view.findViewById(R.id.tv_app_group_title)).setText(group.title);
            return view;
        }
        View view = null != convertView ? convertView : inflater.inflate(R.layout.item_app_group, parent, false);
        LinearLayout appsLayout = view.findViewById(R.id.ll_app_group);
        // A recycled row still holds the cells of the group it showed before, so it is emptied
        // first.
        appsLayout.removeAllViews();
        for (App app : group.apps) {
            View item = inflater.inflate(R.layout.item_app, appsLayout, false);
            ((TextView) item.findViewById(R.id.tv_app_name)).setText(app.mName);
            int notices = LightNoticeManager.getInstance().getNoticeCount(app.mAppId);
            TextView noticeView = item.findViewById(R.id.tv_app_notice);
            noticeView.setVisibility(0 < notices ? View.VISIBLE : View.GONE);
            noticeView.setText(String.valueOf(notices));
            View removeView = item.findViewById(R.id.iv_app_remove);
            removeView.setVisibility(mRemoveMode ? View.VISIBLE : View.GONE);
            removeView.setOnClickListener(v -> mRemoveListener.removeApp(group, app));
            item.setOnClickListener(v -> {
                // In remove mode a tap does nothing; only the remove button acts.
                if (!mRemoveMode) {
                    openApp(app);
                }
            });
            item.setOnLongClickListener(v -> {
                mRemoveListener.setEditMode(true);
                // Returning true consumes the press, so no click follows.
                return true;
            });
            appsLayout.addView(item);
        }
        return view;
    }

    private void openApp(App app) {
        // Local apps are handed to the mail click listener and are never recorded as visits.
        if (app instanceof LocalApp) {
            mMailClickListener.onLocalAppClick((LocalApp) app);
            return;
        }
        Intent intent = null;
        if (app instanceof NativeApp) {
            // Native apps start through their package's launch intent, which is null when that
            // package is not installed.
            intent = mContext.getPackageManager().getLaunchIntentForPackage(((NativeApp) app).mPackageName);
        } else if (null != app.mBundles && !app.mBundles.isEmpty()) {
            // Only the first bundle's access URL is used, and it opens in WebViewActivity.
            AppBundles bundle = app.mBundles.get(0);
            if (null != bundle && null != bundle.accessUrl) {
                intent = WebViewActivity.getIntent(mContext, WebViewControlAction.newAction().setUrl(bundle.accessUrl));
            }
        }
        // With no intent, for example an app without bundles, a bundle without a URL, or an
        // uninstalled package, nothing is logged or started.
        if (null == intent) {
            return;
        }
        // The visit is logged and added to history only when an intent was found.
        BehaviorLogManager.getInstance().logAppVisit(app);
        AppHistory.getInstance().visit(app);
        mContext.startActivity(intent);
    }
}
