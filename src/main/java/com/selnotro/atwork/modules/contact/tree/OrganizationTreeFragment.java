/*
 * Shows one organization as an expandable tree of departments and employees, and lets the user
 * browse it, pick people for a host selection screen, or copy chosen colleagues into the phone's
 * contacts. Departments are fetched level by level into rootItems, and each refresh flattens every
 * expanded branch into employeeAdapter, applying selection marks along the way. Selections flow in
 * two ways: through the host UserSelectActivity, or, in sync mode, through selectionListeners,
 * which notify the SelectUserHead and this fragment. A contact sync runs on a worker thread and
 * reports back through SyncHandler, which updates a progress dialog and then shows a summary.
 * Lookups, menu options and employee lists arrive through asynchronous callbacks that end by
 * refreshing the list.
 */
package com.selnotro.atwork.modules.contact.tree;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.organization.OrganizationCallbacks;
import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.api.sdk.user.UserCallbacks;
import com.selnotro.atwork.appservice.EmployeeSearchManager;
import com.selnotro.atwork.appservice.OrganizationManager;
import com.selnotro.atwork.appservice.UserInfoManager;
import com.selnotro.atwork.appservice.UserProfileManager;
import com.selnotro.atwork.appservice.callback.DataCallback;
import com.selnotro.atwork.appservice.option.SearchOption;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.OptionsDialog;
import com.selnotro.atwork.component.dialog.MessageDialog;
import com.foreverht.threads.VisitExecutor;
import com.selnotro.atwork.infrastructure.manager.AccountManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;
import com.selnotro.atwork.infrastructure.permissions.PermissionCallback;
import com.selnotro.atwork.infrastructure.permissions.PermissionManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.support.ContactSyncer;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.TreeItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.modules.contact.adapter.EmployeeAdapter;
import com.selnotro.atwork.modules.contact.adapter.SearchAdapter;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.activity.SyncContactFailedActivity;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.component.SelectUserHead;
import com.selnotro.atwork.modules.group.listener.EmployeesTreeListener;
import com.selnotro.atwork.modules.group.listener.SelectionChangeListener;
import com.selnotro.atwork.modules.group.listener.UserSelectListener;
import com.selnotro.atwork.modules.search.component.SearchHeadView;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.SelectTipUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.background.BackgroundHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the adapter's tree listener, the head's selection-change listener and a selection
 * listener itself, so each change to a selection ends by rebuilding the flattened list.
 */
public class OrganizationTreeFragment extends BaseFragment implements EmployeesTreeListener, SelectionChangeListener, UserSelectListener {

    private static final String TAG = "ab";

    /**
     * Read from the arguments in onCreate and needed by initViews and every fetch, so a null
     * organization fails at the first access.
     */
    public Organization organization;
    /**
     * The top-level nodes from the last root fetch. Their children and employees hang off each
     * node and are only present once that branch has loaded.
     */
    public List<TreeItem> rootItems = new ArrayList<>();
    /**
     * Contacts that ContactSyncer refused during the last sync. The worker thread clears and fills
     * this list, and the handler passes it on to the failure screen.
     */
    private ArrayList<ShowListItem> failedItems = new ArrayList<>();

    /**
     * Upper bound on how many people can be picked for a sync. canSelectMore, canSelectAll and
     * exceedsMaxEmployees all test against it.
     */
    private static int maxSelectCount = 500;

    private ListView contactTreeView;
    private ListView searchResultView;

    private EmployeeAdapter employeeAdapter;

    private SearchAdapter searchAdapter;
    private UserSelectActivity.SelectMode selectMode = UserSelectActivity.SelectMode.NO_SELECT;
    private UserSelectActivity.SelectAction selectAction;

    private boolean isContactMode;
    private List<ShowListItem> selectContacts;

    /**
     * Caches each department's employee list after its first fetch, so later taps on the same node
     * toggle it without another network call.
     */
    private Map<EmployeesTreeResponseJson.OrgNode, List<Employee>> loadedEmployeesByNode = new HashMap<>();
    /**
     * Set when the progress dialog is dismissed and read by the sync thread before each contact,
     * so it stops at the next one.
     */
    private boolean syncCancelled;
    private SearchHeadView searchHead;
    /**
     * IDs the host says cannot be selected. addItemToAdapter draws them as selected so they show
     * as already taken.
     */
    private List<String> preselectedIds = new ArrayList<>();
    /**
     * Snapshot of the selected IDs taken at the start of each refresh and used to mark employee
     * rows.
     */
    private List<String> selectedIds = new ArrayList<>();
    /**
     * When true, the logged-in user is left out of tree rows and of department-wide selections.
     */
    private boolean suggestiveHideMe;

    private MessageDialog syncDialog;
    /**
     * Created together with the fragment; the handler holds it only weakly, so pending messages do
     * not keep it alive.
     */
    private SyncHandler handler = new SyncHandler(this);

    private SelectUserHead selectUserHead;

    private Button confirmButton;

    private LoadingDialog loadingDialog;

    private TextView mTvTitle;

    /**
     * Receives messages from the sync thread and applies them on the thread that created the
     * handler, since dialogs cannot be touched from the worker.
     */
    public static class SyncHandler extends Handler {

        private WeakReference<OrganizationTreeFragment> fragmentRef;

