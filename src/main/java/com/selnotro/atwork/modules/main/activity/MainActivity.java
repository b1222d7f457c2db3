/*
 * Builds the home screen. It first checks that someone is signed in. It wires buttons for
 * settings, the full search, the contact and call searches and the pay password, and adds the apps
 * fragment once. On every resume it rebuilds the session list and the organization rows from local
 * data. The gesture unlock page is started at most once while AppRuntimeFlags.sGestureLockShowing
 * stays set. A RESULT_OK from settings closes the home page.
 */
package com.selnotro.atwork.modules.main.activity;

import java.util.List;
import java.util.Collections;
import java.util.ArrayList;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.chat.component.SessionItemView;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.foreverht.db.service.repository.SessionDbService;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ArrayAdapter;
import android.view.ViewGroup;
import android.view.View;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selnotro.atwork.R;
import com.selnotro.atwork.appservice.DomainManager;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.component.ContactHeadView;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.search.activity.NewSearchActivity;
import com.selnotro.atwork.modules.search.dialog.SearchDialogFragment;
import com.selnotro.atwork.modules.search.model.SearchType;
import com.selnotro.atwork.modules.wallet.activity.PayPasswordManagerActivity;
import com.selnotro.atwork.modules.wallet.activity.WalletBindMobileActivity;
import com.selnotro.atwork.modules.wallet.manager.WalletRequests;
import com.selnotro.atwork.infrastructure.model.wallet.WalletInfo;
import com.selnotro.atwork.api.sdk.ApiCallback2;
import com.selnotro.atwork.utils.ErrorHandler;
import android.text.TextUtils;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.utils.AppRuntimeFlags;
import com.selnotro.atwork.modules.app.fragment.AppFragment;
import com.selnotro.atwork.modules.gesturecode.activity.GestureCodeLockActivity;
import com.selnotro.atwork.modules.login.activity.LoginWithAccountActivity;
import com.selnotro.atwork.modules.setting.activity.SettingActivity;
import com.selnotro.atwork.support.BaseFragment2;

/**
 * The launcher: the home frame that hosts the home page. With nobody signed in it opens the
 * sign-in page instead; with the gesture lock on, the unlock page comes first.
 */
public class MainActivity extends FragmentActivity {

    private AppFragment mAppFragment;

