/*
 * Drives the chat details screen for a one-to-one user chat, a discussion (group) or an app
 * session. It picks which rows to show and what to load from chatType, which initData reads from
 * the arguments before onResume calls refreshByChatType. Discussion data arrives in stages: the
 * discussion itself, then cached local settings, then the server's settings, with
 * lastSettingUpdate keeping a late cached read from overwriting a newer server value. The notify,
 * sync, watermark and owner-only-invite switches use setOnClickNotPerformToggle, so a tap sends
 * the wanted state to the server and the switch changes only when the call succeeds. Adding
 * members, transferring ownership and creating a discussion from a one-to-one chat start a picker
 * activity and come back through onActivityResult, while settingBusy stops onResume from reloading
 * over a change still in flight.
 */
package com.selnotro.atwork.modules.chat.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foreverht.cache.DiscussionCache;
import com.foreverht.cache.WatermarkCache;
import com.foreverht.db.service.repository.WatermarkDbService;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.ApiCallback;
import com.selnotro.atwork.api.sdk.discussion.DiscussionCallback;
import com.selnotro.atwork.api.sdk.discussion.requestJson.DiscussionSettingsRequest;
import com.selnotro.atwork.api.sdk.message.ShareApi;
import com.selnotro.atwork.api.sdk.user.UserAsyncNetService;
import com.selnotro.atwork.api.sdk.user.UserSettingNetService;
import com.selnotro.atwork.api.sdk.user.responseJson.UserSettingsResponse;
import com.selnotro.atwork.appservice.AppManager;
import com.selnotro.atwork.appservice.ConfigSettingManager;
import com.selnotro.atwork.appservice.DiscussionApiHelper;
import com.selnotro.atwork.appservice.UserApiHelper;
import com.selnotro.atwork.appservice.UserInfoManager;
import com.selnotro.atwork.appservice.VoipInfoLoader;
import com.selnotro.atwork.appservice.callback.DataCallback;
import com.selnotro.atwork.appservice.username.UserNameBuilder;
import com.selnotro.atwork.component.LoadingDialog;
import com.selnotro.atwork.component.NotScrollGridView;
import com.selnotro.atwork.component.WorkplusSwitchCompat;
import com.selnotro.atwork.component.dialog.ConfirmDialog;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.config.AtworkConfig;
import com.selnotro.atwork.infrastructure.config.ResponseCode;
import com.selnotro.atwork.infrastructure.manager.AccountManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.Watermark;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.setting.ConfigSetting;
import com.selnotro.atwork.infrastructure.model.setting.SettingKey;
import com.selnotro.atwork.infrastructure.model.setting.SettingScope;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipInfo;
import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.manager.OrganizationSettingsHelper;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.DisplayUtils;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.infrastructure.utils.TimeUtils;
import com.selnotro.atwork.infrastructure.utils.UserHandleUtils;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.activity.DiscussionQrcodeActivity;
import com.selnotro.atwork.modules.chat.item.ChatItemLauncher;
import com.selnotro.atwork.modules.chat.item.ChatItemNotifier;
import com.selnotro.atwork.modules.chat.item.MessageDecorator;
import com.selnotro.atwork.modules.chat.item.MessagePreprocessor;
import com.selnotro.atwork.modules.chat.manager.ChatNotifyManager;
import com.selnotro.atwork.modules.chat.manager.ChatSearchManager;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.common.fragment.AvatarSelectFragment;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.dropbox.activity.DropboxRWSettingActivity;
import com.selnotro.atwork.modules.dropbox.activity.OrgDropboxActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionMemberSelectActivity;
import com.selnotro.atwork.modules.group.activity.DiscussionModifyActivity;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.fragment.ModifyFieldType;
import com.selnotro.atwork.modules.group.module.DiscussionMemberSelectControlAction;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.main.activity.MainActivity;
import com.selnotro.atwork.service.discussion.DiscussionSearchManager;
import com.selnotro.atwork.utils.AvatarUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.MessageSideUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.UserNameUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends AvatarSelectFragment and overrides its onAvatarUploaded hook to save a new group avatar.
 * findViews is also an override and the only place the view fields below are bound, so every
 * method that touches a view assumes it has already run.
 */
public class ChatInfoFragment extends AvatarSelectFragment {

    /**
     * Passed as the from-tag of every user-selection action this screen starts, and used as the
     * log tag while paging roaming messages.
     */
    public static final String TAG = "bw";

    /**
     * Created once in initData and shared by discussion loading, adding and removing members,
     * owner transfer, roaming history and dismissal, so a flow that shows it has to dismiss it on
     * both its success and its failure path.
     */
    private LoadingDialog progressDialog;

    private com.selnotro.atwork.modules.chat.adapter.ChatMemberAdapter memberAdapter;

    /**
     * chatType, chatIdentifier, mDomainId and mOrgId come from either the serialized session or
     * the loose arguments in initData and are not reassigned afterwards; discussion and
     * currentUser are filled only by the asynchronous loaders, so they stay null until the first
     * query for their chat type succeeds.
     */
    private SessionType chatType;
    private String chatIdentifier;
    private String mDomainId;
    private User currentUser;
    private Discussion discussion;
    private ChatSession session;
    private String mOrgId;

    /**
     * Decides which leading action cells the member grid shows and how taps on it map to actions.
     * It stays null for app chats and, for a discussion, until refreshMemberMode or
     * applyMemberMode first sets it; updateMoreButton treats null like Noting.
     */
    private com.selnotro.atwork.modules.chat.adapter.MemberMode memberMode = null;
    /**
     * Cleared by collapseMembers when the expanded grid already shows everyone, which makes
     * updateMoreButton hide the more row until expandMembers sets it again.
     */
    private boolean moreButtonEnabled = true;
    /**
     * True while the group info block is shown above a collapsed grid; it picks the title wording
     * in refreshTitle and whether loadDiscussionInfo re-shows the info layout.
     */
    private boolean showGroupInfo = true;

    private boolean settingBusy = false; //群的设置是否忙碌中
    /**
     * Registered with ChatNotifyManager under chatIdentifier in initData and handed to each
     * enableNotify and disableNotify call; its handleMessage sets notifySwitch for message codes 4
     * and 5.
     */
    private ChatInfoHandler messageHandler = new ChatInfoHandler(this);

    /**
     * User ids whose online status was requested; loadMemberStatuses prepends each batch and
     * removeMemberFromList drops one entry per removed member.
     */
    private List<String> pendingUserIds = new ArrayList<>();

    /**
     * Lets finishLoad reset the grid to its collapsed, info-visible layout only after the first
     * successful discussion load, so later reloads from onResume keep a member list the user has
     * expanded.
     */
    private boolean firstLoad = true;
    /**
     * Wall-clock time at which server discussion settings last arrived, -1 before any. Cached
     * ONLY_OWNER_ADD reads record their start time and apply only if they began after it: a read
     * started at 1000 whose callback runs after settings arrived at 1005 fails 1000 > 1005 and is
     * dropped.
     */
    private long lastSettingUpdate = -1L;

    //UI
    private NotScrollGridView memberGrid;
    private View groupInfoLayout;

    private TextView groupNameView;
    private TextView groupCountView;
    private TextView createTimeView;
    private TextView groupOwnerView;
    private TextView mTvTitle;

    private TextView detailInfoView;
    private TextView detailInfoTitleView;
    private View otherLayout;

    private TextView exitGroupView;
    private RelativeLayout setTopLayout;
    private View setTopDivider;
    private WorkplusSwitchCompat setTopSwitch;
    private ImageView ownerAvatarView;
    private ImageView ownerArrowView;
    private View moreLayout;

    private View appNameLayout;
    private TextView appNameView;

    private RelativeLayout qrcodeLayout;
    private RelativeLayout groupOwnerLayout;
    private RelativeLayout groupNameLine;
    private RelativeLayout detailInfoLine;
    private RelativeLayout groupAvatarLayout;
    private ImageView groupAvatarView;

    /**
     * Holds owner-only rows for discussions, but refreshUserSyncSetting also shows it in a
     * one-to-one chat whenever the account allows sync.
     */
    private LinearLayout ownerHandleArea;
    private RelativeLayout ownerOnlyAddLayout;
    private WorkplusSwitchCompat memberHandleSwitch;

    private RelativeLayout transferOwnerLayout;

    private WorkplusSwitchCompat notifySwitch;
    private View roamingMessagesView;

    private View syncWechatItem;
    private WorkplusSwitchCompat syncWechatSwitch;

    private View watermarkLayout;
    private View fileSettingLayout;
    private WorkplusSwitchCompat watermarkSwitch;
    private View groupFileLine;

    /**
     * Set when a dismiss request is sent and cleared only if that request fails.
     */
    private boolean dismissing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its loaded discussion, flags and handler, across activity
        // re-creation; the views are still re-inflated, so onViewCreated runs again for the new
        // view.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mTvTitle is bound only in findViews, so that must already have run here; app and
        // discussion loaders later replace this default title with their own wording.
        mTvTitle.setText(getResources().getString(R.string.chat_info_title));

        // Installed before any data arrives so the intro's width limit is already in place when
        // refreshDiscussionInfo first fills it.
        adjustDetailInfoWidth();

        registerReceivers();