        public SyncHandler(OrganizationTreeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            // Returns silently once the fragment has been collected, dropping messages that arrive
            // late.
            OrganizationTreeFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                // Progress message: arg1 is the success count and arg2 the total selected. For
                // example, 3 of 12 gives 3 * 100 / 12 = 25 on the 0–100 bar.
                case 23:
                    fragment.syncDialog.setProgress(msg.arg1 * 100 / msg.arg2);
                    break;
                // Finish message: arg1 holds the successes and arg2 the failures.
                case 24:
                    // Deselection goes out through selectionListeners, which exitSyncMode clears,
                    // so it must come first for the head and tree to be cleared.
                    fragment.deselectAllSelected();
                    fragment.exitSyncMode();
                    fragment.syncDialog.dismiss();
                    MessageDialog dialog = new MessageDialog(fragment.mActivity, MessageDialog.DialogType.SIMPLE);
                    dialog.setMessage(fragment.getResources().getString(R.string.sync_finish, "" + msg.arg1, "" + msg.arg2))
                            .setPositiveText(fragment.getResources().getString(R.string.ok));
                    // With no failures there is nothing to inspect, so only the OK button is
                    // shown. Otherwise the second action opens the failure list.
                    if (msg.arg2 == 0) {
                        dialog.setSingleButton();
                    } else {
                        dialog.setNegativeText(fragment.getResources().getString(R.string.sync_check_fail_record))
                                .setOnActionListener(actionDialog -> fragment.startActivity(SyncContactFailedActivity.newIntent(fragment.mActivity, fragment.failedItems)));
                    }
                    dialog.show();
                    break;
            }
        }
    }

    /**
     * Empty outside sync mode. enterSyncMode adds the head and then this fragment, so dispatches
     * in normal browsing reach no one.
     */
    private List<UserSelectListener> selectionListeners = new ArrayList<>();
    /**
     * User IDs whose profiles were already requested while expanding branches. New IDs go in
     * front, and only unseen ones are fetched again.
     */
    private List<String> expandedIds = new ArrayList<>();
    private TextView contactTitle;
    private TextView searchMoreView;
    /**
     * 是否多选
     */
    private boolean syncMode = false;
    /**
     * Left null unless the arguments explicitly carry the key, so SearchOption gets an unset value
     * rather than false.
     */
    private Boolean filterSenior;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            organization = getArguments().getParcelable(EmployeeTreeActivity.EXTRA_ORGANIZATION);
            // getSerializable yields null when the key is absent; init turns a null mode into
            // NO_SELECT.
            selectMode = (UserSelectActivity.SelectMode) getArguments().getSerializable("DATA_SELECTED_MODE");
            selectAction = (UserSelectActivity.SelectAction) getArguments().getSerializable("DATA_SELECT_ACTION");
			suggestiveHideMe = getArguments().getBoolean("IS_SUGGESTIVE_HIDE_ME", false);
            isContactMode = getArguments().getBoolean("contact");
            // Contacts already chosen by the caller. addItemToAdapter marks matching employees as
            // selected, and onItemRemoved drops them again.
            selectContacts = getArguments().getParcelableArrayList("SELECT_CONTACTS_CALLBACK");
            if(getArguments().containsKey("IS_MANDATORY_FILTER_SENIOR")) {
                filterSenior = getArguments().getBoolean("IS_MANDATORY_FILTER_SENIOR", false);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_organization, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // init reads contactTreeView and the other views located in initViews, so those must
        // already be bound before it runs.
        super.onViewCreated(view, savedInstanceState);

        init();

        // In the selection modes the tree's own title bar is hidden and the adapter is attached
        // again after setContactMode, so the list rebuilds its rows with the new mode.
        if (UserSelectActivity.SelectMode.SELECT.equals(selectMode) || UserSelectActivity.SelectMode.SEND_MESSAGES.equals(selectMode)) {
            view.findViewById(R.id.title_bar_contact_tree_layout).setVisibility(View.GONE);
            contactTreeView.setAdapter(null);
            employeeAdapter.setContactMode(isContactMode);
            contactTreeView.setAdapter(employeeAdapter);
        }

        bindListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecked on each resume because the sync and exit options depend on account and
        // organization settings.
        updateSearchMoreVisibility();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected void initViews(View view) {

        contactTreeView = (ListView) view.findViewById(R.id.contact_tree_view);
        searchResultView = (ListView) view.findViewById(R.id.lw_contact_search);
        contactTitle = (TextView) view.findViewById(R.id.tv_contact_title);
        searchMoreView = (TextView) view.findViewById(R.id.title_bar_contact_tree_search_more);
        mTvTitle = (TextView) view.findViewById(R.id.title_bar_contact_tree_title);
        // Shows the organization name, which exitSyncMode also restores after sync mode changed
        // the title.
        mTvTitle.setText(organization.mName);

        selectUserHead = (SelectUserHead) view.findViewById(R.id.select_user_contact_head);
        selectUserHead.setSyncActionListener(this);

        confirmButton = (Button) view.findViewById(R.id.async_contact_to_mobile_ok);
        // The confirm button starts grey; updateConfirmButton switches it to black with a count
        // once anything is selected.
        confirmButton.setTextColor(this.getResources().getColor(R.color.title_bar_rightest_text_gray));

        // Built here but attached as a list header only in NO_SELECT mode, by init, and removed
        // and re-added when sync mode toggles.
        searchHead = new SearchHeadView(mActivity);
        searchHead.setHint(R.string.action_search);
        initSyncDialog();
    }

    public void updateSearchMoreVisibility() {
        loadOptionsAsync(new DataCallback<List<String>>() {

            @Override
            public void onResult(List<String> options) {
                // The "more" entry is hidden during sync mode, and also whenever buildMoreOptions
                // returns no options, for example for an owner when sync is not allowed.
                if(syncMode || CollectionUtil.isEmpty(options)) {
                    searchMoreView.setVisibility(View.GONE);
                } else {
                    searchMoreView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initSyncDialog() {
        // A non-cancelable progress dialog scaled to 100, matching the percentages that
        // SyncHandler computes.
        syncDialog = new MessageDialog(mActivity).setDialogType(MessageDialog.DialogType.PROGRESS).withoutCancel()
                .setTitle(getResources().getString(R.string.syncing_contact))
                .withProgress().setMaxProgress(100);
        // Any dismissal, including the one SyncHandler makes at the end, raises the cancel flag;
        // startSyncContacts resets it before each run.
        syncDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                syncCancelled = true;
            }
        });
    }

    private void bindListeners() {

        // Refuses to start with an empty selection, then asks for confirmation before the sync
        // thread is launched.
        confirmButton.setOnClickListener(v -> {
            if (CollectionUtil.isEmpty(selectUserHead.getSelectedContact())) {
                ToastUtil.showToast(getResources().getString(R.string.select_user_zero));
                return;
            }
            MessageDialog dialog = new MessageDialog(mActivity, MessageDialog.DialogType.SIMPLE);
            dialog.setMessageRes(R.string.ask_to_sync_contact_to_mobile)
                    .setOnActionListener(actionDialog -> startSyncContacts()).show();
        });

        // The options are rebuilt on every tap, so the menu reflects the current settings rather
        // than those at resume time.
        searchMoreView.setOnClickListener(v -> loadOptionsAsync(new DataCallback<List<String>>() {
            @Override
            public void onResult(List<String> options) {
                showMoreMenu(options);
            }
        }));

        // Selection modes: tapping an employee selects it for the host activity, and tapping a
        // department expands or collapses it.
        if (selectMode.equals(UserSelectActivity.SelectMode.SELECT) || selectMode.equals(UserSelectActivity.SelectMode.SEND_MESSAGES)) {

            // Returning false lets the list still handle the touch after the keyboard is hidden.
            contactTreeView.setOnTouchListener((v, event) -> {
                KeyboardUtil.hideKeyboard(mActivity);
                return false;
            });

            contactTreeView.setOnItemClickListener((parent, view, position, id) -> {
                TreeItem item = (TreeItem) parent.getItemAtPosition(position);
                if (item.getItemType() == TreeItem.ItemType.Employee) {
                    EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) item;

                    if (mActivity instanceof UserSelectActivity) {
                        UserSelectActivity userSelectActivity = (UserSelectActivity) mActivity;

                        // In contact mode one tap picks a single employee. The pick is handed over
                        // through the static SelectedContactHolder, and the activity closes with
                        // RESULT_OK.
                        if (isContactMode) {
                            item.select();

                            selectUserHead.onItemSelected(employee.toEmployee());

                            UserSelectActivity.SelectedContactHolder.setSelectedContacts(selectUserHead.getSelectedContact());

                            Intent requestData = new Intent();
                            mActivity.setResult(Activity.RESULT_OK, requestData);
                            mActivity.finish();

                        } else {
                            // The limit is checked only when adding; deselecting an already
                            // selected row is always allowed.
                            if (!item.selected && !userSelectActivity.canSelectMore()) {
                                SelectTipUtil.showSelectTip(userSelectActivity, selectAction);
                                return;
                            }
                            // In single-select mode with the one slot taken, a tap on another
                            // unselected row is ignored without a message.
                            if (!item.selected && userSelectActivity.isSingleSelectAndFull()) {
                                return;
                            }
                            // This applies to selecting, and to deselecting when the item is
                            // already selected. The employee carries the new select state, from
                            // which updateSelectedItem adds or removes it.
                            item.select();
                            userSelectActivity.updateSelectedItem(employee.toEmployee());
                            refresh();
                        }
                    }

                } else {
                    toggleExpand(item);
                }
            });
        } else if (selectMode.equals(UserSelectActivity.SelectMode.NO_SELECT)) {
            // Browsing mode: outside sync mode an employee tap opens the profile, and inside it
            // the tap toggles the employee for syncing.
            contactTreeView.setOnItemClickListener((parent, view, position, id) -> {
                TreeItem item = (TreeItem) parent.getItemAtPosition(position);
                if (item.getItemType() == TreeItem.ItemType.Employee) {
                    if (!syncMode) {
                        EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) item;
                        openPersonalInfo(employee);
                    } else {
                        // The 500 cap applies only to new additions; an already selected row can
                        // always be removed.
                        if (!item.selected && !canSelectMore()) {
                            ToastUtil.showToast(getResources().getString(R.string.sync_max_alert));
                            return;
                        }
                        EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) item;
                        item.select();
                        // The employee has already been toggled, so onItemSelectionChanged reads
                        // its new state to choose between add and remove.
                        onItemSelectionChanged(employee.toEmployee());
                        refresh();
                        updateConfirmButton();
                    }
                } else {
                    toggleExpand(item);
                }
            });
            // Focusing the search header opens a search dialog scoped to this organization instead
            // of searching inline.
            searchHead.getEditTextSearch().setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    return;
                }
                ContactSearchFragment contactSearchFragment = new ContactSearchFragment();
                if (!contactSearchFragment.isVisible()) {
                    Bundle data = new Bundle();
                    data.putString("data_org_code", organization.mOrgCode);
                    contactSearchFragment.setArguments(data);
                    contactSearchFragment.show(getFragmentManager(), "Contact_Search");
                    // Clearing focus lets a later tap focus the field again and reopen the dialog.
                    searchHead.clearFocus();
                }
            });

            // The head's search swaps the tree for a result list while it is active; onBackTapped
            // swaps them back.
            selectUserHead.setSelectUserSearchListener(new SelectUserHead.SearchListener() {
                @Override
                public void onSearchChanged(List<? extends ShowListItem> searchEmployees, List<String> userIds) {
                    // Results may arrive after the fragment is detached; its views must not be
                    // touched then.
                    if (!isAdded()) {
                        return;
                    }
                    contactTreeView.setVisibility(View.GONE);
                    searchResultView.setVisibility(View.VISIBLE);
                    // Results already in the head are marked selected so their rows appear
                    // checked. This compares every selected contact with every result.
                    for (ShowListItem selectedContact : selectUserHead.getSelectedContact()) {
                        for (ShowListItem item : searchEmployees) {
                            if (selectedContact.getId().equals(item.getId())) {
                                item.select(true);
                            }
                        }
                    }
                    searchAdapter.clear();
                    searchAdapter.addAll(searchEmployees);
                    // The rows are shown first, and the adapter is redrawn once the user infos for
                    // these IDs have loaded.
                    prefetchAvatars(userIds);
                }

                @Override
                public void onBackTapped() {
                    contactTreeView.setVisibility(View.VISIBLE);
                    searchResultView.setVisibility(View.GONE);
                }

                @Override
                public void onItemDeselected(ShowListItem employee) {
                    // getPosition returns -1 when the removed person is not among the current
                    // results, and nothing changes in that case.
                    int position = searchAdapter.getPosition(employee);
                    if (-1 != position) {
                        ((ShowListItem) searchAdapter.getItem(position)).select(false);
                        searchAdapter.notifyDataSetChanged();
                    }
                }
            });

            searchResultView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    KeyboardUtil.hideKeyboard(mActivity, selectUserHead.searchInput);
                    return false;
                }
            });
            // A result tap toggles that person, redraws only the tapped row, notifies the
            // listeners and clears the query.
            searchResultView.setOnItemClickListener((parent, view, position, id) -> {
                Employee employee = (Employee) parent.getItemAtPosition(position);
                if (!employee.mSelect && !canSelectMore()) {
                    ToastUtil.showToast(getResources().getString(R.string.sync_max_alert));
                    return;
                }
                employee.select();
                ((ContactListItemView) view).setData(employee);
                onItemSelectionChanged(employee);
                selectUserHead.searchInput.setText("");
            });

            // In sync mode back only leaves sync mode; otherwise it closes the activity with a
            // slide-out animation.
            getView().findViewById(R.id.title_bar_contact_tree_back).setOnClickListener((v) -> {
                if (syncMode) {
                    KeyboardUtil.hideKeyboard(mActivity);
                    exitSyncMode();
                } else {
                    mActivity.finish();
                    mActivity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                }
            });
        }
    }

    /**
     * Options are matched to actions by comparing their displayed text with the same string
     * resources used by buildMoreOptions.
     */
    private void showMoreMenu(List<String> data) {

        OptionsDialog optionsDialog = new OptionsDialog();
        optionsDialog.setOptions(data.toArray(new String[0]));
        optionsDialog.setOnOptionSelectedListener(new OptionsDialog.OnOptionSelectedListener() {
            @Override
            public void onOptionSelected(String option) {
                optionsDialog.dismiss();
                if (getResources().getString(R.string.sync_contact_to_mobile).equals(option)) {
                    // Write permission is requested first and read permission only after that is
                    // granted, so sync mode starts only when both are held.
                    PermissionManager.getInstance().requestPermissions(OrganizationTreeFragment.this, new String[]{Manifest.permission.WRITE_CONTACTS},
                            new PermissionCallback() {

                                @Override
                                public void onGranted() {
                                    PermissionManager.getInstance().requestPermissions(OrganizationTreeFragment.this, new String[]{Manifest.permission.READ_CONTACTS},
                                            new PermissionCallback() {
                                                @Override
                                                public void onGranted() {
                                                    enterSyncMode();
                                                }

                                                @Override
                                                public void onDenied(String permission) {
                                                    KeyboardUtil.showPermissionDeniedDialog(mActivity, permission);
                                                }
                                            }
                                    );
                                }

                                @Override
                                public void onDenied(String permission) {
                                    KeyboardUtil.showPermissionDeniedDialog(mActivity, permission);
                                }
                            }
                    );
                }
                if (getResources().getString(R.string.exit_organization).equals(option)) {
                    // The owner may not leave the organization and gets an explanation; anyone
                    // else is asked to confirm first.
                    boolean isOwner = AppSessionManager.getInstance().getLoginUserId(getActivity()).equals(organization.mOwner);
                    if (isOwner) {
                        new MessageDialog(getActivity(), MessageDialog.DialogType.SIMPLE)
                                .setMessageRes(R.string.admin_not_allow_exit_org)
                                .setSingleButton()
                                .show();
                    } else {
                        new MessageDialog(getActivity(), MessageDialog.DialogType.SIMPLE)
                                .setMessageRes(R.string.ask_exit_organization)
                                .setOnActionListener((dialog) -> OrganizationManager.getInstance().exitOrganization(mActivity, organization.mOrgCode, new OrganizationManager.ExitCallback() {

                                    @Override
                                    public void onSuccess() {
                                        // Once the server accepts the exit, the screen closes,
                                        // since the organization no longer applies to this user.
                                        finish();
                                    }

                                    @Override
                                    public void onFailure(int errorCode, String error) {
                                        ErrorHandler.handleError(errorCode, error);
                                    }
                                })).show();
                    }
                }
            }
        });
        optionsDialog.show(getChildFragmentManager(), "show_more_employee_tree");
    }

    /**
     * Redraws the search results after the users' infos have loaded, so rows can show the newly
     * available data.
     */
    public void prefetchAvatars(List<String> userIds) {
        UserInfoManager.getInstance().loadUserInfos(getActivity(), userIds,
                new DataCallback<List<User>>() {
                    @Override
                    public void onResult(List<User> users) {
                        searchAdapter.notifyDataSetChanged();
                    }
                });
    }

    @SuppressLint("StaticFieldLeak")
    private void loadOptionsAsync(DataCallback<List<String>> callback) {
        // buildMoreOptions runs on the shared VisitExecutor, and the result reaches the callback
        // through onPostExecute on the main thread.
        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                return doLoad(params);
            }

            protected List<String> doLoad(Void... params) {
                return buildMoreOptions();
            }

            @Override
            protected void onPostExecute(@Nullable List<String> results) {
                deliverResult(results);
            }

            protected void deliverResult(List<String> data) {
                callback.onResult(data);
            }
        }.executeOnExecutor(VisitExecutor.getExecutor());
    }

    @NonNull
    private List<String> buildMoreOptions() {
        // Exit is added first and may be removed again. For example, a non-owner who may exit and
        // can sync gets [exit, sync], and the owner gets only [sync].
        List<String> options = new ArrayList<>();
        options.add(getString(R.string.exit_organization));
        if (canSyncToMobile()) {
            options.add(getString(R.string.sync_contact_to_mobile));
        }
        String loginUserId = AppSessionManager.getInstance().getLoginUserId(getActivity());
        if (loginUserId.equals(organization.mOwner) ||
                !AccountManager.getInstance().isExitOrganizationAllowed()) {
            options.remove(getString(R.string.exit_organization));
        }
        return options;
    }

    private boolean canSyncToMobile() {
        // Sync is offered only when the account's contact sync mode equals 1.
        if(AccountManager.getInstance().getContactSyncMode() != 1) {
            return false;
        }

        boolean senior = false;
        boolean vpnEnabled = OrganizationSettingsManager.getInstance().isVpnEnabled(getActivity(), organization.mOrgCode);
        // Without VPN the check passes. With VPN only a senior employee qualifies, and a missing
        // employee record counts as not senior.
        if(vpnEnabled) {
            String loginUserId = AppSessionManager.getInstance().getLoginUserId(getActivity());
            Employee employee = EmployeeSearchManager.getInstance().getEmployee(getActivity(), loginUserId, organization.mOrgCode);
            senior = null != employee && employee.senior;
        } else {
            return true;
        }
        return senior;
    }

    private void updateConfirmButton() {
        // For example, 3 selected contacts give black text built from ok_with_num with "3", while
        // 0 restores the plain grey OK.
        int selectedNum = selectUserHead.getSelectedContact().size();
        if (selectedNum > 0) {
            confirmButton.setTextColor(this.getResources().getColor(R.color.common_item_black));
            confirmButton.setText(this.getResources().getString(R.string.ok_with_num, "" + selectedNum));
        } else {
            confirmButton.setTextColor(this.getResources().getColor(R.color.title_bar_rightest_text_gray));
            confirmButton.setText(this.getResources().getString(R.string.ok));
        }
    }

    private void startSyncContacts() {
        // Cleared before show() so a cancel left over from the previous run does not stop this
        // one.
        syncCancelled = false;
        syncDialog.show();
        syncDialog.setProgress(0);

        final ContactSyncer syncer = new ContactSyncer(mActivity.getContentResolver());

        Thread thread = new Thread(() -> {
            try {
                // Waits half a second before the first contact is written, with the progress
                // dialog already showing.
                Thread.sleep(500);
                int success = 0;
                failedItems.clear();
                // The head's live list is read from the worker thread while the loop runs.
                final List<ShowListItem> list = selectUserHead.getSelectedContact();
                for (ShowListItem item : list) {

                    // A dismissed dialog stops the loop with no finish message, so no summary
                    // appears after a cancel.
                    if (syncCancelled) {
                        return;
                    }
                    // Failures are recorded and skipped without a progress message; the bar counts
                    // only successes, so 2 failures out of 10 leave it at 80.
                    if (!syncer.syncContact(item)) {
                        failedItems.add(item);
                        continue;
                    }
                    success++;
                    Message msg = Message.obtain();
                    msg.what = 23;
                    msg.arg1 = success;
                    msg.arg2 = list.size();
                    handler.sendMessage(msg);
                }
                // Always sent after a full pass. For example, 8 successes and 2 failures yield
                // arg1 = 8 and arg2 = 2.
                Message msg = Message.obtain();
                msg.arg1 = success;
                msg.arg2 = failedItems.size();
                msg.what = 24;
                handler.sendMessage(msg);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        thread.start();
    }

    private void toggleExpand(final TreeItem item) {
        // Collapsing and re-expanding a loaded branch only changes flags and rebuilds the list;
        // the network is used only for a branch not yet loaded.
        if (item.expand) {
            item.expand = false;

            refresh();
        } else {
            if (item.loaded) {
                item.expand = true;

                refresh();
            } else {
                final String orgCode = organization.mOrgCode;
                final String parentId = item.id;
                final int level = item.level;
                loadingDialog.show();

                // Selectable is true in every mode except NO_SELECT, and filterSenior passes
                // through as is, including null.
                SearchOption searchOption = SearchOption.create().setSelectable(!(UserSelectActivity.SelectMode.NO_SELECT == selectMode))
                        .setFilterSenior(filterSenior);
                OrganizationManager.getInstance().fetchOrganizationTree(BaseApplication.appContext, orgCode, parentId, level, searchOption,
                        new OrganizationCallbacks.TreeCallback() {

                            @Override
                            public void onSuccess(List<EmployeesTreeResponseJson.OrgNode> nodes) {
                                // The first returned node stands for the tapped branch; its
                                // children and employees are attached to the existing item so the
                                // tree keeps one object per node.
                                EmployeesTreeResponseJson.OrgNode node = (EmployeesTreeResponseJson.OrgNode) item;
                                node.children = nodes.get(0).children;
                                for (EmployeesTreeResponseJson.OrgNode child : node.children) {
                                    // Children inherit the parent's mark, so opening an already
                                    // selected department shows its members selected as well.
                                    child.selected = item.selected;
                                }

                                node.employees = nodes.get(0).employees;
                                for (EmployeesTreeResponseJson.Employee employee : node.employees) {
                                    employee.selected = item.selected;
                                }

                                item.expand = true;
                                // Marked loaded only on success. A failed fetch leaves the branch
                                // collapsed and unloaded, so the next tap tries again.
                                item.loaded = true;
                                refresh();
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onFailure(int errorCode, String error) {
                                loadingDialog.dismiss();
                                // handleError returns false when it did not handle the error
                                // itself, and then a generic network toast is shown.
                                if (!ErrorHandler.handleError(errorCode, error)) {
                                    ToastUtil.showToast(R.string.network_not_good);
                                }
                            }
                        });
            }
        }
    }

    private void openPersonalInfo(EmployeesTreeResponseJson.Employee employee) {
        // Profiles open only while browsing; the selection modes never reach this.
        if (!UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            return;
        }
        UserProfileManager.getInstance().getUserInfo(mActivity, employee.userId, employee.domainId, new UserCallbacks.UserInfoCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                // The callback may arrive after the fragment has left its activity, and then no
                // screen is opened.
                if (getActivity() != null) {
                    startActivity(PersonalInfoActivity.newIntent(getActivity(), user));
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    private void init() {
        // A missing mode argument means plain browsing.
        if (selectMode == null) {
            selectMode = UserSelectActivity.SelectMode.NO_SELECT;
        }
        boolean selectable = false;
        if (UserSelectActivity.SelectMode.SELECT.equals(selectMode) || UserSelectActivity.SelectMode.SEND_MESSAGES.equals(selectMode)) {
            selectable = true;
            if (mActivity instanceof UserSelectActivity) {
                UserSelectActivity userSelectActivity = ((UserSelectActivity) mActivity);
                // In selection modes the host's disallowed IDs are copied so those employees
                // render as already selected.
                preselectedIds = userSelectActivity.getNotAllowedSelectedIds();
            }
        }
        if (UserSelectActivity.SelectMode.NO_SELECT.equals(selectMode)) {
            contactTreeView.addHeaderView(searchHead);
        }
        // The adapter gets this fragment as its tree listener, which is how department taps reach
        // onOrganizationClick.
        employeeAdapter = new EmployeeAdapter(mActivity, selectable, organization, this);
        employeeAdapter.setSuggestiveHideMe(suggestiveHideMe);
        searchAdapter = new SearchAdapter(mActivity, true);
        contactTreeView.setAdapter(employeeAdapter);
        searchResultView.setAdapter(searchAdapter);

        // Also creates loadingDialog, which toggleExpand and onOrganizationClick later show, so it
        // must run before any tap.
        loadRootOrganizations();
        // A background is applied unless the organization's default empty value is "none",
        // compared without regard to case.
        if (!"none".equalsIgnoreCase(OrganizationSettingsManager.getInstance().getDefaultEmptyValue(organization.mOrgCode))) {
            BackgroundHelper.applyBackground(mActivity, contactTreeView, organization.mOrgCode);
        }
    }

    public void loadRootOrganizations() {
        // A new dialog is made on each call and replaces the one the other loaders use.
        loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.show();

        String orgCode = organization.mOrgCode;
        // Parent "-1" at level 0 asks for the top of the tree.
        String parentId = "-1";
        int level = 0;
        SearchOption searchOption = SearchOption.create().setSelectable(!(UserSelectActivity.SelectMode.NO_SELECT == selectMode))
                .setFilterSenior(filterSenior);
        OrganizationManager.getInstance().fetchOrganizationTree(BaseApplication.appContext, orgCode, parentId, level, searchOption, new OrganizationCallbacks.TreeCallback() {

            @Override
            public void onSuccess(List<EmployeesTreeResponseJson.OrgNode> nodes) {
                // The old roots are discarded, so any branches expanded earlier must be opened
                // again.
                rootItems.clear();
                for (TreeItem item : nodes) {
                    rootItems.add(item);
                }
                refresh();
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int errorCode, String error) {
                loadingDialog.dismiss();
                if (!ErrorHandler.handleError(errorCode, error)) {
                    ToastUtil.showToast(R.string.network_not_good);
                }
            }
        });
    }

    public void clearEmployees() {
        employeeAdapter.clear();
    }

    /**
     * Writing the value back into the arguments means a recreated fragment reads the new
     * organization in onCreate.
     */
    public void setOrganization(Organization organization) {
        this.organization = organization;
        if (getArguments() != null) {
            getArguments().putParcelable(EmployeeTreeActivity.EXTRA_ORGANIZATION, this.organization);
        }
        // The adapter exists only after init, so a call made before the view is built updates just
        // the field.
        if (employeeAdapter != null) {
            employeeAdapter.setOrganization(this.organization);
        }
    }

    public void refresh() {
        // The selected IDs come from the host: UserSelectActivity keeps its own list, and
        // EmployeeTreeActivity relies on the head. Any other host keeps the previous snapshot.
        if (mActivity instanceof UserSelectActivity) {
            UserSelectActivity userSelectActivity = (UserSelectActivity) mActivity;
            selectedIds = userSelectActivity.getSelectedIds();
        } else if (mActivity instanceof EmployeeTreeActivity) {
            selectedIds = getSelectedContactIds();
        }

        if (employeeAdapter != null) {
            employeeAdapter.clear();
        }
        // Rebuilds the whole visible list depth-first from the roots, so each selection or
        // expansion change costs a full pass over the expanded tree.
        for (TreeItem item : rootItems) {
            item.top = true;
            addItemToAdapter(item, true);
        }
    }

    public List<String> getSelectedContactIds() {
        List<String> list = new ArrayList<>();
        for (ShowListItem item : selectUserHead.getSelectedContact()) {
            list.add(item.getId());
        }
        return list;
    }

    public void deselectAllSelected() {
        // A copy is dispatched: the head is a listener too and removes from its live list.
        List<ShowListItem> selected = new ArrayList<>(selectUserHead.getSelectedContact());
        // Only departments whose employees were fetched by a department tap lose their mark;
        // others stay as they are.
        for (EmployeesTreeResponseJson.OrgNode node : loadedEmployeesByNode.keySet()) {
            setChildrenSelected(node, false);
        }
        // Through the listeners this clears the head and the employee marks in the tree, and each
        // listener call also triggers a refresh.
        dispatchSelection(selected, false);
    }

    private void addItemToAdapter(TreeItem item, boolean top) {

        // An employee's mark is recomputed on every refresh from the preselected, selected and
        // caller-supplied IDs, so any flag set earlier is overwritten.
        if (item instanceof EmployeesTreeResponseJson.Employee) {
            EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) item;
            item.selected = preselectedIds.contains(employee.userId)
                    || selectedIds.contains(employee.userId);

            if (!CollectionUtil.isEmpty(selectContacts)) {

                for (ShowListItem user : selectContacts) {
                    if (user.getId().equals(employee.userId)) {
                        item.selected = true;
                        break;
                    }
                }
            }
            //隐藏自己
            if (!suggestiveHideMe) {
                employeeAdapter.add(item);
            } else {
                // Only the logged-in user's own row is skipped; the rest of the department is
                // still listed.
                if (!employee.userId.equals(AppSessionManager.getInstance().getLoginUserId(mActivity))) {
                    employeeAdapter.add(item);
                }
            }

        } else {
            // Department rows are always added, and their selected flag is left as the selection
            // code set it.
            employeeAdapter.add(item);
        }

        // Only expanded nodes contribute their children, so collapsed branches stay out of the
        // adapter while keeping their loaded data.
        if (item.expand) {
            List<String> expandingUserIds = new ArrayList<>();
            for (TreeItem treeItem : item.getChildren()) {
                // Roots get top = true from refresh, their direct children receive that same true
                // here, and the recursion passes false, so only the first two levels are top.
                treeItem.top = top;
                addItemToAdapter(treeItem, false);
                if (treeItem instanceof EmployeesTreeResponseJson.Employee) {
                    EmployeesTreeResponseJson.Employee employee = (EmployeesTreeResponseJson.Employee) treeItem;
                    if (!expandedIds.contains(employee.userId)) {
                        expandingUserIds.add(employee.userId);
                    }
                }
            }
            // Unseen IDs go in front and only they are requested; the adapter is redrawn once
            // those users' infos are in.
            expandedIds.addAll(0, expandingUserIds);
            UserInfoManager.getInstance().loadUserInfos(mActivity, expandingUserIds,
                    new DataCallback<List<User>>() {
                        @Override
                        public void onResult(List<User> users) {
                            if (employeeAdapter != null) {
                                employeeAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    @Override
    public void onItemSelected(ShowListItem item) {
        // Marks every matching employee in all loaded branches, since one person can appear under
        // several departments.
        for (TreeItem node : rootItems) {
            setSelectedForItem((EmployeesTreeResponseJson.OrgNode) node, item, true);
        }
        refresh();
    }

    @Override
    public void onItemRemoved(ShowListItem item) {
        // Dropping the person from the caller's list keeps addItemToAdapter from marking them
        // again on the next refresh.
        if (!CollectionUtil.isEmpty(selectContacts)) {
            selectContacts.remove(item);
        }
        for (TreeItem node : rootItems) {
            setSelectedForItem((EmployeesTreeResponseJson.OrgNode) node, item, false);
        }
        refresh();
    }

    @Override
    public void onItemsSelected(List<? extends ShowListItem> items) {
        for (TreeItem node : rootItems) {
            setSelectedInList((EmployeesTreeResponseJson.OrgNode) node, items, true);
        }
        refresh();
    }

    @Override
    public void onItemsRemoved(List<? extends ShowListItem> items) {
        for (TreeItem node : rootItems) {
            setSelectedInList((EmployeesTreeResponseJson.OrgNode) node, items, false);
        }
        refresh();
    }

    private void setSelectedInList(EmployeesTreeResponseJson.OrgNode node, List<? extends ShowListItem> items, boolean selected) {
        // The node's own employees are compared with every item, and each child subtree is then
        // walked once per item through setSelectedForItem.
        for (EmployeesTreeResponseJson.Employee employee : node.employees) {
            for (ShowListItem item : items) {
                if (employee.userId.equals(item.getId())) {
                    employee.selected = selected;
                }
            }
        }
        for (EmployeesTreeResponseJson.OrgNode child : node.children) {
            for (ShowListItem item : items) {
                setSelectedForItem(child, item, selected);
            }
        }
    }

    /**
     * Depth-first over every loaded department, touching only employees whose userId equals the
     * item's ID.
     */
    private void setSelectedForItem(EmployeesTreeResponseJson.OrgNode node, ShowListItem item, boolean selected) {
        for (EmployeesTreeResponseJson.Employee employee : node.employees) {
            if (item.getId().equals(employee.userId)) {
                employee.selected = selected;
            }
        }
        for (EmployeesTreeResponseJson.OrgNode child : node.children) {
            setSelectedForItem(child, item, selected);
        }
    }

    @Override
    public void onOrganizationClick(final EmployeesTreeResponseJson.OrgNode node) {

        // A cached list is applied again with the inverse of the node's current state, so a second
        // tap deselects what the first selected.
        if (loadedEmployeesByNode.containsKey(node)) {
            onEmployeesLoaded(node, loadedEmployeesByNode.get(node), !node.isSelected(BaseApplication.appContext, suggestiveHideMe));
        } else {
            if (mActivity != null) {
                loadingDialog.show();
            }

            // isSelected false means the node is currently unselected, so this tap
            // selects it. The size limits below are checked only when selecting, never when
            // deselecting.
            if (!node.isSelected(BaseApplication.appContext, suggestiveHideMe)) {
                if (mActivity instanceof UserSelectActivity && exceedsActionLimit(node)) {
                    SelectTipUtil.showSelectTip((UserSelectActivity) mActivity, selectAction);
                    loadingDialog.dismiss();
                    return;
                }

                // In sync mode a department larger than 500 people is refused before any fetch.
                if (mActivity instanceof EmployeeTreeActivity && syncMode && exceedsMaxEmployees(node)) {
                    ToastUtil.showToast(getResources().getString(R.string.sync_max_alert));
                    loadingDialog.dismiss();
                    return;
                }
            }

            // In single-select mode an unselected department is taken only if the slot is free and
            // it has at most one employee; for example, a department of 2 is ignored.
            if (mActivity instanceof UserSelectActivity && ((UserSelectActivity) mActivity).isSingleSelect()) {
                if (!node.isSelected(BaseApplication.appContext, suggestiveHideMe)) {
                    UserSelectActivity activity = (UserSelectActivity) mActivity;
                    if (activity.isSingleSelectAndFull() || 1 < node.allEmployeeCount) {
                        loadingDialog.dismiss();
                        return;
                    }
                }
            }

            SearchOption searchOption = SearchOption.create().setSelectable(!(UserSelectActivity.SelectMode.NO_SELECT == selectMode))
                    .setFilterSenior(filterSenior);
            OrganizationManager.getInstance().fetchEmployees(mActivity, organization.mOrgCode, node.id, searchOption, new OrganizationCallbacks.EmployeeCallback() {
                @Override
                public void onSuccess(List<Employee> employees) {
                    // Applied before caching; onEmployeesLoaded drops the current user from this
                    // same list, so the cached copy no longer holds them.
                    onEmployeesLoaded(node, employees, !node.isSelected(BaseApplication.appContext, suggestiveHideMe));
                    loadedEmployeesByNode.put(node, employees);
                    loadingDialog.dismiss();
                }

                @Override
                public void onFailure(int errorCode, String error) {
                    loadingDialog.dismiss();

                    if (!ErrorHandler.handleError(errorCode, error)) {
                        ToastUtil.showToast(R.string.network_not_good);
                    }
                }
            });


        }
    }

    /**
     * selected is the wanted new state. A host selection screen and sync mode each check the limit
     * before applying it, and in any other case nothing changes.
     */
    void onEmployeesLoaded(EmployeesTreeResponseJson.OrgNode node, List<Employee> employees, boolean selected) {
        removeCurrentUser(employees);
        if (mActivity instanceof UserSelectActivity) {
            UserSelectActivity userSelectActivity = (UserSelectActivity) mActivity;

            // Only adding is checked against the host's limit; removing a department is never
            // refused.
            if (selected && !userSelectActivity.canSelectAll(employees)) {
                SelectTipUtil.showSelectTip(userSelectActivity, selectAction);
                return;
            }
            // Department flags and the host's list change together; the host list gives each
            // employee's mark at the next refresh.
            setChildrenSelected(node, selected);
            userSelectActivity.updateSelectedItems(employees, selected);
        }
        if (mActivity instanceof EmployeeTreeActivity && syncMode) {
            if (selected && !canSelectAll(employees)) {
                ToastUtil.showToast(mActivity.getResources().getString(R.string.sync_max_alert));
                return;
            }
            setChildrenSelected(node, selected);
            // Goes through the listeners, so the head gets the employees first and the tree is
            // then refreshed by this fragment's own handler.
            dispatchSelection(employees, selected);
            updateConfirmButton();
        }

    }

    private void removeCurrentUser(List<Employee> employees) {
        // Only the first entry matching the current user is removed, and only when hiding self is
        // on.
        if (suggestiveHideMe) {
            Employee destEmployee = null;
            for (Employee employee : employees) {
                if (User.isCurrentUser(BaseApplication.appContext, employee.mUserId)) {
                    destEmployee = employee;
                    break;
                }
            }
            if (destEmployee != null) {
                employees.remove(destEmployee);
            }
        }
    }

    private boolean exceedsActionLimit(EmployeesTreeResponseJson.OrgNode node) {
        // DISCUSSION allows 500 and VOIP allows AppState.VOIP_MAX_COUNT; every other action keeps
        // -1, meaning no department-size limit. For example, a discussion with a department of 600
        // is refused.
        int limit = -1;
        if (UserSelectActivity.SelectAction.DISCUSSION.equals(selectAction)) {
            limit = 500;
        } else if (UserSelectActivity.SelectAction.VOIP.equals(selectAction)) {
            limit = AppState.VOIP_MAX_COUNT;
        }

        return -1 != limit && limit < node.allEmployeeCount;
    }

    private boolean exceedsMaxEmployees(EmployeesTreeResponseJson.OrgNode node) {
        // For example, a department of 501 exceeds the limit of 500, and one of exactly 500 does
        // not.
        return maxSelectCount < node.allEmployeeCount;
    }

    private void setChildrenSelected(EmployeesTreeResponseJson.OrgNode node, boolean selected) {
        // Marks the node and every loaded sub-department; employee flags are left to the selection
        // listeners and to refresh.
        node.selected = selected;
        for (EmployeesTreeResponseJson.OrgNode child : node.children) {
            setChildrenSelected(child, selected);
        }
    }

    public boolean canSelectMore() {
        int selectedNum = selectUserHead.getSelectedNum();
        // Room for one more: with 499 selected, 499 + 1 = 500 passes; with 500 it fails.
        return (selectedNum + 1) <= maxSelectCount;
    }

    public boolean canSelectAll(List<Employee> employees) {
        // Counts only people not already in the head. With 495 selected and 10 employees of whom 4
        // are already in, the sixth new one brings the total to 501 and the check fails.
        int selectedNum = 0;
        for (Employee employee : employees) {
            if (!selectUserHead.containsEmployee(employee)) {
                selectedNum++;
                if ((selectUserHead.getSelectedNum() + selectedNum) > maxSelectCount) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 进入多选模式
     */
    public void enterSyncMode() {
        // The head is added before this fragment so it updates its list before refresh reads
        // getSelectedContactIds from it.
        syncMode = true;
        employeeAdapter.setSelectedMode(true);
        contactTreeView.removeHeaderView(searchHead);
        mTvTitle.setText(this.getResources().getText(R.string.sync_contact_to_mobile));
        selectionListeners.add(selectUserHead);
        selectionListeners.add(this);
        selectUserHead.setVisibility(View.VISIBLE);
        contactTitle.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.VISIBLE);
        searchMoreView.setVisibility(View.GONE);

        updateConfirmButton();
        // The head's search covers this organization's code with the all-orgs scope.
        selectUserHead.setSearchModeAndOrgCodes(CollectionUtil.toList(organization.mOrgCode), SelectUserHead.SearchScope.allOrgs());

    }

    /**
     * 退出多选模式
     */
    public void exitSyncMode() {
        // Clearing the listeners ends dispatching, so tree taps outside sync mode no longer reach
        // the head.
        syncMode = false;
        employeeAdapter.setSelectedMode(false);
        mTvTitle.setText(organization.mName);
        contactTreeView.addHeaderView(searchHead);
        selectionListeners.clear();
        selectUserHead.setVisibility(View.GONE);
        contactTitle.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        // The "more" entry comes back only when the account's contact sync mode is 1; otherwise it
        // stays hidden.
        if(AccountManager.getInstance().getContactSyncMode() == 1) {
            searchMoreView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every listener gets the whole batch, adding or removing it as selected says; each receiver
     * refreshes on its own.
     */
    public void dispatchSelection(List<? extends ShowListItem> items, boolean selected) {
        for (UserSelectListener listener : selectionListeners) {
            if (selected) {
                listener.onItemsSelected(items);
            } else {
                listener.onItemsRemoved(items);
            }
        }
    }

    @Override
    public void onItemSelectionChanged(ShowListItem item) {
        for (UserSelectListener listener : selectionListeners) {
            // The item's own current state decides the call, so callers must toggle it before
            // calling.
            if (item.isSelect()) {
                listener.onItemSelected(item);
            } else {
                listener.onItemRemoved(item);
            }
        }
        // Runs after all listeners, so the count shown already includes this change.
        updateConfirmButton();
    }

    @Override
    protected boolean onBackPressed() {
        finish();
        return false;
    }
}
