/*
 * Runs a full-screen search dialog that turns each edit of the search field into a delayed search
 * across the types registered through addSearchType. Every edit issues a new random id in
 * currentSearchId; the SearchTask posted 800 ms later and every manager callback compare their own
 * id against it, so work for outdated text is dropped. Results go into the SearchAdapter, and
 * resultStatus records per type whether the answer is pending (null), non-empty (true) or empty
 * (false), so the no-result view appears only once every tracked type has answered empty.
 * setSearchAction and addSearchType must be called before the view is created, because
 * onViewCreated reads both to set the hint and build the adapter.
 */
package com.selnotro.atwork.modules.search.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.foreverht.db.service.repository.SessionDbService;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.manager.search.DiscussionSearchManager;
import com.selnotro.atwork.manager.search.UserSearchManager;
import com.selnotro.atwork.component.BaseDialogFragment;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.manager.AccountManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.appservice.EmployeeSearchManager;
import com.selnotro.atwork.appservice.UserInfoManager;
import com.selnotro.atwork.appservice.option.SearchOption;
import com.selnotro.atwork.modules.app.manager.AppSearchManager;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;
import com.selnotro.atwork.modules.chat.manager.ChatSearchManager;
import com.selnotro.atwork.modules.search.adapter.SearchAdapter;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.theme.manager.SkinManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SearchDialogFragment extends BaseDialogFragment {

    /**
     * 搜索页用途.
     */
    public enum SearchAction implements Serializable{
        /**
         * 默认
         */
        DEFAULT,

        /**
         * 发起 voip 用.
         */
        VOIP
    };


    /**
     * Public, so types can be added directly, but only types added through addSearchType also get
     * a resultStatus entry and so count toward the no-result decision.
     */
    public List<SearchType> searchTypes = new ArrayList<>();

    /**
     * Holds only the most recently posted task, which is the one onDestroy removes; older tasks
     * still run but return at once because their id is stale.
     */
    private SearchTask searchTask;

    private Context mContext;
    /**
     * Replaced on every text change, including a change to empty text, so any in-flight task or
     * callback for earlier text sees a mismatch and does nothing.
     */
    private String currentSearchId;
    /**
     * Keys are the types given to addSearchType; null means the current search has not answered
     * for that type yet, and a duplicate add keeps one entry.
     */
    private Map<SearchType, Boolean> resultStatus = new HashMap<>();
    /**
     * A no-argument Handler uses the looper of the thread that constructs the fragment; search
     * tasks are posted to it.
     */
    private Handler mHandler = new Handler();

    private ListView listView;
    private TextView noResultText;//空cell
    private ImageView noResultImage;
    private ImageView cancelView;
    private EditText searchEditText;
    private View backView;
    private LinearLayout mLlRoot;
    private SearchAdapter searchAdapter;
    private SearchAction searchAction;
    /**
     * Set by each search so that the next touch on the list hides the keyboard once, then cleared.
     */
    private boolean needHideKeyboard;

    /**
     * Cleared by the toast-input broadcast to skip the keyboard for one onResume; onResume sets it
     * back to true.
     */
    private boolean showKeyboardOnResume = true;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a full-screen light theme with no title bar instead of the default floating dialog
        // look.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        mLlRoot = view.findViewById(R.id.ll_root);
        listView = view.findViewById(R.id.search_list_view);
        searchEditText = view.findViewById(R.id.title_bar_chat_search_key);
        backView = view.findViewById(R.id.title_bar_chat_search_back);
        noResultText = view.findViewById(R.id.tv_no_result);
        noResultImage = view.findViewById(R.id.img_no_result);
        cancelView = view.findViewById(R.id.title_bar_chat_search_cancel);

        listView.setDivider(null);

        // The skin is applied after all child views are looked up, on the whole inflated tree.
        SkinManager.getInstance().applySkin((ViewGroup) view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindListeners();

        // The window background is made translucent, so the root layout decides what shows behind
        // the results.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent_70);

        registerToastReceiver();

        // Must come before updateHint and the adapter construction, since both read searchAction.
        initSearchAction();

        updateHint();

        searchAdapter = new SearchAdapter(getActivity(), searchAction);
        listView.setAdapter(searchAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();

        //收到 toast 输入广播后, 本次不弹出键盘
        if (showKeyboardOnResume) {
            showKeyboard();
        }

        // Reset after the check so a single broadcast suppresses the keyboard for only one resume.
        showKeyboardOnResume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against calling into getActivity when the fragment is no longer attached.
        if (isAdded()) {
            KeyboardUtil.hideKeyboard(getActivity(), searchEditText);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterToastReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(searchTask);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Showing an already-added fragment again is skipped; an IllegalStateException from
            // the fragment transaction is printed and ignored instead of crashing.
            if (!isAdded()) {
                super.show(manager, tag);

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void initSearchAction() {
        Bundle bundle = getArguments();

        if (null != bundle) {
            // Same key as setSearchAction; a missing bundle or entry falls back to DEFAULT below.
            searchAction = (SearchAction) bundle.getSerializable("DATA_SEARCH_ACTION");
        }

        if (null == searchAction) {
            searchAction = SearchAction.DEFAULT;
        }
    }

    /**
     * Replaces the whole arguments bundle, so it has to run before onViewCreated to take effect.
     */
    public void setSearchAction(SearchAction searchAction) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("DATA_SEARCH_ACTION", searchAction);
        setArguments(bundle);
    }

    private void registerToastReceiver() {
        // Registered with the application context and removed again in onDestroyView, pairing with
        // this call made in onViewCreated.
        LocalBroadcastManager.getInstance(AtworkApplication.appContext)
                .registerReceiver(toastInputReceiver, new IntentFilter("action_handle_toast_input"));
    }

    private void unregisterToastReceiver() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(toastInputReceiver);
    }

    private BroadcastReceiver toastInputReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showKeyboardOnResume = false;
        }
    };

    private void bindListeners() {

        // Returning false leaves the touch to the list, so scrolling and item clicks keep working
        // while the keyboard is hidden.
        listView.setOnTouchListener((v, event) -> {
            if (needHideKeyboard) {
                KeyboardUtil.hideKeyboard(getActivity(), searchEditText);
                needHideKeyboard = false;
            }
            return false;
        });

        // Clearing the text also fires the text watcher, which runs performSearch with empty text
        // and resets the views.
        cancelView.setOnClickListener(v -> {
            searchEditText.setText("");
            searchAdapter.clearData();
        });


        backView.setOnClickListener(v -> hideAndDismiss());

        // A click that reaches the root layout outside the content dismisses only when the global
        // AppState flag allows it.
        mLlRoot.setOnClickListener(v -> {
            if (AppState.dismissSearchOnOutsideClick) {
                hideAndDismiss();
            }
        });

        searchEditText.setOnFocusChangeListener((v, hasFocus) -> {
            // The clear button is shown only while the field is focused and holds text.
            if (hasFocus && !StringUtil.isEmpty(searchEditText.getText().toString())) {
                cancelView.setVisibility(View.VISIBLE);
            } else {
                cancelView.setVisibility(View.GONE);
            }
        });

        searchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (!StringUtil.isEmpty(s.toString())) {
                    cancelView.setVisibility(View.VISIBLE);
                } else {
                    cancelView.setVisibility(View.GONE);
                }

                // Every edit, including one that empties the field, starts a new search id.
                performSearch(s.toString());
            }
        });

    }

    private void showKeyboard() {
        searchEditText.setFocusable(true);
        //延迟 100ms 再请求焦点并弹出键盘
        getActivity().getWindow().getDecorView().postDelayed(() -> {
            // The fragment may have been detached during the 100 ms delay.
            if (!isAdded()) {
                return;
            }
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager == null) {
                return;
            }
            searchEditText.requestFocus();
            // SHOW_FORCED opens the soft keyboard even when it would not open on its own.
            inputManager.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
        }, 100);
    }

    private void hideAndDismiss() {
        KeyboardUtil.hideKeyboard(getActivity(), searchEditText);
        dismiss();
    }


    private void performSearch(String text) {
        // A new id is taken before the empty check, so clearing the field also cancels any pending
        // search. Example: typing "a" then "b" within 800 ms posts two tasks; the "a" task runs
        // first, sees id mismatch and returns, and only the "ab" task searches.
        currentSearchId = UUID.randomUUID().toString();
        needHideKeyboard = true;
        // All types go back to pending, so answers from a previous search cannot decide the
        // no-result view.
        resetResultStatus();
        //输入为空
        if (StringUtil.isEmpty(text)) {

            searchAdapter.clearData();
            noResultText.setVisibility(View.GONE);
            noResultImage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            return;
        }

        searchTask = new SearchTask(currentSearchId, text);
        // Once a non-empty search is scheduled, the root background is switched from the
        // translucent window to white.
        mLlRoot.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
        mHandler.postDelayed(searchTask, 800);
    }

    public void addSearchType(SearchType searchType) {
        searchTypes.add(searchType);
        // Null marks the type as pending until its first answer.
        resultStatus.put(searchType, null);
    }

    private void updateHint() {
        // The VOIP hint wins over any hint derived from the search types.
        if(SearchAction.VOIP.equals(searchAction)) {
            searchEditText.setHint(R.string.voip_search_tip);
            return;
        }

        // A specific hint is set only when neither apps nor messages are searched; in other cases
        // the field keeps the hint from the layout.
        if (!searchTypes.contains(SearchType.SEARCH_APP) && !searchTypes.contains(SearchType.SEARCH_MESSAGES)) {
            if (searchTypes.contains(SearchType.SEARCH_USER) && searchTypes.contains(SearchType.SEARCH_DISCUSSION)) {
                searchEditText.setHint(R.string.search_contact_group);
            } else if (searchTypes.contains(SearchType.SEARCH_USER)) {
                searchEditText.setHint(R.string.search_contact);
            }
        }
    }

    private void resetResultStatus() {
        for (Map.Entry<SearchType, Boolean> item : resultStatus.entrySet()) {
            item.setValue(null);
        }
    }

    private boolean isAllResultsEmpty() {
        //仍有未返回或有结果的搜索类型时不算全部为空
        for (Boolean status : resultStatus.values()) {
            // A pending type counts as not empty, so one outstanding search keeps the no-result
            // view hidden.
            if (status == null || status) {
                return false;
            }
        }

        return true;
    }

    private <V> void updateResultVisibility(SearchType type, List<V> results) {
        // Records this type's outcome before checking the others, so the check below sees the
        // current answer.
        resultStatus.put(type, !CollectionUtil.isEmpty(results));

        // Example: with users and discussions registered, an empty discussion answer while users
        // are still null changes nothing; a later empty user answer shows the no-result view; any
        // non-empty answer shows the list. An empty answer while others are pending leaves
        // visibility as it was.
        if (CollectionUtil.isEmpty(results) && isAllResultsEmpty()) {
            noResultText.setVisibility(View.VISIBLE);
            noResultImage.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else if (!CollectionUtil.isEmpty(results)) {
            noResultText.setVisibility(View.GONE);
            noResultImage.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests user info for the found users plus any extra employee ids and refreshes the adapter
     * as each user loads; with no users found it returns early, so employee ids alone are never
     * loaded.
     */
    public void updateUserSearchResult(@Nullable List<String> employeeIds, List<User> results) {
        if (CollectionUtil.isEmpty(results)) {
            return;
        }

        List<String> buildUserIds = new ArrayList<>();
        buildUserIds.addAll(User.toUserIdList(results));

        if (!CollectionUtil.isEmpty(employeeIds)) {
            buildUserIds.addAll(employeeIds);
        }

        UserInfoManager.getInstance().loadUserInfos(getActivity(), buildUserIds, user -> searchAdapter.notifyDataSetChanged());


    }


    /**
     * Captures the id and keyword at scheduling time, so each callback can be matched against
     * currentSearchId when it arrives.
     */
    public class SearchTask implements Runnable {

        private String searchId;
        private String keyword;

        public SearchTask(String searchId, String keyword) {
            this.searchId = searchId;
            this.keyword = keyword;
        }


        @Override
        public void run() {
            // A newer edit has replaced this search; the adapter is left untouched.
            if (!searchId.equals(currentSearchId)) {
                return;
            }


            //清除旧搜索结果
            searchAdapter.clearData();
            searchAdapter.setKey(keyword);

            if (searchTypes.contains(SearchType.SEARCH_USER)) {
                // The user type starts with the employee search, which in turn starts the user
                // search once employees arrive.
                searchEmployees();
            }

            if (searchTypes.contains(SearchType.SEARCH_DISCUSSION)) {
                DiscussionSearchManager.getInstance().search(searchId, keyword, (searchId, discussions) -> {
                    if (searchId.equals(currentSearchId)) {
                        searchAdapter.addDiscussions(discussions);
                        updateResultVisibility(SearchType.SEARCH_DISCUSSION, discussions);
                    }
                });
            }

            if (searchTypes.contains(SearchType.SEARCH_APP)) {
                AppSearchManager.getInstance().search(searchId, keyword, (searchId, listItems) -> {
                    if (searchId.equals(currentSearchId)) {
                        searchAdapter.addApps(listItems);
                        updateResultVisibility(SearchType.SEARCH_APP, listItems);
                    }
                });
            }


            if (searchTypes.contains(SearchType.SEARCH_MESSAGES)) {
                // One search is started per stored session; each callback adds its own hits and
                // reports the running total in result, so the status reflects all sessions
                // answered so far.
                List<ChatSession> chatSessionList = SessionDbService.getInstance().queryAllSessions();
                final List<ShowListItem> result = new ArrayList<>();
                for (final ChatSession chatSession : chatSessionList) {
                    ChatSearchManager.getInstance().search(mContext, searchId, keyword,  chatSession.identifier, (searchId, searchResults) -> {
                        List<ShowListItem> list = new ArrayList<>();
                        for (ChatPostMessage message : searchResults) {
                            SearchMessageItem item = new SearchMessageItem();
                            // Each item keeps the session it came from along with the message text
                            // and delivery id.
                            item.chatSession = chatSession;
                            item.content = message.getSearchContent();
                            item.msgId = message.deliveryId;
                            list.add(item);
                        }
                        if (searchId.equals(currentSearchId)) {
                            searchAdapter.addMessages(list);
                            result.addAll(list);
                            updateResultVisibility(SearchType.SEARCH_MESSAGES, result);
                        }
                    });
                }
                // With no stored chat no session answers, so the empty message result is reported
                // here.
                if (chatSessionList.isEmpty()) {
                    updateResultVisibility(SearchType.SEARCH_MESSAGES, result);
                }
            }

            if (searchTypes.contains(SearchType.SEARCH_BING)) {
                // Accumulates across callbacks, so each visibility update uses every Bing item
                // received for this search.
                List<Object> result = new ArrayList<>();
                BingSearchManager.getInstance().search(mContext, searchId, keyword, (searchId1, list) -> {
                    if (searchId1.equals(currentSearchId)) {
                        searchAdapter.addBingResults(list);
                        result.addAll(list);
                        updateResultVisibility(SearchType.SEARCH_BING, result);
                    }
                });
            }


        }

        /**
         * Without a login this returns without searching, so SEARCH_USER stays pending and the
         * no-result view cannot appear for that search.
         */
        public void searchUsers(@Nullable List<String> employeeIds) {

            if (!AccountManager.getInstance().isLogin()) {
                return;
            }


            UserSearchManager.getInstance().search(searchId, keyword, 1, (resultSearchId, results) -> {
                // Like the other callbacks, a result from an older search is dropped.
                if (!currentSearchId.equals(resultSearchId)) {
                    return;
                }

                List<ShowListItem> allUsers = new ArrayList<>();

                allUsers.addAll(results);
                searchAdapter.addUsers(allUsers, searchAction);
                // The outcome is judged from the adapter's userItems list, not from this
                // callback's results.
                updateResultVisibility(SearchType.SEARCH_USER, searchAdapter.userItems);
                // Employee ids are passed on only from the database fallback; the online path
                // passes null.
                updateUserSearchResult(employeeIds, results);
            });


        }

        /**
         * Queries employees online first; on a network failure that ErrorHandler does not handle,
         * it queries the local database instead. Both paths add employees to the adapter and then
         * run searchUsers for the same id and keyword.
         */
        public void searchEmployees() {
            SearchOption searchOption = SearchOption.create().setSelectable(false);
            EmployeeSearchManager.getInstance().queryEmployeeListAsync(AtworkApplication.appContext, searchId, keyword, searchOption, new EmployeeSearchManager.EmployeeSearchCallback() {
                @Override
                public void networkFail(int errorCode, String errorMsg) {
                    // The local employee search runs only when ErrorHandler did not handle the
                    // error itself.
                    if (!ErrorHandler.handleError(errorCode, errorMsg)) {
                        searchEmployeesFallback();
                    }
                }

                @Override
                public void onEmployeesLoaded(String searchId, List<Employee> list) {
                    // Drops employee answers that belong to an older search id.
                    if (!currentSearchId.equals(searchId)) {
                        return;
                    }

                    List<ShowListItem> allUsers = new ArrayList<>();

                    allUsers.addAll(list);
                    searchAdapter.addEmployees(allUsers, searchAction);


                    // No employee ids are passed here, so user info is loaded only for the users
                    // found.
                    searchUsers(null);
                }

                public void searchEmployeesFallback() {
                    EmployeeSearchManager.getInstance().queryEmployeesFromDbAsync(AtworkApplication.appContext, searchId, keyword, new EmployeeSearchManager.EmployeeSearchListener() {
                        @Override
                        public void onEmployeesByOrgLoaded(String searchId, List<Employee> results) {
                            // Same stale-id check as the online path.
                            if (!currentSearchId.equals(searchId)) {
                                return;
                            }

                            List<ShowListItem> allUsers = new ArrayList<>();

                            allUsers.addAll(results);
                            searchAdapter.addEmployees(allUsers, searchAction);


                            // The ids of the locally found employees are passed along so their
                            // user info is loaded together with the found users.
                            searchUsers(Employee.toUserIdList(results));
                        }
                    });
                }
            });
        }

    }



}