        bindClickListeners();
        // initData has to run here, before onResume, because refreshByChatType reads chatType and
        // the member grid needs its adapter.
        initData();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only discussions show the spinner at start; progressDialog already exists because
        // onViewCreated ran first, and finishLoad or the discussion query's failure path closes
        // it.
        if(SessionType.Discussion.equals(chatType) && progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setUserVisibleHint(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter's refreshStatus runs on every resume, even while a setting change is in
        // flight.
        if(memberAdapter != null) {
            memberAdapter.refreshStatus();
        }

        // Reloading while settingBusy would redraw from state that a pending member add or owner
        // transfer is about to change; those flows redraw the screen themselves when they finish.
        if(!settingBusy) {
            refreshByChatType();
        }

        // The pinned state is read from SessionManager's current session rather than the argument
        // session; only a value of 1 turns the switch on, and nothing here turns it off.
        ChatSession chatSession = SessionManager.getInstance().getSession(chatIdentifier, null);
        if(chatSession != null) {
            // top == 1 means the session is pinned
            if(1 == chatSession.top) {
                setTopSwitch.setChecked(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Receivers registered in onViewCreated are removed here, in the fragment's destroy
        // callback rather than a view callback.
        unregisterReceivers();
    }

    @Override
    protected void findViews(View v) {
        // Binds every view field; the rest of the class uses them without null checks, so a new
        // row needs both its id here and its entry in the layout.
        memberGrid = (NotScrollGridView) v.findViewById(R.id.chat_info_user_list);

        groupInfoLayout = v.findViewById(R.id.chat_info_group_info);

        groupNameView = (TextView) v.findViewById(R.id.chat_info_group_name);
        groupCountView = (TextView) v.findViewById(R.id.chat_info_group_count);
        createTimeView = (TextView) v.findViewById(R.id.chat_info_create_time);
        groupOwnerView = (TextView) v.findViewById(R.id.chat_info_group_owner);
        detailInfoView = (TextView) v.findViewById(R.id.chat_info_detail_info);
        detailInfoTitleView = (TextView) v.findViewById(R.id.chat_info_detail_info_title);
        mTvTitle = (TextView) v.findViewById(R.id.title_bar_common_title);

        otherLayout = v.findViewById(R.id.chat_info_other);

        roamingMessagesView = v.findViewById(R.id.chat_info_detail_romaing_messages);

        notifySwitch = (WorkplusSwitchCompat) v.findViewById(R.id.message_notice_switcher);

        exitGroupView = (TextView) v.findViewById(R.id.exit_group);

        setTopSwitch = (WorkplusSwitchCompat) v.findViewById(R.id.chat_info_detail_set_top_switcher);
        setTopLayout = (RelativeLayout) v.findViewById(R.id.rl_set_top);
        setTopDivider = v.findViewById(R.id.v_divider_set_top);

        ownerAvatarView = (ImageView) v.findViewById(R.id.chat_info_group_owner_avatar);
        ownerArrowView = (ImageView) v.findViewById(R.id.iv_group_owner_arrow);

        moreLayout = v.findViewById(R.id.chat_info_more_layout);

        appNameLayout = v.findViewById(R.id.chat_info_app_name_layout);
        appNameView = (TextView) v.findViewById(R.id.chat_info_app_name);

        qrcodeLayout = (RelativeLayout) v.findViewById(R.id.rl_group_qrcode);

        groupOwnerLayout = (RelativeLayout) v.findViewById(R.id.chat_info_group_owner_layout);
        groupNameLine = (RelativeLayout) v.findViewById(R.id.chat_info_group_name_line);
        detailInfoLine = (RelativeLayout) v.findViewById(R.id.chat_info_detail_info_line);

        watermarkLayout = v.findViewById(R.id.watermark_settings_group);
        watermarkSwitch = (WorkplusSwitchCompat) v.findViewById(R.id.group_watermark_switcher);

        groupFileLine = v.findViewById(R.id.chat_info_group_file_line);
        fileSettingLayout = v.findViewById(R.id.group_file_setting_layout);

        groupAvatarLayout = (RelativeLayout) v.findViewById(R.id.rl_group_avatar);
        groupAvatarView = (ImageView) v.findViewById(R.id.iv_group_avatar);

        ownerHandleArea = (LinearLayout) v.findViewById(R.id.ll_owner_handle_area);
        ownerOnlyAddLayout = (RelativeLayout) v.findViewById(R.id.rl_owner_only_add);
        memberHandleSwitch = (WorkplusSwitchCompat) v.findViewById(R.id.sb_can_member_handle);

        transferOwnerLayout = (RelativeLayout) v.findViewById(R.id.rl_transfer_owner);

        syncWechatSwitch = (WorkplusSwitchCompat) v.findViewById(R.id.sync_wechat_switcher);
        syncWechatItem = v.findViewById(R.id.rl_sync_wechat_item);


    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void removeMemberFromList(ShowListItem item) {
         // Drops a single occurrence of the id; removeMember's success path calls it with the
         // member it has just removed.
         pendingUserIds.remove(item.getId());
    }

    /**
     * Static and holding only a weak reference, so messages waiting in the queue do not keep a
     * finished fragment alive; code 4 unchecks notifySwitch, code 5 checks it, and other codes are
     * ignored.
     */
    public static class ChatInfoHandler extends Handler {

        public WeakReference<ChatInfoFragment> fragmentRef;

        public ChatInfoHandler(ChatInfoFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatInfoFragment fragment =  fragmentRef.get();
            if(fragment == null) return; // 如果是弱引用 已经被释放了;

            switch (msg.what) {
                case 4:
                    fragment.notifySwitch.setChecked(false);
                    break;

                case 5:
                    fragment.notifySwitch.setChecked(true);
                    break;
            }
        }
    }

    @Override
    protected void onAvatarUploaded(String displayUrl) {
        // The uploaded URL is stored on the in-memory discussion first because
        // updateDiscussionAvatar sends that whole object to modifyDiscussion.
        discussion.mAvatar = displayUrl;
        updateDiscussionAvatar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 comes from the add action's UserSelectActivity launches and 2 from the
        // transfer-owner row's DiscussionMemberSelectActivity launch; other codes are left to the
        // superclass call above.
        if (requestCode == 1) {
            handleUserSelectResult(resultCode, data);
        } else if(requestCode == 2) {
            handleOwnerTransferResult(resultCode);
        }
    }

    private void handleUserSelectResult(int resultCode, Intent data) {
        // Results can arrive after the fragment has detached; without an activity there is nothing
        // to show a dialog in or navigate from.
        if (getActivity() == null) {
            return;
        }
        if (Activity.RESULT_OK == resultCode) {
            // The picked users are read from the static holder UserSelectActivity fills, not from
            // the result intent, so data goes unused here.
            List<ShowListItem> selectedUsers = UserSelectActivity.SelectedContactHolder.getSelectedContacts();
            List<UserHandleInfo> userInfoList = UserHandleUtils.toUserHandleInfoList(selectedUsers);
            // In a discussion the picked users are added to it; in a one-to-one chat they form a
            // new discussion together with the chat partner, which is why currentUser is appended
            // to the selection first.
            if(chatType.equals(SessionType.Discussion)) {
                settingBusy = true;
                progressDialog.show();
                addUsersToDiscussion(userInfoList);
            } else if(chatType.equals(SessionType.User)) {
                selectedUsers.add(currentUser);
                progressDialog.showMessage(getResources().getString(R.string.create_group_ing));
                createDiscussionWithUsers(selectedUsers);
            }

            // Online status for the picked users is requested right away, alongside the add or
            // create call rather than after it.
            List<String> userIds = UserHandleInfo.toUserIdList(userInfoList);
            loadMemberStatuses(userIds);

        }
    }

    private void handleOwnerTransferResult(int resultCode) {
        if (getActivity() == null) {
            return;
        }

        if(Activity.RESULT_OK == resultCode) {

            // The selection is copied before the static holder is cleared, and its first item
            // becomes the new owner.
            List<ShowListItem> showListItemList = new ArrayList<>();
            showListItemList.addAll(UserSelectActivity.SelectedContactHolder.getSelectedContacts());
            UserSelectActivity.SelectedContactHolder.clear();

            settingBusy = true;
            progressDialog.show();

            ShowListItem item = showListItemList.get(0);
            DiscussionApiHelper.getInstance().transferOwner(getActivity(), discussion, item, new ApiCallback() {
                @Override
                public void onSuccess() {
                    // Both refreshes read the same discussion object passed to transferOwner, so
                    // the header and owner-only rows follow whatever owner it now holds.
                    refreshDiscussionInfo(discussion);
                    refreshAllSettings();
                    progressDialog.dismiss();
                    toast(R.string.group_owner_transfer_successfully);
                    // settingBusy is cleared on both paths so onResume may reload again.
                    settingBusy = false;
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    progressDialog.dismiss();
                    ErrorHandler.handleError(ErrorHandler.ErrorModule.Group, errorCode, errorMsg);
                    settingBusy = false;
                }
            });
        }
    }

    private void addUsersToDiscussion(final List<UserHandleInfo> userHandleInfoList) {
        // The picked ids are first resolved to full User records because addMembersToDiscussion
        // needs them both for the request and to update the local member list; a failed lookup
        // clears the busy state and closes the dialog without an error message.
        UserApiHelper.getInstance().queryUsers(getActivity(), UserHandleInfo.toUserIdList(userHandleInfoList), true, new UserAsyncNetService.UserListCallback() {
            @Override
            public void networkFail(int errorCode, String errorMsg) {
                settingBusy = false;
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(Object... args) {
                // The first callback argument is taken as the list of users.
                List<User> users = (List<User>) args[0];
                addMembersToDiscussion(users);
            }
        });
    }


    private void createDiscussionWithUsers(List<ShowListItem> selectedUsers) {
        // The new discussion opens in a fresh chat screen; a null result only closes the spinner.
        DiscussionApiHelper.getInstance().createDiscussion(getActivity(), selectedUsers, true, new DiscussionCallback.Created() {
            @Override
            public void networkFail(int errorCode, String errorMsg) {
                progressDialog.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorModule.Group, errorCode, errorMsg);
            }

            @Override
            public void onCreated(Discussion discussion) {
                progressDialog.dismiss();
                if (discussion != null) {
                    Intent intent = ChatDetailActivity.createIntent(getActivity(), discussion.mDiscussionId);
                    startActivity(intent);
                }
            }
        });
    }

    public void addMembersToDiscussion(final List<User> users) {
        // The server add comes first; only on success is the local member list updated, the header
        // redrawn and the avatar re-read from DiscussionCache.
        DiscussionApiHelper.getInstance().addMembers(getActivity(), discussion.mDiscussionId, User.toContactList(users), new DiscussionCallback.Result() {

            @Override
            public void networkFail(int errorCode, String errorMsg) {
                settingBusy = false;
                progressDialog.dismiss();
                ErrorHandler.handleError(ErrorHandler.ErrorModule.Group, errorCode, errorMsg);
            }

            @Override
            public void success() {
                discussion.addMembers(discussion.mDiscussionId, users);
                refreshDiscussionInfo(discussion);
                syncAvatarFromCache();
                settingBusy = false;
                progressDialog.dismiss();
            }
        });
    }

    private void initData() {
        // The dialog is created before the adapter because the adapter is handed it; the grid
        // starts in Noting mode until the chat-type loader sets the real one.
        progressDialog = new LoadingDialog(getActivity());
        memberAdapter = new com.selnotro.atwork.modules.chat.adapter.ChatMemberAdapter(getActivity(),
            com.selnotro.atwork.modules.chat.adapter.MemberMode.Noting, memberActionListener, progressDialog);
        memberGrid.setAdapter(memberAdapter);

        // Arguments hold either a whole ChatSession under DATA_SESSION, which wins, or separate
        // type, identifier, domain and org extras; with no arguments only a toast is shown and
        // chatType stays null.
        if(getArguments() != null) {
            Bundle args = getArguments();
            session = (ChatSession) args.getSerializable("DATA_SESSION");

            if (session != null) {
                chatType = session.type;
                chatIdentifier = session.identifier;
                mDomainId = session.domainId;
                mOrgId = session.orgId;
            } else {
                chatType = (SessionType) args.getSerializable("CHAT_INFO_TYPE");
                chatIdentifier = args.getString("DATA_CHAT_IDENTIFIER");
                mDomainId = args.getString("DATA_CHAT_DOMAIN_ID");
                mOrgId = args.getString("DATA_ORG_ID");
            }

        } else {
            ToastUtil.showToast(getResources().getString(R.string.get_param_error));
        }

        // Registration uses the identifier parsed just above, so it has to follow the argument
        // handling.
        ChatNotifyManager.getInstance().registerHandler(chatIdentifier, messageHandler);
    }

    private void refreshByChatType() {
        // User and Discussion are checked first; any other type for which isApp holds loads app
        // info, and a type matching none loads nothing.
        if(chatType.equals(SessionType.User)) {
            loadUserInfo();
        } else if(chatType.equals(SessionType.Discussion)) {
           loadDiscussionInfo();
        } else if(chatType.isApp()) {
            loadAppInfo();
        }
    }

    private void loadAppInfo() {
        // App chats have no members, group info, exit button, sync row or roaming history, so all
        // of those are hidden before the app query; only the app name and, when allowed, the pin
        // row are then shown.
        syncWechatItem.setVisibility(View.GONE);
        exitGroupView.setVisibility(View.GONE);
        groupInfoLayout.setVisibility(View.GONE);
        roamingMessagesView.setVisibility(View.GONE);
        memberGrid.setVisibility(View.GONE);
        mTvTitle.setText(getResources().getString(R.string.chat_info_title_app));
        AppManager.getInstance().queryApp(mActivity, chatIdentifier, mOrgId, new AppManager.AppResultCallback() {
            @Override
            public void onResult(@NonNull App app) {
                appNameView.setText(app.mName);
                appNameLayout.setVisibility(View.VISIBLE);

                // The argument session is preferred; without one the live session from
                // SessionManager is used, and if neither exists the pin row keeps its layout
                // default.
                if (session != null) {
                    updateSetTopVisibility(session);
                } else {
                    ChatSession chatSession = SessionManager.getInstance().getSession(chatIdentifier, null);
                    if (chatSession != null) {
                        updateSetTopVisibility(chatSession);
                    }
                }
            }

            @Override
            public void networkFail(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    private void updateSetTopVisibility(ChatSession chatSession) {
        // A top value of 2 hides the pin row and its divider; any other value shows both.
        if(2 == chatSession.top) {
            setTopLayout.setVisibility(View.GONE);
            setTopDivider.setVisibility(View.GONE);
        } else {
            setTopLayout.setVisibility(View.VISIBLE);
            setTopDivider.setVisibility(View.VISIBLE);
        }
    }

    private void loadDiscussionInfo() {
        // The info block is re-shown only when not collapsed, so a reload does not undo an
        // expanded member list.
        if (showGroupInfo) {
            groupInfoLayout.setVisibility(View.VISIBLE);
        }

        DiscussionApiHelper.getInstance().queryDiscussion(mActivity, chatIdentifier, true, new DiscussionCallback.Loaded() {
            @Override
            public void networkFail(int errorCode, String errorMsg) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }

                // A discussion that no longer exists is purged from the session list and
                // discussion search before the error tip; expandMembers then returns early if no
                // discussion was ever loaded.
                if(ResponseCode.DISCUSSION_NOT_FOUND == errorCode) {
                    SessionManager.getInstance().removeSession(chatIdentifier);
                    DiscussionSearchManager.getInstance().removeDiscussion(chatIdentifier);
                    showErrorTip(R.string.discussion_not_found);
                    expandMembers();
                } else {
                    ErrorHandler.handleError(ErrorHandler.ErrorModule.Group, errorCode, errorMsg);
                }
            }

            @Override
            public void onLoaded(@NonNull Discussion discussion) {
                ChatInfoFragment.this.discussion = discussion;
                // The group file row needs either dropbox flag, and a discussion that is not
                // internal also needs the account's user discussion file option. Example:
                // DROPBOX_ENABLED true with the account option off shows the row for an internal
                // discussion and hides it for any other.
                groupFileLine.setVisibility((AppState.DROPBOX_ENABLED || AtworkConfig.ORG_DROPBOX_ENABLE) ? View.VISIBLE : View.GONE);
                if(!ChatInfoFragment.this.discussion.isInternalDiscussion() && !AccountManager.getInstance().isUserDiscussionFileEnabled()) {
                    groupFileLine.setVisibility(View.GONE);
                }

                // Internal discussions cannot be left from here; otherwise the same button
                // dismisses the group for its owner and exits it for anyone else, matching the
                // dialog chosen at tap time in bindClickListeners.
                if(discussion.isInternalDiscussion()) {
                    exitGroupView.setVisibility(View.GONE);
                } else {
                    if(discussion.isYouOwner(AtworkApplication.appContext)) {
                        exitGroupView.setText(R.string.dismiss_group);
                    } else {
                        exitGroupView.setText(R.string.exit_group);
                    }
                    exitGroupView.setVisibility(View.VISIBLE);
                }

                // Cached settings are applied first and the server query follows; its answer
                // stamps lastSettingUpdate and overwrites the cached values on the switches.
                refreshAllSettings();

                loadDiscussionSettings(discussion);

                finishLoad(discussion);

            }

            // Runs after each successful query: the header and grid are redrawn, expandMembers
            // runs only on the first load, member statuses are requested and the start-up spinner
            // is closed.
            public void finishLoad(@NonNull Discussion discussion) {
                refreshDiscussionInfo(discussion);
                if(firstLoad) {
                    expandMembers();
                }

                loadDiscussionMembers();

                progressDialog.dismiss();

                firstLoad = false;
            }
        });
    }


    private void loadUserSettings(@NonNull User user) {
        // A null response is ignored. Otherwise the server's sync flag is shown and stored in
        // AppSessionManager, and its notify flag sets both the switch and ChatNotifyManager's
        // state for this chat.
        UserApiHelper.getInstance().queryUserSettings(mActivity, user.mUserId, user.mDomainId, response -> {
            if(null == response) {
                return;
            }

            UserSettingsResponse userSettingsResponse = (UserSettingsResponse) response;
            syncWechatSwitch.setChecked(userSettingsResponse.mWeChatSyncEnable);
            AppSessionManager.getInstance().setWeChatSync(mActivity, user.mUserId, userSettingsResponse.mWeChatSyncEnable);
            notifySwitch.setChecked(userSettingsResponse.mNotifyEnable);
            if(userSettingsResponse.mNotifyEnable) {
                ChatNotifyManager.getInstance().enableNotify(chatIdentifier, messageHandler);
            } else {
                ChatNotifyManager.getInstance().disableNotify(chatIdentifier, messageHandler);
            }
        });
    }


    private void loadDiscussionSettings(@NonNull Discussion discussion) {
        // A null response is ignored; otherwise sync, watermark, notify and owner-only-invite
        // flags from the server overwrite the cached values applied by refreshAllSettings.
        DiscussionApiHelper.getInstance().queryDiscussionSettings(mActivity, discussion.mDiscussionId, response -> {
            if(null == response) {
                return;
            }
            // The stamp is taken before the isAdded check, so even a detached fragment's response
            // blocks cached reads that started earlier and finish later.
            lastSettingUpdate = System.currentTimeMillis();
            if (!ChatInfoFragment.this.isAdded()) {
                return;
            }

            DiscussionSettingsRequest discussionSettingsRequest = (DiscussionSettingsRequest) response;
            syncWechatSwitch.setChecked(discussionSettingsRequest.mWeChatSyncEnable);
            AppSessionManager.getInstance().setWeChatSync(mActivity, ChatInfoFragment.this.discussion.mDiscussionId, discussionSettingsRequest.mWeChatSyncEnable);
            // Non-owners and non-customer app types never see the watermark row, and for them the
            // server flag is not written to the cache or database here.
            if (canShowWatermark()) {
                saveWatermarkEnable(discussionSettingsRequest.mWatermarkEnable);
            } else {
                watermarkLayout.setVisibility(View.GONE);
            }


            if(discussionSettingsRequest.mNotifySetting.mEnable) {
                ChatNotifyManager.getInstance().enableNotify(chatIdentifier, messageHandler);
            } else {
                ChatNotifyManager.getInstance().disableNotify(chatIdentifier, messageHandler);
            }

            // The owner-only-invite flag is saved to the local config store, then used directly
            // for member mode and QR visibility instead of reading the store back.
            saveOnlyOwnerAdd(discussion, discussionSettingsRequest.mOnlyOwnerAdd);

            applyMemberMode(discussionSettingsRequest.mOnlyOwnerAdd);

            refreshQrcodeVisibility(discussionSettingsRequest.mOnlyOwnerAdd);
        });
    }

    /**
     * Every helper called here reads discussion, so this may only run after a discussion has
     * loaded.
     */
    private void refreshAllSettings() {
        refreshWatermarkSetting();
        refreshFileSetting();
        refreshAvatar();
        refreshOwnerArea();
    }

    private boolean canShowWatermark() {
        // Both conditions are needed: an app type equal to "customer" in any letter case, and the
        // current user owning the discussion.
        return "customer".equalsIgnoreCase(AccountManager.getInstance().getAppType()) && this.discussion.isYouOwner(AtworkApplication.appContext);
    }

    private void refreshWatermarkSetting() {
        if (canShowWatermark()) {
            watermarkLayout.setVisibility(View.VISIBLE);

            Watermark watermark = new Watermark(this.discussion.mDiscussionId, Watermark.SourceType.DISCUSSION);
            // The switch starts from the cached flag keyed by discussion id and source type;
            // loadDiscussionSettings later replaces it with the server value.
            boolean enabled = WatermarkCache.getInstance().isWatermarkEnabled(watermark);
            watermarkSwitch.setChecked(enabled);
        } else {
            watermarkLayout.setVisibility(View.GONE);
        }
    }

    private void refreshFileSetting() {
        // Only the owner sees the file permission row.
        fileSettingLayout.setVisibility(this.discussion.isYouOwner(AtworkApplication.appContext) ? View.VISIBLE : View.GONE);
    }

    private void refreshOwnerArea() {
        // The owner gets the owner area with the transfer row and, except in internal discussions,
        // the owner-only-invite switch whose cached value is then loaded; everyone else sees none
        // of it. The sync row is decided separately at the end.
        if(this.discussion.isYouOwner(AtworkApplication.appContext)) {
            ownerHandleArea.setVisibility(View.VISIBLE);

            ScreenUtils.setVisible(ownerOnlyAddLayout, !discussion.isInternalDiscussion());

            transferOwnerLayout.setVisibility(View.VISIBLE);

            loadOnlyOwnerAddSetting();
        } else {
            ownerHandleArea.setVisibility(View.GONE);
            ownerOnlyAddLayout.setVisibility(View.GONE);
            transferOwnerLayout.setVisibility(View.GONE);
        }

        refreshSyncWechatItem();
    }

    private void refreshUserSyncSetting() {
        // Used for one-to-one chats: the owner row and owner area are shown whenever the account
        // allows sync, and the switch starts from the locally stored flag before loadUserSettings
        // fetches the server one.
        if(AccountManager.getInstance().isWeChatSyncEnabled()) {
            groupOwnerLayout.setVisibility(View.VISIBLE);
            ownerHandleArea.setVisibility(View.VISIBLE);
            syncWechatSwitch.setChecked(AppSessionManager.getInstance().isWeChatSync(mActivity, chatIdentifier));
        } else {
            groupOwnerLayout.setVisibility(View.GONE);
            ownerHandleArea.setVisibility(View.GONE);
        }
    }

    private void refreshSyncWechatItem() {
        // Needs both the account-wide sync feature and ownership; the switch is seeded from the
        // flag that loadDiscussionSettings and the switch handler store in AppSessionManager.
        if (AccountManager.getInstance().isWeChatSyncEnabled() && this.discussion.isYouOwner(AtworkApplication.appContext)) {
            syncWechatItem.setVisibility(View.VISIBLE);
            syncWechatSwitch.setChecked(AppSessionManager.getInstance().isWeChatSync(mActivity, chatIdentifier));
        } else {
            syncWechatItem.setVisibility(View.GONE);
        }
    }

    private void refreshAvatar() {
        // Only the owner sees the avatar row, whose tap calls showTextPopDialog.
        if(this.discussion.isYouOwner(AtworkApplication.appContext)) {
            groupAvatarLayout.setVisibility(View.VISIBLE);

            AvatarUtils.setDiscussionAvatar(groupAvatarView, this.discussion.mDiscussionId, true, true);
        } else {
            groupAvatarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 载入群是否只有群主能邀请
     */
    private void loadOnlyOwnerAddSetting() {
        // currentTime is taken before the query so the callback can tell whether server settings
        // arrived meanwhile; a null cached setting leaves the switch as it was.
        long currentTime = System.currentTimeMillis();
        loadOnlyOwnerAddSettingWith(configSetting -> {
            if(currentTime > lastSettingUpdate) {
                if(null == configSetting) {
                    return;
                }

                memberHandleSwitch.setChecked(configSetting.isOpen());
            }
        });
    }

    private void saveWatermarkEnable(boolean enable) {
        // The switch, WatermarkCache and the database are kept in step: enabling inserts a row for
        // this discussion and disabling deletes it, so later cache or database reads agree with
        // the server.
        watermarkSwitch.setChecked(enable);
        Watermark watermark = new Watermark();
        watermark.mSourceId = discussion.mDiscussionId;
        watermark.mType = Watermark.SourceType.DISCUSSION;
        WatermarkDbService watermarkDbService = WatermarkDbService.getInstance();
        WatermarkCache.getInstance().setWatermarkEnabled(watermark, enable);
        if(enable) {
            watermarkDbService.insertWatermark(watermark);
        } else {
            watermarkDbService.deleteWatermark(watermark);
        }
    }

    private void saveOnlyOwnerAdd(@NonNull Discussion discussion, boolean onlyOwnerAdd) {
        // The switch is set first, then the flag is stored as 1 for true and 0 for false under the
        // discussion's ONLY_OWNER_ADD key, the same key loadOnlyOwnerAddSettingWith reads.
        memberHandleSwitch.setChecked(onlyOwnerAdd);

        ConfigSetting configSetting = new ConfigSetting(discussion.mDiscussionId, SettingScope.DISCUSSION, SettingKey.ONLY_OWNER_ADD);
        if(onlyOwnerAdd) {
            configSetting.mValue = 1;
        } else {
            configSetting.mValue = 0;
        }

        ConfigSettingManager.saveSetting(configSetting);
    }

    private void loadOnlyOwnerAddSettingWith(DataCallback<ConfigSetting> configCallback) {
        // Needs a loaded discussion for its id; callers treat a null setting as not stored.
        ConfigSettingManager.querySetting(discussion.mDiscussionId, SettingScope.DISCUSSION, SettingKey.ONLY_OWNER_ADD, configCallback);
    }

    private void loadUserInfo() {
        // A one-to-one chat has no group info or exit button; the grid shows the partner after a
        // single add cell, and adding turns the chat into a new discussion through
        // handleUserSelectResult.
        exitGroupView.setVisibility(View.GONE);
        groupInfoLayout.setVisibility(View.GONE);

        memberMode = com.selnotro.atwork.modules.chat.adapter.MemberMode.OnlyCanAdd;

        UserApiHelper.getInstance().queryUser(getActivity(), chatIdentifier, mDomainId, new UserAsyncNetService.UserLookupCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                currentUser = user;
                refreshUserSyncSetting();
                List<User> users = new ArrayList<>();
                users.add(currentUser);
                // The grid holds only the partner. Settings load before the online-status check,
                // so they are fetched even when status is off and the method returns early.
                memberAdapter.setData(com.selnotro.atwork.modules.chat.adapter.MemberMode.OnlyCanAdd, users);

                loadUserSettings(user);

                if(!AccountManager.getInstance().isOnlineStatusEnabled()) {
                    return;
                }

                List<String> userIds = new ArrayList<>();
                userIds.add(currentUser.mUserId);

                loadMemberStatuses(userIds);
            }

            @Override
            public void networkFail(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    private void refreshDiscussionInfo(Discussion discussion) {
        // Callers include late network callbacks and the delayed redraw in removeMember, so a
        // detached fragment is skipped before any resources are read.
        if(!this.isAdded()) {
            return;
        }

        groupNameView.setText(discussion.mName);

        // The member count is passed as a string format argument; with 12 members the person
        // template receives "12".
        groupCountView.setText(getResources().getString(R.string.person, "" + discussion.mMemberContactList.size()));

        if(discussion.mCreated != null) {
            createTimeView.setText(TimeUtils.getTimeString(discussion.mCreated.mTime, TimeUtils.getDateFormat(AtworkApplication.appContext)));
        }

        refreshTitle(discussion);

        refreshOwnerInfo(discussion);

        // The intro comes from the field rather than the parameter; each caller in this class
        // passes that same object.
        detailInfoView.setText(this.discussion.mIntro);

        // Line count is only known after layout, so the check is posted; a multi-line intro
        // switches to left alignment while a single line keeps the layout's gravity.
        detailInfoView.post(() -> {
            if (detailInfoView.getLineCount() > 1) {
                detailInfoView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        });

        // Null makes the QR row fall back to the cached ONLY_OWNER_ADD setting, as no fresh server
        // flag is at hand here.
        refreshQrcodeVisibility(null);

        refreshMemberMode(discussion);

    }

    private void refreshTitle(Discussion discussion) {
        // Both strings take the member count; showGroupInfo picks the group-info or the members
        // wording.
        int titleRes = showGroupInfo ? R.string.chat_info_title_group_info : R.string.chat_info_title_group_members;
        mTvTitle.setText(getResources().getString(titleRes, "" + discussion.mMemberContactList.size()));
    }

    private void refreshOwnerInfo(Discussion discussion) {
        // Three outcomes: a known owner shows name and avatar, with the name lookup scoped to the
        // org for internal discussions; no owner but org-owner rights shows only an arrow, whose
        // tap offers to claim ownership; otherwise the row is blank.
        if(this.discussion.mOwner != null) {
            showOwnerAvatar();
            UserNameBuilder builder = UserNameBuilder.newBuilder().setTextView(groupOwnerView).setUserId(this.discussion.mOwner.mUserId).setDomainId(this.discussion.mOwner.mDomainId);
            if(this.discussion.isInternalDiscussion()) {
                builder.setOrgId(this.discussion.mOrgId);
            }

            UserNameUtils.setUserName(builder);
            AvatarUtils.setUserAvatar(ownerAvatarView, this.discussion.mOwner.mUserId, this.discussion.mOwner.mDomainId, false, true);

        } else if(hasOrgOwnerRight(discussion)) {
            showOwnerArrow();
        } else {
            showOwnerAvatar();
            ownerAvatarView.setImageDrawable(null);
            groupOwnerView.setText("");
        }
    }

    private void showOwnerArrow() {
        ownerArrowView.setVisibility(View.VISIBLE);
        ownerAvatarView.setVisibility(View.GONE);
        groupOwnerView.setVisibility(View.GONE);
    }

    private void showOwnerAvatar() {
        ownerArrowView.setVisibility(View.GONE);
        ownerAvatarView.setVisibility(View.VISIBLE);
        groupOwnerView.setVisibility(View.VISIBLE);
    }

    /**
     * onlyOwnerAdd is tri-state. TRUE or FALSE is the just-fetched owner-only-invite flag; null
     * means read the cached ONLY_OWNER_ADD setting instead. Internal discussions never show the
     * code, and owners always do.
     */
    private void refreshQrcodeVisibility(@Nullable Boolean onlyOwnerAdd) {
        if(discussion.isInternalDiscussion()) {
            qrcodeLayout.setVisibility(View.GONE);
        } else if(discussion.isYouOwner(AtworkApplication.appContext)) {
            qrcodeLayout.setVisibility(View.VISIBLE);
        } else {
            if(onlyOwnerAdd != null) {
                setQrcodeVisible(!onlyOwnerAdd);
            } else {
                // The cached path hides the row when nothing is stored (null gives visible false)
                // and also when the stored setting is open; it is skipped if server settings
                // arrived after the read began.
                long currentTime = System.currentTimeMillis();
                loadOnlyOwnerAddSettingWith(configSetting -> {
                    if(currentTime > lastSettingUpdate) {
                        boolean visible = null != configSetting && !configSetting.isOpen();
                        setQrcodeVisible(visible);
                    }
                });
            }
        }
    }

    private void setQrcodeVisible(boolean visible) {
        if(visible) {
            qrcodeLayout.setVisibility(View.VISIBLE);
        } else {
            qrcodeLayout.setVisibility(View.GONE);
        }
    }

    private void refreshMemberMode(Discussion discussion) {
        // Internal discussions get no action cells and owners get both add and remove; other
        // members wait for the cached owner-only-invite setting, Noting when it is open and
        // OnlyCanAdd otherwise.
        if(this.discussion.isInternalDiscussion()) {
            memberMode = com.selnotro.atwork.modules.chat.adapter.MemberMode.Noting;
            memberAdapter.setData(memberMode, this.discussion.mMemberContactList);
            updateMoreButton(discussion);
        } else if(discussion.isYouOwner(AtworkApplication.appContext)) {
            memberMode = com.selnotro.atwork.modules.chat.adapter.MemberMode.CanAddAndRemove;
            memberAdapter.setData(memberMode, this.discussion.mMemberContactList);

            updateMoreButton(discussion);
        } else {
            long currentTime = System.currentTimeMillis();
            loadOnlyOwnerAddSettingWith(configSetting -> {
                // If server settings arrived after this read began, memberMode keeps whatever
                // applyMemberMode set, but the grid data and more row are still refreshed below.
                if(currentTime > lastSettingUpdate) {
                    if(null != configSetting && configSetting.isOpen()) {
                        memberMode = com.selnotro.atwork.modules.chat.adapter.MemberMode.Noting;
                    } else {
                        memberMode = com.selnotro.atwork.modules.chat.adapter.MemberMode.OnlyCanAdd;
                    }
                }

                memberAdapter.setData(memberMode, this.discussion.mMemberContactList);
                updateMoreButton(discussion);
            });
        }
    }

    /**
     * Same rule as refreshMemberMode but fed by the server flag and applied at once; setMode
     * changes only the mode, keeping the member list already in the adapter.
     */
    private void applyMemberMode(boolean onlyOwnerAdd) {
        if(discussion.isInternalDiscussion()) {
            memberMode = com.selnotro.atwork.modules.chat.adapter.MemberMode.Noting;
        } else if(discussion.isYouOwner(AtworkApplication.appContext)) {
            memberMode = com.selnotro.atwork.modules.chat.adapter.MemberMode.CanAddAndRemove;
        } else {
            if(onlyOwnerAdd) {
                memberMode = com.selnotro.atwork.modules.chat.adapter.MemberMode.Noting;
            } else {
                memberMode = com.selnotro.atwork.modules.chat.adapter.MemberMode.OnlyCanAdd;
            }
        }

        memberAdapter.setMode(memberMode);
        updateMoreButton(discussion);
    }

    private void syncAvatarFromCache() {
        // Only the avatar is copied from DiscussionCache; a missing cache entry leaves it
        // unchanged.
        Discussion storedDis = DiscussionCache.getInstance().getDiscussion(discussion.mDiscussionId);
        if (storedDis != null) {
            discussion.mAvatar = storedDis.getAvatar();
        }
    }

    private void confirmRoamingHistory() {
        // After confirmation the target is the partner for a one-to-one chat and the discussion
        // for any other type; paging starts seven days back with an end of -1 passed to the query.
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), ConfirmDialog.DialogStyle.SIMPLE);
        confirmDialog.setContent(R.string.confirm_romaing_history).setConfirmListener(dialog -> {

            String domainId;
            String targetId;
            MessageType type;
            if(chatType.equals(SessionType.User)) {
                domainId = currentUser.mDomainId;
                targetId = currentUser.mUserId;
                type = MessageType.User;
            } else {
                domainId = discussion.mDomainId;
                targetId = discussion.mDiscussionId;
                type = MessageType.Discussion;
            }
            progressDialog.showMessage(getResources().getString(R.string.romaing_messages));
            fetchRoamingMessages(domainId, type, targetId, TimeUtils.getTimeBeforeDays(7), -1);

        }).show();

    }

    /**
     * Pages through roaming history: each page is preprocessed, decorated, side-marked, merged
     * into its session and broadcast as ROMAING_MESSAGE_RECEIVED, then the next query starts at
     * the last message's deliveryTime. Each page is broadcast on its own, before it is known
     * whether more follow.
     */
    private void fetchRoamingMessages(final String domainId, final MessageType type, final String targetId, long start, long end) {
        ShareApi.queryRoamingMessages(mActivity, domainId, type, targetId, start, end, AtworkConfig.ROAMING_QUERY_TYPE, null, "first_in", AtworkConfig.ROAMING_MESSAGE_PAGE_SIZE, new ShareApi.ShareCallback() {
            @Override
            public void networkFail(int errorCode, String errorMsg) {
                // A failed page after detach returns without a toast.
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToast(getResources().getString(R.string.romaing_messages_network_fail));
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(List<ChatPostMessage> newMessageList, int totalNewMessageCount) {

                MessagePreprocessor.preprocess(newMessageList);
                MessageDecorator.decorate(newMessageList);

                for(ChatPostMessage newMessage : newMessageList){
                    MessageSideUtil.markMessageSide(mActivity, newMessage, false);
                }
                SessionManager.getInstance().updateSessionByMessages(targetId, type, newMessageList);

                Intent intent = new Intent("ROMAING_MESSAGE_RECEIVED");
                intent.putExtra(ChatDetailFragment.extraNewMessage, (Serializable)newMessageList);
                LocalBroadcastManager.getInstance(AtworkApplication.appContext).sendBroadcast(intent);


                // Paging stops when the reported count is below one page; with a page size of 20,
                // a count of 20 starts another query while a count of 13 ends with the success
                // toast.
                if (totalNewMessageCount < AtworkConfig.ROAMING_MESSAGE_PAGE_SIZE) {

                    LogUtil.d(TAG, "拉取7天漫游消息完毕");
                    // Wrapped because this success can run after the fragment detached, when
                    // getResources throws.
                    try {
                        ToastUtil.showToast(getResources().getString(R.string.romaing_messages_success));
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The last message of the page marks where the next query starts; a null entry
                    // there ends paging.
                    ChatPostMessage message = newMessageList.get(newMessageList.size() - 1);
                    if(message == null){
                        return;
                    }
                    fetchRoamingMessages(domainId, type, targetId, message.deliveryTime, -1);
                }
            }
        });
    }

    private void collapseMembers() {
        // Runs after the adapter has expanded: the info and other sections are hidden, the more
        // row goes away when the adapter has nothing more to show, and the title switches to the
        // members wording.
        groupInfoLayout.setVisibility(View.GONE);
        otherLayout.setVisibility(View.GONE);

        if(!memberAdapter.hasMore()) {
            moreLayout.setVisibility(View.GONE);
            moreButtonEnabled = false;
        }

        showGroupInfo = false;
        refreshTitle(discussion);
    }

    private void expandMembers() {
        // Returns quietly before any discussion has loaded, which covers the not-found path in
        // loadDiscussionInfo.
        if(!isAdded() || discussion == null) return;

        groupInfoLayout.setVisibility(View.VISIBLE);
        otherLayout.setVisibility(View.VISIBLE);
        moreButtonEnabled = true;
        showGroupInfo = true;
        memberAdapter.collapse();
        updateMoreButton(discussion);
        refreshTitle(discussion);
    }

    /**
     * The more row appears when members plus the grid's leading action cells reach nine:
     * CanAddAndRemove has two action cells so 7 members suffice, OnlyCanAdd has one so 8, and
     * other modes, null included, need 9.
     */
    private void updateMoreButton(Discussion discussion) {
        if(!moreButtonEnabled) {
            moreLayout.setVisibility(View.GONE);
            return;
        }

        if(com.selnotro.atwork.modules.chat.adapter.MemberMode.CanAddAndRemove.equals(memberMode)) {
            if(7 <= discussion.mMemberContactList.size()) {
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
        } else if(com.selnotro.atwork.modules.chat.adapter.MemberMode.OnlyCanAdd.equals(memberMode)) {
            if(8 <= discussion.mMemberContactList.size()) {
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
        } else {
            if(9 <= discussion.mMemberContactList.size()) {
                moreLayout.setVisibility(View.VISIBLE);
            } else {
                moreLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 载入群成员的在线状态
     */
    private void loadDiscussionMembers() {
        // Nothing is requested when the account has online status turned off.
        if(!AccountManager.getInstance().isOnlineStatusEnabled()) {
            return;
        }

        List<String> userIds = new ArrayList<>();
        for(DiscussionMember discussionMember : discussion.mMemberList) {
            userIds.add(discussionMember.mUserId);
        }

        loadMemberStatuses(userIds);
    }

    private void loadMemberStatuses(final List<String> userIds) {
        // New ids go to the front, and an id requested again appears more than once; whatever the
        // result, the whole grid is redrawn when the check completes.
        pendingUserIds.addAll(0, userIds);
        UserInfoManager.getInstance().checkOnlineList(mActivity, userIds, result -> {
            if(null != memberAdapter) {
                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shared by the grid's click handler and the adapter: add opens the picker with request code
     * 1, removeMember does the server removal, and remove only switches the adapter into remove
     * mode.
     */
    private ChatInfoActionListener memberActionListener = new ChatInfoActionListener() {
        @Override
        public void add() {
            // In a discussion its current members are preselected; a one-to-one chat has no
            // discussion, so the user from AtworkApplication.lookupUser and the chat partner are
            // preselected instead.
            if (discussion != null) {
                UserSelectControlAction action = new UserSelectControlAction();
                action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
                action.setSelectAction(UserSelectActivity.SelectAction.DISCUSSION);
                action.setSelectedContacts(discussion.getContactList());
                action.setFromTag(TAG);

                Intent data = UserSelectActivity.createIntent(getActivity(), action);
                startActivityForResult(data, 1);
            } else {
                AtworkApplication.lookupUser(new UserAsyncNetService.UserLookupCallback() {
                    @Override
                    public void onSuccess(@NonNull User user) {
                        List<User> userList = new ArrayList<>();
                        userList.add(user);
                        userList.add(currentUser);

                        UserSelectControlAction action = new UserSelectControlAction();
                        action.setSelectMode(UserSelectActivity.SelectMode.SELECT);
                        action.setSelectAction(UserSelectActivity.SelectAction.DISCUSSION);
                        action.setSelectedContacts(userList);
                        action.setFromTag(TAG);

                        Intent data = UserSelectActivity.createIntent(getActivity(), action);
                        startActivityForResult(data, 1);
                    }

                    @Override
                    public void networkFail(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
            }

        }

        @Override
        public void removeMember(final ShowListItem item) {
            // The owner cannot be removed; the check is skipped when the discussion has no owner.
            if(discussion.mOwner != null && item.getId().equals(discussion.mOwner.mUserId)) {
                ToastUtil.showToast(getResources().getString(R.string.not_allowed_delete_owner));
                return;
            }

            progressDialog.show(false);
            DiscussionApiHelper.getInstance().removeMember(getActivity(), discussion.mDiscussionId, item, new DiscussionCallback.Result() {
                @Override
                public void networkFail(int errorCode, String errorMsg) {
                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    ErrorHandler.handleError(ErrorHandler.ErrorModule.Group, errorCode, errorMsg);
                }

                @Override
                public void success() {
                    // The local list changes only after the server has accepted the removal.
                    discussion.removeMember(item);

                    removeMemberFromList(item);

                    // The header redraw and avatar re-read run 100 ms later, while the toast and
                    // dialog dismissal happen at once.
                    new Handler().postDelayed(()-> {
                        refreshDiscussionInfo(discussion);
                        syncAvatarFromCache();
                    }, 100);

                    ToastUtil.showToast(getResources().getString(R.string.remove_group_member_db_success));

                    if(progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }

        @Override
        public void remove() {
            memberAdapter.enterRemoveMode();
        }
    };

    /**
     * add and remove back the grid's action cells; removeMember takes one member out of the
     * discussion.
     */
    public interface ChatInfoActionListener {
        void add();
        void removeMember(ShowListItem showListItem);
        void remove();
    }

    private void bindClickListeners() {
        // Tapping more lets the adapter show every member and hides the info sections; back or
        // expandMembers restores them.
        moreLayout.setOnClickListener(v-> {
            memberAdapter.expand();
            collapseMembers();
        });

        // Opens the owner's profile when there is one; with no owner but org-owner rights it
        // starts the two-step claim-owner confirmation.
        groupOwnerLayout.setOnClickListener(v-> {
            if(discussion != null) {
                if(discussion.mOwner != null) {
                    UserApiHelper.getInstance().queryUser(getActivity(), discussion.mOwner.mUserId, discussion.mOwner.mDomainId, new UserAsyncNetService.UserLookupCallback() {
                        @Override
                        public void onSuccess(@NonNull User user) {
                            if(getActivity() != null) {
                                startActivity(PersonalInfoActivity.newIntent(getActivity(), user));
                            }
                        }

                        @Override
                        public void networkFail(int errorCode, String errorMsg) {
                            ErrorHandler.handleError(errorCode, errorMsg);
                        }
                    });
                } else if(hasOrgOwnerRight(discussion)) {
                    confirmSetEmptyOwner();
                }
            }
        });

        // Light apps pin through a session built by setLightAppTop; every other type flips the pin
        // state directly.
        setTopSwitch.setOnClickNotPerformToggle(() -> {
            if(chatType.equals(SessionType.LightApp)) {
                setLightAppTop();
            } else {
                toggleSetTop(chatIdentifier);
            }
        });

        // The dialog text and its action are chosen at tap time from current ownership.
        exitGroupView.setOnClickListener(v-> {
            ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), ConfirmDialog.DialogStyle.SIMPLE);
            if (discussion.isYouOwner(AtworkApplication.appContext)) {
                confirmDialog.setContent(R.string.dismiss_discussion_alert_tip).setConfirmListener(dialog -> dismissDiscussion());
            } else {
                confirmDialog.setContent(R.string.exit_discussion_alert_tip).setConfirmListener(dialog -> exitDiscussion());
            }
            confirmDialog.show();
        });

        roamingMessagesView.setOnClickListener(v-> confirmRoamingHistory());

        // Action cells lead the grid: in CanAddAndRemove position 0 adds and 1 enters remove mode,
        // in OnlyCanAdd position 0 adds, and in Noting every position is a member. In remove mode
        // a member tap does nothing here.
        memberGrid.setOnItemClickListener((parent, view, position, id) -> {
            if(com.selnotro.atwork.modules.chat.adapter.MemberMode.CanAddAndRemove.equals(memberMode)) {
                if (position == 0) {
                    memberActionListener.add();
                    return;
                } else if (position == 1) {
                    memberActionListener.remove();
                    return;
                }
            } else if(com.selnotro.atwork.modules.chat.adapter.MemberMode.OnlyCanAdd.equals(memberMode)) {
                if(position == 0) {
                    memberActionListener.add();
                    return;
                }
            }

            if(!memberAdapter.isRemoveMode()) {
                // The adapter item supplies id and domain; the profile opens only if the activity
                // still exists when the lookup returns.
                ShowListItem showListItem = (ShowListItem) memberAdapter.getItem(position);
                UserApiHelper.getInstance().queryUser(mActivity, showListItem.getId(), showListItem.getDomainId(), new UserAsyncNetService.UserLookupCallback() {
                    @Override
                    public void onSuccess(@NonNull User user) {
                        if(getActivity() != null) {
                            Intent intent = PersonalInfoActivity.newIntent(getActivity().getApplicationContext(), user);
                            startActivityAnim(intent, false);
                        }
                    }

                    @Override
                    public void networkFail(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });
            }
        });

        groupNameLine.setOnClickListener(v -> {
            if (discussion != null) {
                startActivity(DiscussionModifyActivity.createIntent(getActivity(), discussion, ModifyFieldType.Field.NAME_MODIFY));
            }
        });

        qrcodeLayout.setOnClickListener(v-> {
            if(discussion != null) {
                startActivity(DiscussionQrcodeActivity.createIntent(mActivity, discussion));
            }
        });

        detailInfoLine.setOnClickListener(v -> {
            if (discussion != null) {
                startActivity(DiscussionModifyActivity.createIntent(getActivity(), discussion, ModifyFieldType.Field.DETAIL_MODIFY));
            }
        });


        // getView() is non-null here because bindClickListeners runs from onViewCreated.
        getView().findViewById(R.id.title_bar_common_back).setOnClickListener(view -> onBackPressed());

        notifySwitch.setOnClickNotPerformToggle(() -> {
            ChatNotifyManager manager = ChatNotifyManager.getInstance();
            // The switch does not toggle on tap. enable is the wanted new state, and the switch is
            // set only after the server accepts it; on failure it stays as it was.
            final boolean enable = !notifySwitch.isChecked();
            UserApiHelper.getInstance().updateUserSettings(mActivity, chatIdentifier, mDomainId, null, enable, new UserSettingNetService.SettingCallback() {
                @Override
                public void onSuccess() {
                    notifySwitch.setChecked(enable);
                    if(enable) {
                        manager.enableNotify(chatIdentifier, messageHandler);
                    } else {
                        manager.disableNotify(chatIdentifier, messageHandler);
                    }
                }

                @Override
                public void networkFail(int errorCode, String errorMsg) {
                    if (!isAdded()) {
                        return;
                    }
                    showSyncFailTip(enable);
                }
            });
        });

        syncWechatSwitch.setOnClickNotPerformToggle(() -> {
            // enable is the wanted state; the switch changes only in onSuccess, and chat types
            // other than User and Discussion ignore the tap.
            final boolean enable = !syncWechatSwitch.isChecked();

            if(chatType.equals(SessionType.User)) {
                UserApiHelper.getInstance().updateUserSettings(mActivity, chatIdentifier, mDomainId, enable, null, new UserSettingNetService.SettingCallback() {

                    @Override
                    public void onSuccess() {
                        syncWechatSwitch.setChecked(enable);
                        AppSessionManager.getInstance().setWeChatSync(mActivity, chatIdentifier, enable);
                    }

                    @Override
                    public void networkFail(int errorCode, String errorMsg) {
                        if (!isAdded()) {
                            return;
                        }
                        showSyncFailTip(enable);
                    }
                });
            } else if(chatType.equals(SessionType.Discussion)) {
                // Discussion settings go out as one request with all three flags, so the untouched
                // watermark and owner-only-invite values are copied from their switches.
                DiscussionSettingsRequest discussionSettingsRequest = new DiscussionSettingsRequest();
                discussionSettingsRequest.mWeChatSyncEnable = enable;
                discussionSettingsRequest.mWatermarkEnable = watermarkSwitch.isChecked();
                discussionSettingsRequest.mOnlyOwnerAdd = memberHandleSwitch.isChecked();

                DiscussionApiHelper.getInstance().updateDiscussionSettings(mActivity, chatIdentifier, discussionSettingsRequest, new UserSettingNetService.SettingCallback() {
                    @Override
                    public void onSuccess() {
                        syncWechatSwitch.setChecked(enable);
                        AppSessionManager.getInstance().setWeChatSync(mActivity, chatIdentifier, enable);
                    }

                    @Override
                    public void networkFail(int errorCode, String errorMsg) {
                        if (!isAdded()) {
                            return;
                        }
                        showSyncFailTip(enable);
                    }
                });
            }
        });

        groupFileLine.setOnClickListener(view -> {
            if (null ==  discussion) {
                return;
            }

            // The folder record only feeds one flag argument: true when no record is stored for
            // this discussion.
            final String folderId = OrganizationSettingsHelper.getInstance().getDiscussionRecord(mActivity, discussion.mDiscussionId);
            startActivity(OrgDropboxActivity.createIntent(mActivity, Dropbox.OwnerType.Discussion, discussion.mDiscussionId, discussion.mDomainId,
                    getString(R.string.group_file), discussion.mName, null, null,
                    null, TextUtils.isEmpty(folderId), false));
        });

        watermarkSwitch.setOnClickNotPerformToggle(() -> {
            // Only discussions send the change; onSuccess writes it to the switch, cache and
            // database through saveWatermarkEnable.
            final boolean enable = !watermarkSwitch.isChecked();

            if(chatType.equals(SessionType.Discussion)) {
                DiscussionSettingsRequest discussionSettingsRequest = new DiscussionSettingsRequest();
                discussionSettingsRequest.mWeChatSyncEnable = syncWechatSwitch.isChecked();
                discussionSettingsRequest.mWatermarkEnable = enable;
                discussionSettingsRequest.mOnlyOwnerAdd = memberHandleSwitch.isChecked();

                DiscussionApiHelper.getInstance().updateDiscussionSettings(mActivity, chatIdentifier, discussionSettingsRequest, new UserSettingNetService.SettingCallback() {
                    @Override
                    public void onSuccess() {
                        ToastUtil.showToast(getString(R.string.setting_success));
                        saveWatermarkEnable(enable);
                    }

                    @Override
                    public void networkFail(int errorCode, String errorMsg) {
                        if (!isAdded()) {
                            return;
                        }
                        showSyncFailTip(enable);
                    }
                });
            }
        });

        groupAvatarLayout.setOnClickListener(v-> {
            showTextPopDialog();
        });

        transferOwnerLayout.setOnClickListener(v-> {
            // The static holder is cleared before the picker opens so handleOwnerTransferResult
            // sees only this pick; the result returns with request code 2.
            UserSelectActivity.SelectedContactHolder.clear();

            DiscussionMemberSelectControlAction action = new DiscussionMemberSelectControlAction();
            action.setDiscussionId(discussion.mDiscussionId);
            action.setSelectType(2);

            startActivityForResult(DiscussionMemberSelectActivity.createIntent(getActivity(), action), 2);
        });

        fileSettingLayout.setOnClickListener(view -> {
            // The read-only flag passed on is true only when VoipInfo exists for this discussion
            // and has mReadOnly set.
            VoipInfo voipInfo = VoipInfoLoader.getInstance().getVoipInfo(mActivity, this.discussion.mDiscussionId);
            startActivity(DropboxRWSettingActivity.createIntent(this.getActivity(), this.discussion.getId(),
                    this.discussion.getDomainId(), Dropbox.OwnerType.Discussion, null != voipInfo && voipInfo.mReadOnly));
        });

        memberHandleSwitch.setOnClickNotPerformToggle(()-> {
            // The wanted value is the inverse of the current switch; the other two flags come from
            // their switches, and success stores the new value through saveOnlyOwnerAdd.
            final boolean onlyOwnerAdd = !memberHandleSwitch.isChecked();

            DiscussionSettingsRequest discussionSettingsRequest = new DiscussionSettingsRequest();
            discussionSettingsRequest.mWeChatSyncEnable = syncWechatSwitch.isChecked();
            discussionSettingsRequest.mWatermarkEnable = watermarkSwitch.isChecked();
            discussionSettingsRequest.mOnlyOwnerAdd = onlyOwnerAdd;
            DiscussionApiHelper.getInstance().updateDiscussionSettings(mActivity, chatIdentifier, discussionSettingsRequest, new UserSettingNetService.SettingCallback() {
                @Override
                public void onSuccess() {
                    saveOnlyOwnerAdd(discussion, onlyOwnerAdd);
                    ToastUtil.showToast(getString(R.string.setting_success));
                }

                @Override
                public void networkFail(int errorCode, String errorMsg) {
                    if (!isAdded()) {
                        return;
                    }
                    showSyncFailTip(onlyOwnerAdd);
                }
            });
        });
    }

    private void toggleSetTop(String identifier) {
        // The switch does not flip on tap, so its checked state is still the old one: checked
        // writes 0, unchecked writes 1, then toggle updates the switch. A known session is changed
        // directly and announced; otherwise SessionManager finds it by id.
        if (setTopSwitch.isChecked()) {
            if (session == null) {
                SessionManager.getInstance().setTopById(identifier, 0);
            } else {
                SessionManager.getInstance().setTop(session, 0);
                ChatItemLauncher.notifySessionChanged(getActivity(), session);
            }

        } else {
            if (session == null) {
                SessionManager.getInstance().setTopById(identifier, 1);
            } else {
                SessionManager.getInstance().setTop(session, 1);
                ChatItemLauncher.notifySessionChanged(getActivity(), session);
            }
        }
        setTopSwitch.toggle();
    }

    private void setLightAppTop() {
        // The session is built from a fresh app query on each toggle: an existing session is
        // reused, its name, type, timestamp and URL entry are refreshed, and a new one is created
        // when SessionManager has none.
        AppManager.getInstance().queryApp(mActivity, chatIdentifier, mOrgId, new AppManager.AppResultCallback() {
            @Override
            public void onResult(@NonNull App app) {

                ChatSession chatSession = SessionManager.getInstance().getSession(chatIdentifier, null);
                if(null == chatSession) {
                    chatSession = new ChatSession();
                }

                chatSession.identifier = chatIdentifier;
                chatSession.name = app.mName;
                chatSession.type = SessionType.LightApp;
                chatSession.lastTimestamp = TimeUtils.getCurrentTimeMillis();
                chatSession.entryType = ChatSession.SessionEntryType.To_URL;
                // The entry value comes from the access endpoint keyed MOBILE, only for a LightApp
                // with endpoints; otherwise any earlier value stays.
                if(app instanceof LightApp && null != ((LightApp) app).mAccessEndPoints) {
                    chatSession.entryValue = ((LightApp) app).mAccessEndPoints.get("MOBILE");
                }

                // As in toggleSetTop, the switch still shows the old state here: checked writes 0,
                // unchecked writes 1.
                if (setTopSwitch.isChecked()) {
                    chatSession.top = 0;
                } else {
                    chatSession.top = 1;
                }

                setTopSwitch.toggle();

                // Membership is tested against sessionsByIdentifier, while the new session is
                // appended to getSessionList.
                if (!SessionManager.getInstance().sessionsByIdentifier.containsKey(chatIdentifier)) {
                    SessionManager.getInstance().getSessionList().add(chatSession);
                }

                ChatSearchManager.getInstance().updateSession(chatSession);

                ChatItemNotifier.notifyChatListRefresh();
            }

            @Override
            public void networkFail(int errorCode, String errorMsg) {
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });

    }

    private void confirmSetEmptyOwner() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), ConfirmDialog.DialogStyle.SIMPLE);
        // First of two confirmations; the second names the discussion and performs the claim.
        confirmDialog.setContent(R.string.internal_discussion_empty_owner_set_tip).setConfirmListener(dialog -> setEmptyOwnerAgain()).show();
    }

    public void setEmptyOwnerAgain() {
        String confirmTipFormat = getString(R.string.internal_discussion_empty_owner_set_tip_again, this.discussion.mName);
        ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), ConfirmDialog.DialogStyle.SIMPLE);
        confirmDialog.setContent(confirmTipFormat).setConfirmListener(dialog -> {
            final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
            // claimOwner receives the discussion object, and on success the header and owner-only
            // rows are rebuilt from it.
            DiscussionApiHelper.getInstance().claimOwner(getActivity(), discussion, new ApiCallback() {
                @Override
                public void onSuccess() {
                    refreshDiscussionInfo(discussion);
                    refreshAllSettings();
                    loadingDialog.dismiss();
                    ToastUtil.showToast(getString(R.string.setting_success));
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    loadingDialog.dismiss();
                    ErrorHandler.handleError(ErrorHandler.ErrorModule.Group, errorCode, errorMsg);
                }
            });
        }).show();
    }

    private boolean hasOrgOwnerRight(Discussion discussion) {
        // Both must hold: the discussion is internal and its organization is set up for custom
        // discussions.
        return discussion.isInternalDiscussion() &&
                OrganizationSettingsManager.getInstance().isCustomDiscussion(discussion.mOrgId);
    }

    /**
     * The tip names the intended state: enable true means the user tried to turn the option on. It
     * is used for the notify and watermark switches as well as sync.
     */
    public void showSyncFailTip(boolean enable) {
        if (enable) {
            ToastUtil.showLongToast(getString(R.string.open_setting_we_chat_sync_fail));
        } else {
            ToastUtil.showLongToast(getString(R.string.close_setting_we_chat_sync_fail));
        }
    }


    private void registerReceivers() {
        // The refresh and finish receivers use the activity's manager and the session-invalid
        // receiver the application's; unregisterReceivers undoes each with the same context.
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(refreshReceiver, new IntentFilter("refresh_chat_info"));
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(finishReceiver, new IntentFilter("ACTION_FINISH"));
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(sessionInvalidReceiver, new IntentFilter("SESSION_INVALID"));
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(sessionInvalidReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(refreshReceiver);
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(finishReceiver);
    }

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a finish broadcast for this chat's identifier closes the screen;
            // sendFinishAction builds that broadcast.
            if("ACTION_FINISH".equals(intent.getAction())) {
                String chatIdentifier = intent.getStringExtra("DATA_CHAT_IDENTIFIER");

                if(ChatInfoFragment.this.chatIdentifier.equals(chatIdentifier)) {
                    finishScreen(false);
                }
            }
        }
    };

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
           // Any refresh broadcast redraws the grid from the adapter's current data.
           memberAdapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver sessionInvalidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String identifier = intent.getStringExtra("SESSION_INVALID_ID");
            // A missing type arrives as -1 and is still handed to SessionInvalidHelper; the
            // identifier match ignores letter case.
            int sessionType = intent.getIntExtra("SESSION_INVALID_TYPE", -1);
            if (!TextUtils.isEmpty(identifier) && identifier.equalsIgnoreCase(ChatInfoFragment.this.chatIdentifier)) {
                showErrorTip(SessionInvalidHelper.getTipRes(sessionType));
            }
        }
    };

    private void exitDiscussion() {
        // The logged-in user's id is sent as the member who leaves.
        DiscussionApiHelper.getInstance().exitDiscussion(getActivity(), AppSessionManager.getInstance().getLoginUserId(getActivity()), discussion.mDiscussionId, new DiscussionCallback.Result() {
            @Override
            public void networkFail(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorModule.Group, errorCode, errorMsg);
            }

            @Override
            public void success() {
                // As with the dismiss, the toast shows even once the fragment has detached, and
                // only an attached one navigates.
                ToastUtil.showToast(AtworkApplication.appContext.getResources().getString(R.string.exit_discussion_success));
                if (!ChatInfoFragment.this.isAdded()) {
                    return;
                }
                startActivity(MainActivity.newIntent(getActivity(), false));
                finish();
            }
        });

    }

    private void dismissDiscussion() {
        // dismissing stays true once the dismiss succeeds.
        dismissing = true;
        progressDialog.show();
        DiscussionApiHelper.getInstance().dismissDiscussion(getActivity(), discussion.mDiscussionId, new DiscussionCallback.Result() {

            @Override
            public void networkFail(int errorCode, String errorMsg) {
                dismissing = false;

                // The dialog is only touched while attached, but the error is reported either way.
                if (ChatInfoFragment.this.isAdded()) {
                    progressDialog.dismiss();
                }
                ErrorHandler.handleError(ErrorHandler.ErrorModule.Group, errorCode, errorMsg);
            }

            @Override
            public void success() {
                toastMessage(AtworkApplication.appContext.getResources().getString(R.string.dismiss_discussion_success));

                if (!ChatInfoFragment.this.isAdded()) {
                    return;
                }

                progressDialog.dismiss();
                startActivity(MainActivity.newIntent(getActivity(), false));
                finish();
            }
        });
    }

    private void updateDiscussionAvatar() {
        // The whole discussion, including the avatar set in onAvatarUploaded, is sent;
        // dismissLoading runs on both paths and success redraws the avatar row.
        DiscussionApiHelper.getInstance().modifyDiscussion(getActivity(), discussion, new DiscussionCallback.Result() {

            @Override
            public void networkFail(int errorCode, String errorMsg) {
                ErrorHandler.handleError(ErrorHandler.ErrorModule.Group, errorCode, errorMsg);
                dismissLoading();
            }

            @Override
            public void success() {
                toast(R.string.modify_group_info_success);
                dismissLoading();
                refreshAvatar();
            }
        });
    }

    private void adjustDetailInfoWidth() {
        // The pre-draw listener runs before each frame and stays attached: max width = screen
        // width - title width - 60dp. On a 1080 px screen with a 240 px title and 60dp = 180 px,
        // the intro may use 660 px. Setting it only on change avoids relayout every frame, and
        // returning true lets drawing go on.
        detailInfoTitleView.getViewTreeObserver().addOnPreDrawListener(() -> {
            int maxWidth = DisplayUtils.getScreenWidth(getActivity()) - detailInfoTitleView.getMeasuredWidth() - DensityUtils.dip2px(getActivity(), 60);
            if (detailInfoView.getMaxWidth() != maxWidth) {
                detailInfoView.setMaxWidth(maxWidth);
            }
            return true;
        });
    }

    @Override
    protected boolean onBackPressed() {
        // Back first restores the info view of a discussion whose members are expanded; a second
        // back, or any back for other chat types, finishes.
        if(SessionType.Discussion.equals(chatType) && !groupInfoLayout.isShown()) {
            expandMembers();
        } else {
            finish();
        }
        return false;
    }


    /**
     * Any instance open for this chat identifier closes through its finishReceiver.
     */
    public static void sendFinishAction(Context context, String chatIdentifier) {
        Intent intent = new Intent("ACTION_FINISH");
        intent.putExtra("DATA_CHAT_IDENTIFIER", chatIdentifier);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