    /**
     * @param clearTop closes the pages above an existing home page
     */
    public static Intent newIntent(Context context, boolean clearTop) {
        Intent intent = new Intent(context, MainActivity.class);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    /**
     * Forgets the home page's state so that the next start builds it anew. The home frame holds
     * no state of its own yet.
     */
    public static void resetState() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session the sign-in page opens. The return skips building views and fragments
        // on an activity that is already finishing.
        if (!AppSessionManager.getInstance().isLogin(this)) {
            startActivity(LoginWithAccountActivity.newIntent(this));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        // Request code 0. onActivityResult ignores the code and checks only the result code.
        findViewById(R.id.main_setting).setOnClickListener(v -> startActivityForResult(SettingActivity.newIntent(this), 0));
        findViewById(R.id.main_search).setOnClickListener(v -> startActivity(NewSearchActivity.newIntent(this, SearchType.SEARCH_USER,
                SearchType.SEARCH_DISCUSSION, SearchType.SEARCH_APP, SearchType.SEARCH_MESSAGES, SearchType.SEARCH_BING)));
        findViewById(R.id.main_contact_search).setOnClickListener(v -> showSearchDialog(SearchDialogFragment.SearchAction.DEFAULT,
                SearchType.SEARCH_USER, SearchType.SEARCH_DISCUSSION));
        findViewById(R.id.main_call).setOnClickListener(v -> showSearchDialog(SearchDialogFragment.SearchAction.VOIP, SearchType.SEARCH_USER));
        findViewById(R.id.main_pay_password).setOnClickListener(v -> openPayPassword());
        // The apps tab, for the current org.
        mAppFragment = (AppFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
        if (null == mAppFragment) {
            mAppFragment = new AppFragment();
            Bundle args = new Bundle();
            args.putString("KEY_CHECK_ORG_ID", "");
            args.putString(BaseFragment2.KEY_TAB_ID, "app");
            mAppFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, mAppFragment).commit();
        }
        // The flag is set before the lock page starts, so another home page created meanwhile does
        // not open a second one. This class only sets the flag and never clears it.
        if (OrganizationSettingsHelper.getInstance().isGestureCodeEnabled(this) && !AppRuntimeFlags.sGestureLockShowing) {
            AppRuntimeFlags.sGestureLockShowing = true;
            startActivity(GestureCodeLockActivity.newIntent(this).putExtra("action_close_switch", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are rebuilt on each resume, so they match the stores as they stand after the
        // user returns from another page.
        showSessions();
        showOrganizations();
        // The apps tab is shown whenever the home is (not when it closed at once for the sign-in).
        if (null != mAppFragment) {
            mAppFragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings answer RESULT_OK when the user signed out: the home page closes too.
        if (RESULT_OK == resultCode) {
            finish();
        }
    }

    /**
     * The pay password page; a wallet with no bound mobile yet first binds one, then sets its first pay password.
     */
    private void openPayPassword() {
        // The wallet info arrives asynchronously. A null or empty mobile opens the binding page in
        // INIT mode; otherwise the pay password manager opens.
        WalletRequests.getWalletInfo(new ApiCallback2<WalletInfo>() {
            @Override
            public void onSuccess(WalletInfo walletInfo) {
                startActivity(TextUtils.isEmpty(walletInfo.mobile) ? WalletBindMobileActivity.createIntent(MainActivity.this,
                        WalletBindMobileActivity.BindMobileMode.INIT) : PayPasswordManagerActivity.createIntent(MainActivity.this));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // On error nothing opens; the code and message go to ErrorHandler.
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * The contact search (colleagues and groups), or the colleague to call.
     */
    private void showSearchDialog(SearchDialogFragment.SearchAction action, SearchType... searchTypes) {
        SearchDialogFragment dialog = new SearchDialogFragment();
        // The types are added in the order given.
        for (SearchType searchType : searchTypes) {
            dialog.addSearchType(searchType);
        }
        dialog.setSearchAction(action);
        dialog.show(getSupportFragmentManager(), "search");
    }

    /**
     * The signed-in user's organizations, each opening its tree on a tap.
     */
    private void showOrganizations() {
        LinearLayout rows = findViewById(R.id.main_org_list);
        // The layout may lack the organization list, in which case nothing is shown.
        if (null == rows) {
            return;
        }
        // Old rows are removed first so that repeated resumes do not append duplicates.
        rows.removeAllViews();
        for (Organization organization : DomainManager.getInstance().getOrganizations()) {
            // NO_SELECT gives plain rows without selection controls; the tap is set right after.
            ContactHeadView row = ContactHeadView.createWithOrg(this, UserSelectActivity.SelectMode.NO_SELECT, organization);
            row.setOnClickListener(v -> startActivity(EmployeeTreeActivity.newIntent(this, organization)));
            rows.addView(row);
        }
    }

    /**
     * The signed-in user's sessions, pinned ones first, then the latest; a tap opens the chat.
     */
    private void showSessions() {
        ListView listView = findViewById(R.id.main_session_list);
        if (null == listView) {
            return;
        }
        List<ChatSession> sessions = new ArrayList<>();
        // Each stored session is replaced by the SessionManager's session for its identifier
        // before sorting.
        for (ChatSession stored : SessionDbService.getInstance().queryAllSessions()) {
            sessions.add(SessionManager.getInstance().getSession(stored.identifier, null));
        }
        // Pinned sessions come before unpinned ones, and within each group newer lastTimestamp
        // comes first. For example, A pinned at 5, B unpinned at 9 and C unpinned at 7 sort as A,
        // B, C.
        Collections.sort(sessions, (one, other) -> one.isTop() != other.isTop() ? (one.isTop() ? -1 : 1)
                : Long.compare(other.lastTimestamp, one.lastTimestamp));
        // Resource id 0 is never used, because getView is overridden and builds SessionItemView
        // itself.
        listView.setAdapter(new ArrayAdapter<ChatSession>(this, 0, sessions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SessionItemView itemView = convertView instanceof SessionItemView ? (SessionItemView) convertView : new SessionItemView(getContext());
                itemView.bindSession(getItem(position));
                // The divider is hidden only on the last row. With three rows, positions 0 and 1
                // show it and position 2 does not.
                itemView.setLineVisible(position < getCount() - 1);
                return itemView;
            }
        });
        // Indexes the same sorted list the adapter shows, so the position maps to the tapped
        // session.
        listView.setOnItemClickListener((parent, view, position, id) ->
                startActivity(ChatDetailActivity.createIntent(this, sessions.get(position).identifier)));
    }
}
