/*
 * Lists bing messages under three tabs (all, new, starred) and lets the user narrow the all and
 * starred tabs by a send or receive filter kept separately for each tab. The starting tab comes
 * from the fragment arguments, and loadData asks BingManager for the list of the current tab and
 * filter. Its callback refills the one `bings` list that the adapter also holds. Tab clicks,
 * filter choices and an in-process refresh broadcast all run back through loadData. A scroll
 * listener asks BingService for further pages only on the all tab with no send/receive filter, and
 * stops once a page is judged the last.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.BingManager;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.recyclerview.BaseQuickAdapter;
import com.selnotro.atwork.component.recyclerview.listener.OnItemClickListener;
import com.selnotro.atwork.infrastructure.model.SourceType;
import com.selnotro.atwork.infrastructure.model.bing.BingSourceInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.bing.activity.NewBingActivity;
import com.selnotro.atwork.modules.bing.adapter.BingListAdapter;
import com.selnotro.atwork.modules.bing.component.SendOrReceiveFilterPopup;
import com.selnotro.atwork.modules.bing.util.BingMessageConverter;
import com.selnotro.atwork.modules.bing.model.BingFilter;
import com.selnotro.atwork.modules.bing.model.BingInfo;
import com.selnotro.atwork.modules.bing.model.BingTab;
import com.selnotro.atwork.modules.bing.service.BingService;
import com.selnotro.atwork.support.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BingListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeLayout;
    private View vMaskLayer;
    private ImageView ivBingStart;
    private ImageView ivBingSearch;
    private TextView tvSelectStar;
    private TextView tvSelectAll;
    private TextView tvSelectNewBing;
    private TextView tvFilter;
    private RelativeLayout rlFilter;
    private RecyclerView rvBingList;
    private BingListAdapter bingAdapter;
    /**
     * The same list instance is given to the adapter and is refilled in place on every load, so
     * click positions index straight into it.
     */
    private List<BingInfo> bings = new ArrayList<>();
    /**
     * Holds one filter per tab, but only for tabs already put here, so get can return null; the
     * new tab gets an entry only when it is the starting tab.
     */
    private HashMap<BingTab, BingFilter> filterModes = new HashMap<>();
    private BingTab currentTab = BingTab.ALL;
    private LoadingDialog loadingDialog;
    /**
     * Set to false once a load-more page is judged the last; nothing here sets it back to true, so
     * paging stays off for the rest of this fragment's life, across tab switches too.
     */
    private boolean hasMore = true;
    private ImageView backButton;
    private TextView mTvTitle;
    private View mVFakeStatusBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and removed in onDestroy, so it outlives any recreation
        // of the view in between.
        registerRefreshReceiver();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bing_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initListeners and initTitleBar dereference the view fields, so initViews must already
        // have assigned them by this point.
        initListeners();
        initTitleBar();
        initData();
        BingMessageConverter.initMaskLayer(getActivity(), vMaskLayer);
    }

    @Override
    protected View getContentView() {
        // The layout is inflated in onCreateView instead.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }

    @Override
    protected void initViews(View rootView) {
        swipeLayout = rootView.findViewById(R.id.swipeLayout);
        backButton = rootView.findViewById(R.id.title_bar_common_back);
        mTvTitle = rootView.findViewById(R.id.title_bar_common_title);
        mVFakeStatusBar = rootView.findViewById(R.id.v_fake_statusbar);
        ivBingStart = rootView.findViewById(R.id.iv_bing_start);
        ivBingSearch = rootView.findViewById(R.id.iv_bing_search);
        tvSelectAll = rootView.findViewById(R.id.tv_select_all);
        tvSelectNewBing = rootView.findViewById(R.id.tv_select_new_bing);
        tvSelectStar = rootView.findViewById(R.id.tv_select_star);
        rlFilter = rootView.findViewById(R.id.rl_filter);
        rvBingList = rootView.findViewById(R.id.rv_bing_list);
        tvFilter = rootView.findViewById(R.id.tv_filter);
        vMaskLayer = rootView.findViewById(R.id.v_mask_layer);
        loadingDialog = new LoadingDialog(getActivity());
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing bundle or a false flag keeps the default all tab; true opens on the new
            // tab.
            boolean hasUnread = bundle.getBoolean("DATA_BING_HAS_UNREAD");
            if (hasUnread) {
                currentTab = BingTab.NEW;
            }
        }

        filterModes.put(currentTab, BingFilter.ALL);

        initRecyclerView();
        // currentTab is already final here, so the query uses the right tab; the select call that
        // follows only restyles the tab bar and filter label.
        loadData(false);
        if (BingTab.NEW == currentTab) {
            selectNewTab();
        } else if (BingTab.STAR == currentTab) {
            selectStarTab();
        } else if (BingTab.ALL == currentTab) {
            selectAllTab();
        }
    }

    private void initRecyclerView() {
        bingAdapter = new BingListAdapter(getActivity(), bings);
        bingAdapter.setEnableLoadMore(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvBingList.setLayoutManager(linearLayoutManager);
        rvBingList.setAdapter(bingAdapter);
        rvBingList.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                BingInfo bingInfo = bings.get(position);
                Intent intent = BingDetailActivity.newIntent(getActivity(), bingInfo.mBingId);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the loading dialog only while BingManager reports nothing loaded yet; the callback
     * replaces the list contents, redraws, and for a filter change scrolls back to the first row.
     */
    private void loadData(boolean scrollToTop) {
        if (!BingManager.getInstance().isLoaded()) {
            loadingDialog.show();
        }

        BingManager.getInstance().queryBingList(getActivity(), currentTab, filterModes.get(currentTab), list -> {

            // Clearing and refilling, rather than assigning a new list, keeps the adapter and the
            // click handler pointing at the same instance.
            bings.clear();
            bings.addAll(list);
            bingAdapter.setBingList(bings);
            refreshAdapter();
            if (scrollToTop) {
                rvBingList.scrollToPosition(0);
            }

            loadingDialog.dismiss();
        });
    }

    private void refreshAdapter() {
        bingAdapter.notifyDataSetChanged();
    }

    private void initTitleBar() {
        mTvTitle.setText(R.string.message_bing);
        // Pull-to-refresh is switched off and onRefresh does nothing, so reloads come only from
        // clicks and broadcasts.
        swipeLayout.setEnabled(false);
        swipeLayout.setOnRefreshListener(this);
    }

    private void initListeners() {
        ivBingStart.setOnClickListener(view -> {
            Intent intent = NewBingActivity.newIntent(getActivity(), new BingSourceInfo(SourceType.USER), null);
            startActivity(intent);
        });

        ivBingSearch.setOnClickListener(view -> {
            // 搜索Bing
            BingSearchFragment bingSearchFragment = new BingSearchFragment();
            bingSearchFragment.show(getChildFragmentManager(), "bingSearch");
        });

        backButton.setOnClickListener(v -> onBackPressed());
        tvSelectAll.setOnClickListener(view -> {
            // The select call must run before loadData because loadData reads currentTab.
            selectAllTab();
            loadData(false);
        });
        tvSelectNewBing.setOnClickListener(view -> {
            selectNewTab();
            loadData(false);
        });
        tvSelectStar.setOnClickListener(view -> {
            selectStarTab();
            loadData(false);
        });

        rlFilter.setOnClickListener(view -> {
            SendOrReceiveFilterPopup popup = new SendOrReceiveFilterPopup(getActivity());
            popup.setFilterMode(filterModes.get(currentTab));
            popup.setPopItemOnClickListener((v, position) -> {
                // Popup rows map as 0 to all, 1 to send and 2 to receive; any other position falls
                // back to all.
                BingFilter targetFilter = BingFilter.ALL;
                if (position == 0) {
                    targetFilter = BingFilter.ALL;
                } else if (1 == position) {
                    targetFilter = BingFilter.SEND;
                } else if (2 == position) {
                    targetFilter = BingFilter.RECEIVE;
                }

                // Stored only for the current tab, so each tab keeps its own choice when the user
                // switches back.
                filterModes.put(currentTab, targetFilter);
                updateFilterText(targetFilter);
                loadData(true);
            });

            popup.showPopup(rlFilter);
        });

        rvBingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // A true result from cannotLoadMore means stop: no more data, a load already running,
                // or a tab or filter that does not page.
                if (cannotLoadMore()) {
                    return;
                }

                // Only downward scrolls (dy > 0) can trigger paging.
                if (dy <= 0) {
                    return;
                }

                final LinearLayoutManager layoutManager = (LinearLayoutManager) rvBingList.getLayoutManager();
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // With 20 items and the last visible position 18, 19 < 20 returns; at position 19
                // the list end is reached and a page is requested.
                if (lastVisibleItem + 1 < totalItemCount) {
                    return;

                } else {
                    // 满足加载更多的条件
                    if (bings.isEmpty()) {
                        // An empty list has no last item to take a cursor from.
                        return;
                    }
                    bingAdapter.loadMoreShow();

                    // The delivery time of the last listed bing is the cursor handed to the
                    // service.
                    final long deliveryTime = bings.get(bings.size() - 1).deliveryTime;
                    BingService.getInstance().loadMoreBings(deliveryTime, result -> {
                        // The footer is hidden before the success check so it clears on failure
                        // too; a failure leaves hasMore true, so a later scroll tries again.
                        bingAdapter.loadMoreHide();

                        if (!result.success) {
                            return;
                        }

                        if (isLastPage(deliveryTime, result)) {
                            LogUtil.e("bing", "load more bing   -> " + result.bingMessages.size());
                            hasMore = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * A page counts as the last when it is empty, or when it holds one message whose delivery time
     * equals the cursor. With cursor 1000, one message at 1000 is last, one at 900 is not, and two
     * messages never are.
     */
    private boolean isLastPage(long deliveryTime, BingService.BingPageResult result) {
        if (result.bingMessages.size() == 0) {
            return true;
        }

        if (1 == result.bingMessages.size()) {
            for (BingMessage bingMessage : result.bingMessages.values()) {
                if (deliveryTime == bingMessage.deliveryTime) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns false only when more data is expected, no load is running, the tab is all and its
     * filter is null or all; the new and starred tabs and the send/receive filters always return
     * true.
     */
    private boolean cannotLoadMore() {
        // 没有更多, 则不再加载
        if (!hasMore) {
            return true;
        }

        if (bingAdapter.isLoading()) {
            return true;
        }
        if (BingTab.ALL == currentTab) {
            BingFilter bingFilter = filterModes.get(currentTab);
            if (bingFilter == null || BingFilter.ALL == bingFilter) {
                return false;
            }
        }

        return true;
    }

    /**
     * Only restyles the bar and seeds a missing star filter as all; callers run loadData
     * themselves afterwards.
     */
    private void selectStarTab() {
        currentTab = BingTab.STAR;

        tvSelectAll.setBackgroundResource(0);
        tvSelectNewBing.setBackgroundResource(0);
        tvSelectStar.setBackgroundResource(R.drawable.shape_bing_list_select_bar_item_bg);

        tvSelectAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        tvSelectNewBing.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        tvSelectStar.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

        rlFilter.setVisibility(View.VISIBLE);

        BingFilter bingFilter = filterModes.get(BingTab.STAR);
        if (bingFilter == null) {
            bingFilter = BingFilter.ALL;
            filterModes.put(BingTab.STAR, bingFilter);
        }
        updateFilterText(bingFilter);
    }

    private void selectNewTab() {
        currentTab = BingTab.NEW;

        tvSelectAll.setBackgroundResource(0);
        tvSelectNewBing.setBackgroundResource(R.drawable.shape_bing_list_select_bar_item_bg);
        tvSelectStar.setBackgroundResource(0);

        tvSelectAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        tvSelectNewBing.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tvSelectStar.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));

        // The new tab hides the filter bar and never seeds filterModes, so loadData may pass a
        // null filter for it.
        rlFilter.setVisibility(View.GONE);
    }

    private void selectAllTab() {
        currentTab = BingTab.ALL;

        tvSelectAll.setBackgroundResource(R.drawable.shape_bing_list_select_bar_item_bg);
        tvSelectNewBing.setBackgroundResource(0);
        tvSelectStar.setBackgroundResource(0);

        tvSelectAll.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        tvSelectNewBing.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));
        tvSelectStar.setTextColor(ContextCompat.getColor(getActivity(), R.color.light_black));

        rlFilter.setVisibility(View.VISIBLE);

        BingFilter bingFilter = filterModes.get(BingTab.ALL);
        if (bingFilter == null) {
            bingFilter = BingFilter.ALL;
            filterModes.put(BingTab.ALL, bingFilter);
        }
        updateFilterText(bingFilter);
    }

    /**
     * Any filter outside the three known values leaves the label unchanged.
     */
    private void updateFilterText(BingFilter targetFilter) {
        if (BingFilter.ALL == targetFilter) {
            tvFilter.setText(R.string.all);
        } else if (BingFilter.SEND == targetFilter) {
            tvFilter.setText(R.string.from_sending);
        } else if (BingFilter.RECEIVE == targetFilter) {
            tvFilter.setText(R.string.from_receiving);
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Closes the host screen and returns false to the caller.
        finish();
        return false;
    }

    @Override
    public void onRefresh() {

    }

    private void registerRefreshReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_UI_ADAPTER");
        intentFilter.addAction("ACTION_REFRESH_UI_TOTALLY");

        // Uses the application context with LocalBroadcastManager, so only in-process broadcasts
        // carrying these two action strings arrive.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterRefreshReceiver() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(refreshReceiver);
    }
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The adapter action only redraws the current rows; the totally action queries the
            // list again for the current tab and filter without scrolling.
            if ("ACTION_REFRESH_UI_ADAPTER".equals(action)) {
                refreshAdapter();
            } else if ("ACTION_REFRESH_UI_TOTALLY".equals(action)) {
                loadData(false);
            }
        }
    };
}
