/*
 * A search page with a text field, a welcome list of search-type tags and a tabbed pager that
 * holds one page of results per type. Each text change calls search(), which makes a new random
 * searchId, resets the per-type result flags and, for non-empty text, posts a SearchTask 800 ms
 * later. That task runs only if its id is still current. It then sends the keyword to a manager
 * for each requested type, and each callback checks the id again before it adds results and
 * updates the views. typeHasResults records which types have answered, so the no-result view
 * appears only once every type has reported empty.
 */
package com.selnotro.atwork.modules.search.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foreverht.db.service.repository.SessionDbService;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.EmployeeSearchManager;
import com.selnotro.atwork.appservice.UserInfoManager;
import com.selnotro.atwork.appservice.option.SearchOption;
import com.selnotro.atwork.manager.search.DiscussionSearchManager;
import com.selnotro.atwork.manager.search.UserSearchManager;
import com.selnotro.atwork.component.recyclerview.layoutManager.FlowLayoutManager;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.manager.AccountManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.modules.app.manager.AppSearchManager;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;
import com.selnotro.atwork.modules.chat.manager.ChatSearchManager;
import com.selnotro.atwork.modules.search.adapter.SearchResultPagerAdapter;
import com.selnotro.atwork.modules.search.adapter.SearchWelcomeAdapter;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SearchFragment extends BaseFragment {


    /**
     * Index of the last page selected in the pager, updated by onPageSelected; setupTabs selects
     * the tab at this index, which is 0 on first setup.
     */
    private int currentTab = 0;

    //搜索相关
    private Handler mHandler = new Handler();
    /**
     * Types requested through the arguments, in order; they set the welcome tags, the pager pages
     * and which branches SearchTask.run takes.
     */
    private SearchType[] searchTypes;
    /**
     * Id of the newest search; every result callback compares its own id with this one, so answers
     * to a search that has been replaced are ignored.
     */
    private String searchId;
    private boolean searching;//正在搜索
    /**
     * Three states per type: null means no answer yet for the current search, true means the type
     * answered with results and false means it answered empty.
     */
    private Map<SearchType, Boolean> typeHasResults = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_search_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupAdapters reads searchTypes, so loadArguments has to run before it.
        setListeners();
        loadArguments();
        setupAdapters();
    }

    /**
     * 设置适配器
     */
    private void setupAdapters() {
        // Shows the requested search types as tags in a flow layout on the welcome screen.
        tagAdapter = new SearchWelcomeAdapter(getActivity(), searchTypes);
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        flowLayoutManager.setAutoMeasureEnabled(true);
        welcomeList.setLayoutManager(flowLayoutManager);
        welcomeList.setAdapter(tagAdapter);

        pagerAdapter = new SearchResultPagerAdapter(getActivity());
        // Builds one result page per type, in the order of searchTypes.
        pagerAdapter.initCategories(searchTypes);
        // When the pager adapter fires its listener, the soft keyboard is hidden from the search
        // field.
        pagerAdapter.setListener(() -> KeyboardUtil.hideKeyboard(getActivity(), searchInput));
        resultPager.setAdapter(pagerAdapter);

        // setupWithViewPager makes one tab per pager page, so it has to come after setAdapter;
        // setupTabs then gives each of those tabs its custom view.
        tabLayout.setupWithViewPager(resultPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The first colour is for unselected tabs and the second for the selected tab; custom tab
        // views are recoloured by the tab listener in setListeners.
        tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.common_text_color_999), ContextCompat.getColor(getContext(), R.color.common_item_black));
        setupTabs();

    }

    private SearchWelcomeAdapter tagAdapter;
    private View backView;
    private EditText searchInput;
    private ImageView clearButton;
    private RecyclerView welcomeList;
    private RelativeLayout welcomeLayout;
    private TabLayout tabLayout;
    private ViewPager resultPager;
    private View noResultView;
    private View resultView;
    private SearchResultPagerAdapter pagerAdapter;

    @Override
    protected void initViews(View rootView) {
        backView = rootView.findViewById(R.id.title_bar_chat_search_back);
        searchInput = rootView.findViewById(R.id.title_bar_chat_search_key);
        clearButton = rootView.findViewById(R.id.title_bar_chat_search_cancel);
        welcomeList = rootView.findViewById(R.id.rv_welcome_list);
        welcomeLayout = rootView.findViewById(R.id.rl_search_welcome);
        tabLayout = rootView.findViewById(R.id.tabLayout_search);
        resultPager = rootView.findViewById(R.id.vp_search_result);
        noResultView = rootView.findViewById(R.id.ll_no_result);
        resultView = rootView.findViewById(R.id.rl_search_result);
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // Turns the serialized list into an array and seeds each type with null, meaning it
            // has not yet answered.
            List<SearchType> types = (List<SearchType>) args.getSerializable("ACTION_SEARCH_CONTENT");
            searchTypes = new SearchType[types.size()];
            searchTypes = types.toArray(searchTypes);
            for (SearchType type : searchTypes) typeHasResults.put(type, null);
        }
    }

    /**
     * 设置 tab 显示
     */
    private void setupTabs(){
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (null != tab) {
                // The custom view holds a tv_custom text that the tab-selection listener
                // recolours.
                View tabView = pagerAdapter.createTabView(getActivity(), i);
                tab.setCustomView(tabView);
                if (currentTab == i) {
                    tab.select();

                }
            }
        }
    }

    private void setListeners() {
        backView.setOnClickListener(v -> {
            onBackPressed();
        });

        // Only onPageSelected does anything here: it records the page so setupTabs can select it
        // again.
        resultPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Custom tab views don't take the colours set with setTabTextColors, so this listener
        // paints tv_custom black on select or reselect and grey on unselect, using the same two
        // colours.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView()!=null){
                    TextView titleView =  tab.getCustomView().findViewById(R.id.tv_custom);
                    titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_item_black));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView()!=null){
                    TextView titleView =  tab.getCustomView().findViewById(R.id.tv_custom);
                    titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_text_color_999));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView()!=null){
                    TextView titleView =  tab.getCustomView().findViewById(R.id.tv_custom);
                    titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_item_black));
                }
            }
        });

        // Runs on every change, including the programmatic clear in the clear button, so clearing
        // the field also starts search("") and brings back the welcome view.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable text) {
                // 搜索框中为空，清除按钮隐藏
                if (StringUtil.isEmpty(text.toString())) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
                search(text.toString());
            }
        });

        clearButton.setOnClickListener(v -> {
            // setText("") already fires the watcher, which calls search("") and showWelcome; the
            // showWelcome below runs a second time.
            searchInput.setText("");
            showWelcome();
        });

    }

    /**
     * 返回上一步
     */
    @Override
    protected boolean onBackPressed() {
        // Hides the keyboard before the page closes.
        KeyboardUtil.hideKeyboard(getActivity(), searchInput);
        finish();
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The search still waiting for the typing pause goes with the page.
        mHandler.removeCallbacks(searchTask);
    }

    /**
     * 搜索入口
     */
    private void search(String text) {
        searchId = UUID.randomUUID().toString(); // 每次搜索都生成唯一标识搜索Id，由此判断结果对应哪次搜索
        searching = true;
        clearResultStates(); // 清除之前的结果

        // Empty text schedules nothing, and because a new id was just assigned, any task still
        // pending returns at its id check.
        if (StringUtil.isEmpty(text)) {
            showWelcome();
        } else {
            // Debounce example: typing "a" posts a task with id1, then typing "b" within 800 ms
            // posts a task with id2 and sets searchId to id2; when the first task runs it sees id1
            // ≠ id2 and returns, so only "ab" is searched.
            searchTask = new SearchTask(searchId, text);
            mHandler.postDelayed(searchTask, 800);
        }
    }

    /**
     * 欢迎页展示Type
     */
    private void showWelcome() {
        // Drops pager results, shows only the welcome layout and goes back to the first page.
        pagerAdapter.clearResults();
        welcomeLayout.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        resultPager.setCurrentItem(0);
    }

    /**
     * 清除之前的搜索结果
     */
    private void clearResultStates() {
        // Putting every type back to null keeps the no-result view hidden until all types have
        // answered the new search.
        for(Map.Entry<SearchType,Boolean> item: typeHasResults.entrySet()) {
            item.setValue(null);
        }
    }

    /**
     * 全部 type 都无结果 => true
     * 存在尚未返回(null)或有结果(true)的 type 时 => false
     */
    private boolean allTypesEmpty() {
        // Example with types USER and APP: {false, null} gives false because APP is still pending,
        // and {false, false} gives true.
        for(Boolean value : typeHasResults.values()) {
            if (value == null || value == true) {
                return false;
            }
        }
        return true;
    }

    /**
     * 更新展示
     */
    private  <V> void updateResultVisibility(SearchType searchType, List<V> results) {
        // Cases: an empty list while all other types are also empty shows the no-result view; a
        // non-empty list shows the results; an empty list while another type is pending or has
        // results leaves the views unchanged.
        typeHasResults.put(searchType, !CollectionUtil.isEmpty(results));
        if (CollectionUtil.isEmpty(results) && allTypesEmpty()){
            noResultView.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
            welcomeLayout.setVisibility(View.GONE);
        }
        else if (!CollectionUtil.isEmpty(results)) {
            noResultView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            welcomeLayout.setVisibility(View.GONE);
        }
    }

    public boolean hasSearchType(SearchType searchType) {
        // Linear lookup over the requested types.
        return Arrays.asList(searchTypes).contains(searchType);
    }

    public void addResults(SearchType searchType, List<? extends ShowListItem> results) {
        pagerAdapter.addResults(searchType, results);
    }

    // 将用户添加到联系人一栏，跳过已存在的项
    public void addUserItems(List<ShowListItem> users) {
        // Compares each incoming item's getId with the items already on the user page and keeps
        // only ids not found there.
        List<ShowListItem> newList = new ArrayList<>();

        // 避免与已有搜索结果重复
        List<ShowListItem> list = pagerAdapter.getResults(SearchType.SEARCH_USER);
        boolean exist;
        for (ShowListItem item : users) {
            exist = false;
            for (ShowListItem old : list) {
                if (item.getId().equals(old.getId())) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                newList.add(item);
            }
        }
        // Appends to the list returned by getResults, then refreshes the pager so the merged users
        // are shown.
        list.addAll(newList);
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 加载用户信息
     */
    public void loadUsers(@Nullable List<String> userIds, List<User> users){
        //加载用户信息
        if (!CollectionUtil.isEmpty(users)) {
            // Loads info for the ids of users plus any extra userIds, then refreshes the pager;
            // nothing is loaded when users is empty, even if userIds is not.
            List<String> needLoadUserIds = new ArrayList<>();
            needLoadUserIds.addAll(User.toUserIdList(users));
            if (!CollectionUtil.isEmpty(userIds)) {
                needLoadUserIds.addAll(userIds);
            }
            UserInfoManager.getInstance().loadUserInfos(getActivity(), needLoadUserIds, userList -> {
                pagerAdapter.notifyDataSetChanged();
            });
        }
    }


    /**
     * The most recently posted task, replaced on each search; onDestroy removes only this one.
     */
    private SearchTask searchTask;

    public class SearchTask implements Runnable{
        private String keyword;
        /**
         * Hides the fragment's searchId; inside this class the bare name means the id captured
         * when the task was created.
         */
        private String searchId;

        public SearchTask(String searchId, String keyword) {
            this.searchId = searchId;
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // Stale check: a newer search has already started, so this task does nothing.
            if (!searchId.equals(SearchFragment.this.searchId)) {
                return;
            }

            // Clears old pages and passes the keyword to the adapter before any manager is called.
            pagerAdapter.clearResults();
            pagerAdapter.setKey(keyword);

            //搜索联系人
            if(hasSearchType(SearchType.SEARCH_USER)) {
                searchEmployees();
            }

            // 搜索讨论组
            if (hasSearchType(SearchType.SEARCH_DISCUSSION)) {
                // Each manager gets the task's id and returns it in the callback, which drops the
                // answer unless it matches the current id, then adds the list and updates the
                // views.
                DiscussionSearchManager.getInstance().search(searchId, keyword, (searchId1, list) -> {
                    if (searchId1.equals(SearchFragment.this.searchId)) {
                        addResults(SearchType.SEARCH_DISCUSSION, list);
                        updateResultVisibility(SearchType.SEARCH_DISCUSSION, list);
                    }
                });
            }

            // 搜索应用
            if(hasSearchType(SearchType.SEARCH_APP)) {
                AppSearchManager.getInstance().search(searchId, keyword, (searchId1, list) -> {
                    if (searchId1.equals(SearchFragment.this.searchId)) {
                        addResults(SearchType.SEARCH_APP, list);
                        updateResultVisibility(SearchType.SEARCH_APP, list);
                    }
                });
            }

            // 搜索消息
            if(hasSearchType(SearchType.SEARCH_MESSAGES)) {
                // Each stored session is searched on its own, and every session's callback adds
                // its items to the page as soon as it arrives.
                List<ChatSession> sessions = SessionDbService.getInstance().queryAllSessions();
                final List<SearchMessageItem> messageItems = new ArrayList<>();
                // 由于异步过程的限制，并不能得到整体结果的时候再一次性赋值
                for (ChatSession session :sessions){
                    // 查询聊天记录
                    ChatSearchManager.getInstance().search(AtworkApplication.appContext, searchId, keyword, session.identifier,
                            new ChatSearchManager.ChatSearchCallback() {
                                @Override
                                public void onSuccess(String searchId, List<ChatPostMessage> messages) {
                                    // Wraps each matching message with its session, search text
                                    // and deliveryId.
                                    final List<SearchMessageItem> items = new ArrayList<>();
                                    SearchMessageItem item;

                                    for(ChatPostMessage msg : messages) {
                                        item = new SearchMessageItem();
                                        item.chatSession = session;
                                        item.content = msg.getSearchContent();
                                        item.msgId = msg.deliveryId;
                                        items.add(item);
                                    }

                                    if (searchId.equals(SearchFragment.this.searchId)) {
                                        addResults(SearchType.SEARCH_MESSAGES, items);



                                        // messageItems collects hits from all sessions, so the
                                        // MESSAGES flag follows the running total. Example:
                                        // session A answers with 0 items, so the flag is false;
                                        // session B answers with 2, so it is true; a later empty
                                        // session still passes 2 items, so the flag stays true.
                                        messageItems.addAll(items);
                                        updateResultVisibility(SearchType.SEARCH_MESSAGES, messageItems);

                                        }
                                }
                            });

                }
                // With no stored chat no session answers, so the empty message result is reported
                // here.
                if (sessions.isEmpty()) {
                    updateResultVisibility(SearchType.SEARCH_MESSAGES, messageItems);
                }

            }


            // 搜索网络结果
            if (hasSearchType(SearchType.SEARCH_BING)) {
                // Collects every Bing answer for this search, so the visibility update always sees
                // the total so far.
                final List<ShowListItem> results = new ArrayList<>();
                BingSearchManager.getInstance().search(AtworkApplication.appContext, searchId, keyword,new BingSearchManager.BingSearchCallback() {
                    @Override
                    public void onSuccess(String searchId, List<ShowListItem> list) {
                        if (searchId.equals(SearchFragment.this.searchId)) {
                            addResults(SearchType.SEARCH_BING, list);
                            results.addAll(list);
                            updateResultVisibility(SearchType.SEARCH_BING, results);
                        }
                    }
                });
            }
        }

        //在线用户查询
        public void searchOnlineUsers(@Nullable List<String> userIds) {
            //如果当前的注册类型，不支持在线搜索
            if (!AccountManager.getInstance().isLogin()) {
                return;
            }

            // The callback compares against the fragment's current id, so a reply to an older
            // search is dropped.
            UserSearchManager.getInstance().search(searchId, keyword, 1, (searchId1, userList) -> {
                //在本地搜索结果基础上，加上本次在线搜索的结果
                if (!SearchFragment.this.searchId.equals(searchId1)) {
                    return;
                }

                final List<ShowListItem> users = new ArrayList<>();
                // Copies the User results into a ShowListItem list, the type addUserItems takes.
                users.addAll(userList);

                // Merges online users into the local results, skipping ids already there.
                addUserItems(users);
                // Visibility is based on the merged page, so local hits keep the USER flag true
                // even when the online search finds nothing.
                updateResultVisibility(SearchType.SEARCH_USER, pagerAdapter.getResults(SearchType.SEARCH_USER));
                // userIds is null after a normal local search and holds the local employee ids
                // after the database retry.
                loadUsers(userIds, userList);

            });
        }

        //本地通讯录搜索
        public void searchEmployees() {
            // Excludes the current user and limits the query to the organization code currently
            // selected.
            SearchOption searchOption = SearchOption.create().setIncludeSelf(false)
                    .setOrgCode(OrganizationSettingsHelper.getInstance().getCurrentOrgCode(AtworkApplication.appContext));

            EmployeeSearchManager.getInstance().queryEmployeeListAsync(AtworkApplication.appContext, searchId, keyword, searchOption, new EmployeeSearchManager.EmployeeSearchCallback() {
                @Override
                public void networkFail(int errorCode, String errorMsg) {
                    // When handleError returns false, the same keyword and id are searched again
                    // through the database query in retrySearch.
                    if (!ErrorHandler.handleError(errorCode, errorMsg)) {
                        retrySearch();
                    }
                }

                @Override
                public void onEmployeesLoaded(String searchId, List<Employee> employees) {
                    // Drops answers to a search that has since been replaced.
                    if (!SearchFragment.this.searchId.equals(searchId)) {
                        return;
                    }

                    final List<User> users = new ArrayList<>();
                    users.addAll(employees);

                    //本地搜索结果先展示
                    SearchFragment.this.addResults(SearchType.SEARCH_USER, users);
                    //如果注册类型，不支持在线搜索，更新UI
                    if (!AccountManager.getInstance().isLogin()) {
                        // With no login, only the local list sets the USER flag and the online
                        // step is skipped.
                        updateResultVisibility(SearchType.SEARCH_USER, users);
                        return;
                    }

                    // When logged in, the USER visibility update waits for the online callback,
                    // which uses the merged list.
                    searchOnlineUsers(null);
                }

                //重试搜索
                public void retrySearch() {
                        // Same flow as onEmployeesLoaded, except the local employee ids go to the
                        // online step so that loadUsers also loads their info.
                        EmployeeSearchManager.getInstance().queryEmployeesFromDbAsync(AtworkApplication.appContext, searchId,keyword, new EmployeeSearchManager.EmployeeSearchListener() {
                            @Override
                            public void onEmployeesByOrgLoaded(String searchId, List<Employee> employees) {
                                if (!SearchFragment.this.searchId.equals(searchId)) {
                                    return;
                                }

                                final List<User> users = new ArrayList<>();
                                users.addAll(employees);

                                //本地搜索结果先展示
                                SearchFragment.this.addResults(SearchType.SEARCH_USER, users);
                                //如果注册类型，不支持在线搜索，更新UI
                                if (!AccountManager.getInstance().isLogin()) {
                                    updateResultVisibility(SearchType.SEARCH_USER, users);
                                    return;
                                }

                                // Passes the ids of the employees found in the database, so the
                                // online step can load their user info along with the online
                                // results.
                                searchOnlineUsers(Employee.toUserIdList(employees));
                            }

                        });
                }
            });
        }
    }
}
