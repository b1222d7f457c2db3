/*
 * Shows the members of one bing split into those who have confirmed it and those who have not, and
 * the title bar's right text switches between the two. initData reads the bing id and starting
 * state from the arguments, then chains three lookups: the bing info, the contacts for its member
 * ids in its org, and its read receipts. It stamps each contact's read time, sorts the contacts
 * and keeps them in `members`. refreshList then picks the members matching the state using the
 * bing's unconfirmed ids, sets the counted title, fills the adapter and loads user infos before
 * redrawing. Tapping a row looks up that user and opens their profile.
 */
package com.selnotro.atwork.modules.bing.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.appservice.BingManager;
import com.selnotro.atwork.appservice.UserApiHelper;
import com.selnotro.atwork.appservice.UserInfoManager;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.ReadReceipt;
import com.selnotro.atwork.infrastructure.utils.ListUtil;
import com.selnotro.atwork.modules.bing.model.BingInfo;
import com.selnotro.atwork.modules.chat.manager.BingSearchManager;
import com.selnotro.atwork.modules.contact.adapter.ContactListAdapter;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.support.BaseFragment;
import com.selnotro.atwork.utils.AsyncUtils;
import com.selnotro.atwork.utils.ErrorHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BingReadStatusFragment extends BaseFragment {

    private static final String TAG = BingReadStatusFragment.class.getSimpleName();

    private TextView rightTextView;
    private View backButton;
    private ListView listView;
    /**
     * Full member list of the bing, filled once in the innermost callback of initData; filterList
     * takes subsets from it.
     */
    private List<ShowListItem> members = new ArrayList<>();
    private ContactListAdapter adapter;
    /**
     * filterList dereferences this, so refreshList needs it set by the bing info query first.
     */
    private BingInfo bingInfo;
    private LoadingDialog loadingDialog;
    private String mBingId;

    private TextView mTitleView;
    /**
     * Null matches neither branch of filterList, which then yields an empty list.
     */
    private ReadStatus readStatus;
    private View mVFakeStatusBar;

    public BingReadStatusFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_read_unread, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        initListeners();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void initViews(View rootView) {
        rightTextView = rootView.findViewById(R.id.title_bar_common_right_text);
        mTitleView = rootView.findViewById(R.id.title_bar_common_title);
        mVFakeStatusBar = rootView.findViewById(R.id.v_fake_statusbar);
        listView = rootView.findViewById(R.id.group_read_un_read_list_view);
        backButton = rootView.findViewById(R.id.title_bar_common_back);
        rightTextView.setVisibility(View.VISIBLE);
        // The title shows a count of zero until the member data arrives.
        mTitleView.setText(getResources().getString(R.string.not_had_confirmed_title, 0));
        rightTextView.setText(R.string.had_confirmed);
        loadingDialog = new LoadingDialog(mActivity);
    }

    @Override
    protected View getContentView() {
        return null;
    }

    private void initListeners() {
        backButton.setOnClickListener(v -> {
            getActivity().finish();
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {

            ShowListItem item = (ShowListItem) parent.getItemAtPosition(position);

            // Looks the user up by id and domain; the profile opens only while the fragment still
            // has an activity, and failures go to ErrorHandler.
            UserApiHelper.getInstance().queryUser(mActivity, item.getId(), item.getDomainId(), new UserApi.UserLookupCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    if (getActivity() != null) {
                        startActivity(PersonalInfoActivity.newIntent(getActivity(), user));
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        });

        rightTextView.setOnClickListener(v -> {
            // Null or read switches to unread, unread switches to read, and the list is then
            // filtered again.
            if (readStatus == null || ReadStatus.Read.equals(readStatus)) {
                readStatus = ReadStatus.Unread;
            } else {
                if (ReadStatus.Unread.equals(readStatus)) {
                    readStatus = ReadStatus.Read;
                }
            }
            showReadStatus();
        });
    }

    private void initData() {
        adapter = new ContactListAdapter(getActivity(), false);
        listView.setAdapter(adapter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Absent from the bundle, the state stays null until the first toggle.
            readStatus = (ReadStatus) bundle.getSerializable("read_or_unread");
            mBingId = bundle.getString("bing_id");

            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();

            // Members are added only after all three nested lookups return, so the list stays
            // empty and the dialog stays up until then.
            BingManager.getInstance().queryBingInfo(getActivity(), mBingId, bingInfo -> {
                BingReadStatusFragment.this.bingInfo = bingInfo;
                List<String> userIds = ListUtil.toIdList(bingInfo.mMemberList);

                AsyncUtils.queryContacts(getActivity(), userIds, bingInfo.mOrgCode, list -> BingSearchManager.getInstance().queryReadReceipts(mBingId, readReceipts -> {
                    markReadTime(list, readReceipts);
                    members.addAll(list);

                    refreshList();

                    loadingDialog.dismiss();
                }));
            });
        }
    }

    /**
     * For each contact the first receipt whose sender equals its id gives the read time, set only
     * on User or Employee items. Contact u1 with receipts [u2 at 5, u1 at 7] gets read time 7;
     * contacts with no receipt keep theirs. The list is then sorted in place.
     */
    private void markReadTime(List<? extends ShowListItem> list, List<ReadReceipt> readReceipts) {
        for (ShowListItem item : list) {
            for (ReadReceipt readReceipt : readReceipts) {

                if (item.getId().equals(readReceipt.receiveFrom)) {
                    if (item instanceof User) {
                        ((User) item).readTime = readReceipt.timestamp;
                    } else if (item instanceof Employee) {
                        ((Employee) item).readTime = readReceipt.timestamp;
                    }
                    break;
                }
            }
        }

        ListUtil.sortContacts(list);
    }

    private void refreshList() {
        List<ShowListItem> itemShows = filterList();
        updateTitle(itemShows);
        loadAvatars(ListUtil.toIdList(itemShows));
    }

    /**
     * With members a, b, c and unconfirmed ids {b}, unread gives [b] and read gives [a, c].
     */
    private List<ShowListItem> filterList() {
        List<ShowListItem> itemShows = new ArrayList<>();
        for (ShowListItem item : members) {

            if (ReadStatus.Unread == readStatus) {
                if (bingInfo.unconfirmedIds.contains(item.getId())) {
                    itemShows.add(item);
                }
            } else if (ReadStatus.Read == readStatus) {
                if (!bingInfo.unconfirmedIds.contains(item.getId())) {
                    itemShows.add(item);
                }
            }

        }
        return itemShows;
    }

    private void updateTitle(List<? extends ShowListItem> contacts) {
        // Async callbacks can arrive after the fragment is detached, when getResources would
        // throw.
        if (!isAdded()) {
            return;
        }

        // The right text names the opposite state, the one a tap switches to.
        if (ReadStatus.Unread.equals(readStatus)) {
            rightTextView.setText(R.string.had_confirmed);
            mTitleView.setText(getResources().getString(R.string.not_had_confirmed_title, contacts.size()));

            showList(contacts, false);

        } else if (ReadStatus.Read.equals(readStatus)) {
            rightTextView.setText(R.string.not_had_confirmed);
            mTitleView.setText(getResources().getString(R.string.had_confirmed_title, contacts.size()));

            showList(contacts, true);
        }
    }

    private void showReadStatus() {
        if (readStatus == null) {
            readStatus = ReadStatus.Unread;
        }
        refreshList();
    }

    /**
     * Clears and refills the adapter and sets its read mode, which is true only for the confirmed
     * view.
     */
    private void showList(List<? extends ShowListItem> contacts, boolean isRead) {
        if (adapter != null) {
            adapter.clear();
            adapter.setReadMode(isRead);
            adapter.addAll(contacts);
        }
    }

    @Override
    protected boolean onBackPressed() {
        getActivity().finish();
        return false;
    }

    /**
     * Loads user infos for the shown ids, then redraws the adapter so its rows can use them.
     */
    private void loadAvatars(List<String> contactIdList) {
        UserInfoManager.getInstance().loadUserInfos(mActivity, contactIdList, result -> {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Passed in the fragment arguments under "read_or_unread" as a Serializable.
     */
    public enum ReadStatus implements Serializable {
        Read,
        Unread
    }
}
