/*
 * Lets the user pick contacts, or pick a chat, discussion or organization session to send or
 * forward messages to, depending on the UserSelectControlAction read from the launching intent.
 * onCreate binds views, copies the control params into fields, then shows the contact fragment or
 * an organization tree in one of four containers, while search results from SelectUserHead replace
 * those panes with a ListView. Each selection change fans out to every registered
 * UserSelectListener and refreshes the OK button. In SELECT mode the result goes back through the
 * static SelectedContactHolder with RESULT_OK. In SEND_MESSAGES mode the chosen target receives
 * the messages, or a discussion is first created for several targets. Local broadcasts carry
 * organization-scope changes to the search head and session invalidation.
 */
package com.selnotro.atwork.modules.group.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.appservice.DiscussionManager;
import com.selnotro.atwork.appservice.DomainManager;
import com.selnotro.atwork.appservice.UserInfoManager;
import com.selnotro.atwork.appservice.VoipManager;
import com.selnotro.atwork.component.ForwardDialog;
import com.selnotro.atwork.component.dialog.ConfirmDialog;
import com.selnotro.atwork.component.dialog.DialogCallbacks;
import com.selnotro.atwork.infrastructure.manager.AccountManager;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.TreeItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatMultiPartMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.UndoPost;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;
import com.selnotro.atwork.infrastructure.utils.CallHelper;
import com.selnotro.atwork.infrastructure.utils.CollectionUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.infrastructure.utils.TimeUtil;
import com.selnotro.atwork.modules.chat.detail.ChatInfoFragment;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.adapter.OrganizationListHelper;
import com.selnotro.atwork.modules.chat.detail.SessionInvalidType;
import com.selnotro.atwork.modules.chat.item.ChatItemUtil;
import com.selnotro.atwork.modules.chat.item.ChatSelectHelper;
import com.selnotro.atwork.modules.chat.item.ResendUtil;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.chat.permission.ChatPermissionHelper;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.contact.activity.EmployeeTreeActivity;
import com.selnotro.atwork.modules.contact.adapter.ContactListAdapter;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;
import com.selnotro.atwork.modules.contact.tree.ContactFragment;
import com.selnotro.atwork.modules.contact.tree.OrganizationTreeFragment;
import com.selnotro.atwork.modules.friend.fragment.FriendSelectFragment;
import com.selnotro.atwork.modules.group.component.SelectUserHead;
import com.selnotro.atwork.modules.group.fragment.DiscussionSelectFragment;
import com.selnotro.atwork.modules.group.listener.UserSelectListener;
import com.selnotro.atwork.modules.group.loader.ItemLoader;
import com.selnotro.atwork.modules.group.module.UserSelectControlAction;
import com.selnotro.atwork.modules.voip.activity.CallActivity;
import com.selnotro.atwork.modules.voip.util.VoipUtil;
import com.selnotro.atwork.support.AtworkBaseActivity;
import com.selnotro.atwork.utils.AvatarUtil;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.MessageSideUtil;
import com.selnotro.atwork.utils.SelectTipUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserSelectActivity extends AtworkBaseActivity {

    /**
     * Shared by the receiver registration and the static broadcast helpers at the end of the
     * class, so sender and receiver always use the same action.
     */
    private static final String ACTION_ORG_CODE_CHANGED = "org_code_changed";
    private ContactListAdapter contactAdapter;
    private UserSelectControlAction controlAction;
    private DiscussionSelectFragment discussionFragment;
    private ContactFragment contactFragment;
    private Organization organization;
    private Boolean suggestiveHideMe;
    private Boolean mandatoryFilterSenior;
    private OrganizationTreeFragment treeFragment;
    private FriendSelectFragment friendsFragment;
    private FrameLayout userSelectContainer;
    private FrameLayout contactTreeContainer;
    private FrameLayout discussionContainer;
    private FrameLayout friendsContainer;
    /**
     * Upper bound on selected plus fixed (not-allowed) entries, checked by canSelectMore and
     * canSelectAll; -1 from the params is replaced by getDefaultMaxCount, and 1 turns on single
     * selection.
     */
    private int maxCount;
    /**
     * Every listener here is told about each selection change: the search head always, the contact
     * fragment in SELECT mode, and the tree and friends fragments once they are first created.
     */
    private List<UserSelectListener> selectListeners = new ArrayList<>();
    private Button okButton;
    private ListView listView;
    private SelectUserHead selectUserHead;
    private SelectMode selectMode;
    private SendMode sendMode;
    private SelectAction selectAction;
    /**
     * When true, tapping a list item finishes immediately with that item, and the OK button is
     * hidden.
     */
    private boolean singleSelect;

    /**
     * When true, OK with nothing selected still calls confirmSelection instead of showing a toast,
     * and updateOkButton leaves the text colour as it is.
     */
    private boolean allowEmptyOk = false;
    /**
     * When true, contacts cached in SelectedContactHolder are shown as fixed entries that cannot
     * be toggled, rather than as a normal selection.
     */
    private boolean notAllowedSelected;
    /**
     * True opens the chat detail with the messages still unsent; false applies each message to the
     * target directly, shows a toast and closes.
     */
    private boolean sendAsOneMessage = true;
    private String fromTag;
    /**
     * Preselected items from the params; loadControlParams marks each as selected, and they are
     * handed to the contact and tree fragments as arguments.
     */
    private ArrayList<? extends ShowListItem> selectedContacts;
    /**
     * Messages to be sent or forwarded; onUndoPost removes recalled ones from this list before any
     * target is chosen.
     */
    private List<ChatPostMessage> messages;

    private LoaderCallback loaderCallback = new LoaderCallback();
    private ImageView mBackView;
    private TextView mTitleView;
    /**
     * Remembers which pane was showing, so onHeadBack can restore it when the search list closes;
     * null in the plugin employee-list mode without a tree, where nothing is restored.
     */
    private ViewModel viewModel = ViewModel.ContactViewModel;
    /**
     * Root tree items per organization, saved by addOrShowTree when the tree switches
     * organization, so returning to one restores its items without reloading them.
     */
    private HashMap<Organization, List<TreeItem>> orgContactCache = new HashMap<>();

    private enum ViewModel{
        ContactViewModel,
        ContactTreeViewModel,
        DiscussionViewModel,
        MyFriendsViewModel,
        SearchViewModel,
    }

    /**
     * Serves loader 0, which initData starts only in SEND_MESSAGES mode; the sessions that
     * ItemLoader returns are handed to OrganizationListHelper.
     */
    private class LoaderCallback implements LoaderManager.LoaderCallbacks<List<ChatSession>> {

        @Override
        public Loader<List<ChatSession>> onCreateLoader(int id, Bundle args) {
            return new ItemLoader(UserSelectActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<List<ChatSession>> loader, List<ChatSession> data) {
            onOrganizationsLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<List<ChatSession>> loader) {

        }

        /**
         * The helper instance is not kept, so any effect of the loaded sessions comes from its
         * constructor working on this activity.
         */
        public void onOrganizationsLoaded(final Loader<List<ChatSession>> loader, final List<ChatSession> items) {
            new OrganizationListHelper(UserSelectActivity.this, items);
        }
    }

    /**
     * 联系人选择控制类型
     */
    public enum SelectMode implements Serializable {
        NO_SELECT,
        /**
         * Returns the chosen contacts to the caller through SelectedContactHolder and RESULT_OK.
         */
        SELECT,
        SEND_MESSAGES,//转发多条消息或者单条消息
    }

    /**
     * Chooses the default selection limit (500 for DISCUSSION, AppState.VOIP_MAX_COUNT for VOIP)
     * and the tip shown when that limit is reached; it is also passed to every fragment.
     */
    public enum SelectAction implements Serializable{
        DISCUSSION,
        VOIP
    }

    /**
     * Decides which confirm dialog the select methods show and which send path runs after
     * confirmation; with a mode outside these checks nothing is sent.
     */
    public enum SendMode implements Serializable{

        FORWARDS_ITEM_BY_ITEM,//逐条转发
        FORWARDS_MULTIPART,  //大卡多转发
        SEND_MESSAGE, //通用消息发送, 先显示发送框再跳转详情(支持多条)
        SEND_CARD,  //名片卡片发送
        SEND_LINK,  //链接卡片发送
    }


    /**
     * initData reads the action back under the same "DATA_USER_SELECT_PARAMS" key with
     * getParcelableExtra.
     */
    public static Intent createIntent(Context context, UserSelectControlAction controlAction) {
        Intent intentRet = new Intent();
        intentRet.putExtra("DATA_USER_SELECT_PARAMS", controlAction);
        intentRet.setClass(context, UserSelectActivity.class);

        return intentRet;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_user);

        // Views must be bound before initData, which writes to the OK button, title and search
        // head.
        bindViews();
        initData();
        initListeners();
        registerReceivers();
        // Must run after initData, because the fragment arguments use the select mode and
        // preselected contacts, and before showContactView and registerSelectListeners, which both
        // use contactFragment.
        addContactFragment();

        // Plugin employee-list mode either opens the organization tree once the organization has
        // been fetched, or, without a tree, hides the contact pane and leaves only the head and
        // the search list.
        if (isFromPluginEmployeeList()) {
            if(AppState.instance.isShowOrgTree()){
                DomainManager.getInstance().fetchOrganization(this, org -> {
                    showContactTree(org);
                    // Preselected contacts are applied only after the asynchronous fetch has shown
                    // the tree.
                    applySelectedContacts();

                });

            } else {
                viewModel = null;
                userSelectContainer.setVisibility(View.GONE);
                applySelectedContacts();
            }

        } else {
            showContactView();
        }

        updateOkButton();

        // The adapter only backs search results; single-select mode changes how it renders rows.
        contactAdapter = new ContactListAdapter(this, true);
        contactAdapter.setSingleSelect(singleSelect);

        listView.setAdapter(contactAdapter);

        registerSelectListeners();

        // CallHelper is attached only when VoIP is enabled, no call is active and the screen was
        // opened from CallActivity; onDestroy checks the same condition before detaching.
        if(VoipUtil.isEnabled() && !VoipManager.getInstance().getCurrentCall().isActive() && CallActivity.TAG.equals(fromTag)) {
            CallHelper.attach(this);
        }
    }


    /**
     * Pushes the preselected contacts into the head and refreshes the OK label; does nothing when
     * there are none.
     */
    private void applySelectedContacts() {
        if(!CollectionUtil.isEmpty(selectedContacts)){ //根据传入的选中数据,初始化选中列表
            selectUserHead.onItemsSelected(selectedContacts);
            updateOkButton();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceivers();

        // Same condition as in onCreate, so detach pairs with the attach made there.
        if(VoipUtil.isEnabled() && !VoipManager.getInstance().getCurrentCall().isActive() && CallActivity.TAG.equals(fromTag)) {
            CallHelper.detach(this);
        }
    }

    /**
     * Drops every pending message whose deliveryId matches an undone envelope id. For example,
     * with messages [a, b] and undo ids [a's deliveryId], removed is [a] and messages is [b], so
     * the dialog shows a with finishSelf false. If nothing matched, no dialog appears.
     */
    @Override
    public void onUndoPost(UndoPost undoPost) {

        if(undoPost == null || messages == null){
            return;
        }


        List<ChatPostMessage> removed = new ArrayList<>();

        for(String envId : undoPost.mEnvIds){

            for(ChatPostMessage message : messages){

                if(envId.equals(message.deliveryId)){

                    removed.add(message);
                }
            }

        }
        // Runs before the emptiness check; removeAll with an empty list changes nothing.
        messages.removeAll(removed);

        if(CollectionUtil.isEmpty(removed)){
            return;
        }

        // finishSelf is true only when the undo left no messages to send, so the confirm button
        // then leaves this screen.
        showResendDialog(this, removed.get(0), CollectionUtil.isEmpty(messages));

    }

    /**
     * @param finishSelf 为true时确认后打开发送者的会话并关闭当前页面
     */
    protected void showResendDialog(Context context, BaseMessage message, boolean finishSelf) {

        // The text comes from ResendUtil for the recalled message; when finishSelf is false,
        // confirm only dismisses the dialog, and when it is true it opens the chat with the
        // message's sender and closes this activity.
        ConfirmDialog resendDialog = new ConfirmDialog(context, ConfirmDialog.DialogStyle.SIMPLE)
                .setContent(ResendUtil.buildText(context, message))
                .withCancelButton()
                .setConfirmListener(confirmBtn -> {

                    if(finishSelf) {
                        startActivity(ChatDetailActivity.createIntent(context, MessageSideUtil.getSender(message).mUserId));
                        finish();
                    }
                });

        // Not cancelable, so the dialog ends only through its cancel or confirm button.
        resendDialog.setCancelable(false);
        resendDialog.show();

    }

    /**
     * Both receivers use the application context's LocalBroadcastManager, the same instance
     * unregisterReceivers uses in onDestroy.
     */
    private void registerReceivers() {

        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(sessionInvalidReceiver, new IntentFilter("SESSION_INVALID"));

        LocalBroadcastManager.getInstance(AtworkApplication.appContext).registerReceiver(orgCodeChangedReceiver, new IntentFilter(ACTION_ORG_CODE_CHANGED));

    }


    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(sessionInvalidReceiver);
        LocalBroadcastManager.getInstance(AtworkApplication.appContext).unregisterReceiver(orgCodeChangedReceiver);
    }

    private BroadcastReceiver sessionInvalidReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only reacts when opened from ChatInfoFragment; a missing type extra yields -1, which
            // is passed to SessionInvalidType.fromCode as is.
            if (ChatInfoFragment.TAG.equalsIgnoreCase(fromTag)) {
                int invalidCode = intent.getIntExtra("SESSION_INVALID_TYPE", -1);
                onSessionInvalid(SessionInvalidType.fromCode(invalidCode), false);
            }
        }
    };


    private BroadcastReceiver orgCodeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // broadcastAllOrgChange sends no "data_org_code" extra, so codes is null in that case.
            ArrayList<String> codes = intent.getStringArrayListExtra("data_org_code");
            ArrayList<String> isAllOrg = intent.getStringArrayListExtra("data_is_all_org");

            selectUserHead.setSearchModeAndOrgCodes(codes, isAllOrg);
            // The select mode is reapplied after every scope change, together with the
            // senior-filter flag from the params.
            selectUserHead.setSelectMode(selectMode, mandatoryFilterSenior);
        }
    };

    private void bindViews() {
        userSelectContainer = (FrameLayout) findViewById(R.id.select_user_fragment);
        contactTreeContainer = (FrameLayout) findViewById(R.id.select_contact_tree_fragment);
        discussionContainer = (FrameLayout) findViewById(R.id.select_discussion_fragment);
        friendsContainer = (FrameLayout) findViewById(R.id.select_friends_fragment);
        listView = (ListView) findViewById(R.id.select_user_list_view);
        selectUserHead = (SelectUserHead) findViewById(R.id.select_user_contact_head);
        okButton = (Button) findViewById(R.id.select_user_ok);
        mBackView = (ImageView) findViewById(R.id.title_bar_select_user_back);
        mTitleView = (TextView) findViewById(R.id.title_bar_select_user_title);
    }

    /**
     * With a count above zero, the text turns black and shows the count, e.g. 3 selected gives
     * R.string.ok_with_num formatted with 3. With zero, the text becomes plain OK and is greyed
     * only when an empty confirm is not allowed.
     */
    private void updateOkButton(){
        int num = selectUserHead.getSelectedNum();
        if(num > 0){
            okButton.setTextColor(getResources().getColor(R.color.common_item_black));
            okButton.setText(getResources().getString(R.string.ok_with_num, num));
        } else{
            if(!allowEmptyOk){
                okButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));
            }
            okButton.setText(getResources().getString(R.string.ok));
        }
    }

    private void initData() {

        // Starts grey, since nothing is selected yet; updateOkButton changes it later.
        okButton.setTextColor(getResources().getColor(R.color.title_bar_rightest_text_gray));

        controlAction = (UserSelectControlAction) getIntent().getParcelableExtra("DATA_USER_SELECT_PARAMS");

        // Precondition: selectMode is dereferenced below, so the intent must carry control params
        // with a select mode.
        loadControlParams();

        // For example, a DISCUSSION action with max -1 gets 500, while a max of 1 keeps the value
        // and enables single selection.
        if(-1 == maxCount) {
            maxCount = getDefaultMaxCount();

        } else if(1 == maxCount){
            singleSelect = true;

        }

        if (selectMode.equals(SelectMode.SELECT)) {

            mTitleView.setText(getResources().getString(R.string.select_contact_title));

            // The holder is static, so it can still hold the result of a previous selection
            // screen; it is applied either as fixed entries or as a normal selection.
            List<ShowListItem> cachedSelectedContacts = SelectedContactHolder.getSelectedContacts();

            if (null != cachedSelectedContacts) {
                if (notAllowedSelected) {
                    selectUserHead.setNotAllowedSelectedContacts(cachedSelectedContacts);

                } else {
                    selectUserHead.onItemsSelected(cachedSelectedContacts);
                }
            }

        } else if (SelectMode.SEND_MESSAGES.equals(selectMode)) {

            selectUserHead.setVisibility(View.GONE);

            if(SendMode.SEND_CARD.equals(sendMode) || SendMode.SEND_LINK.equals(sendMode) || SendMode.SEND_MESSAGE.equals(sendMode)){
                mTitleView.setText(R.string.select_send_title);

            } else {
                mTitleView.setText(getResources().getString(R.string.select_resend_title));

            }

            okButton.setVisibility(View.GONE);

            // forceLoad makes the loader query current sessions now instead of waiting for content
            // changes.
            getLoaderManager().initLoader(0, null, loaderCallback).forceLoad();//查询当前Session
        }


        // In single selection a tap finishes the screen, so there is nothing for OK to confirm.
        if(singleSelect){
            okButton.setVisibility(View.GONE);
        }

    }

    /**
     * Copies every option from the control action into fields; when the action is null all fields
     * keep their defaults. Preselected items are flagged as selected so every list shows them
     * checked.
     */
    private void loadControlParams() {
        if(controlAction != null) {
            selectMode = controlAction.getSelectMode();
            selectAction = controlAction.getSelectAction();
            sendMode = controlAction.getSendMode();
            allowEmptyOk = controlAction.isAllowEmpty();
            suggestiveHideMe = controlAction.getSuggestiveHideMe();
            notAllowedSelected = controlAction.isNotAllowedSelected();
            sendAsOneMessage = controlAction.isSendAsOneMessage();
            messages = controlAction.getPostItems();
            mandatoryFilterSenior = controlAction.getMandatoryFilterSenior();
            selectedContacts = controlAction.getPreselected();
            if (!CollectionUtil.isEmpty(selectedContacts)) {
                for (ShowListItem item : selectedContacts) {
                    item.select(true);
                }
            }

            maxCount = controlAction.getMax();
            fromTag = controlAction.getFromTag();
        }
    }

    /**
     * The contact fragment listens only in SELECT mode; the tree and friends fragments are added
     * when first created, in addOrShowTree and showFriendsView.
     */
    private void registerSelectListeners() {
        selectListeners.add(this.selectUserHead);
        if (selectMode.equals(SelectMode.SELECT)) {
            selectListeners.add(contactFragment);
        }
    }

    /**
     * Card and link modes ask with a simple confirm dialog. Forwarding and generic send modes show
     * a ForwardDialog with the discussion's name and avatar, or the default group image when it
     * has none. Either way sendToDiscussion runs only on confirmation.
     */
    public void selectDiscussion(Discussion discussion) {
          if (SendMode.SEND_LINK.equals(sendMode) || SendMode.SEND_CARD.equals(sendMode)) {
           showSendCardDialog( dialog -> {

                sendToDiscussion(discussion);
            });

        } else if (SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode)
                || SendMode.FORWARDS_MULTIPART.equals(sendMode)
                || SendMode.SEND_MESSAGE.equals(sendMode)) {

            ForwardDialog forwardDialog = new ForwardDialog();
            forwardDialog.setTitle(getDiscussionConfirmText())
                    .setContent(discussion.mName);

            if(StringUtil.isEmpty(discussion.mAvatar)){
                forwardDialog.setImageRes(R.mipmap.default_groupchat);
            } else {
                forwardDialog.setImageUrl(discussion.mAvatar);
            }

            forwardDialog.setOnConfirm(() -> sendToDiscussion(discussion));

            forwardDialog.show(getSupportFragmentManager(), "SELECT_DIALOG");

        }
    }

    @NonNull
    public String getDiscussionConfirmText() {
        // Only item-by-item forwarding uses resend wording here; multipart forwarding gets send
        // wording, unlike getSessionConfirmText.
        String title;
        if (SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode)) {
            title = getResources().getString(R.string.confirm_resend_to_discussion);
        } else {
            title = getResources().getString(R.string.confirm_send_to_discussion);
        }
        return title;
    }

    /**
     * Multipart mode bundles all messages into one addressed to the discussion. Other modes send
     * each message individually from the current user's handle info, with expiry applied first,
     * then pass the discussion as the item to sendToTarget.
     */
    private void sendToDiscussion(Discussion discussion) {
        if (SendMode.FORWARDS_MULTIPART.equals(sendMode)) {
            forwardToItem(discussion);
        } else {

            UserHandleInfo from = AtworkApplication.getUserHandleInfo(this);

            for (ChatPostMessage message : messages) {
                prepareMessageExpiry(message);
                message.send(UserSelectActivity.this, from.mUserId, discussion.mDiscussionId, from.mDomainId, MessageType.User,
                        MessageType.Discussion, message.mBodyType, null, discussion, from.mShowName, from.mAvatar);
            }
            sendToTarget(discussion, null);

        }
    }


    /**
     * Same dialog choice as selectDiscussion, but the confirm title comes from
     * getSessionConfirmText and the fallback image is the default photo.
     */
    public void selectItem(ShowListItem item) {
        if (SendMode.SEND_LINK.equals(sendMode) || SendMode.SEND_CARD.equals(sendMode)) {
            showSendCardDialog(dialog -> sendToItem(item));
        } else if (SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode)
                || SendMode.FORWARDS_MULTIPART.equals(sendMode)
                ||SendMode.SEND_MESSAGE.equals(sendMode)) {
            ForwardDialog forwardDialog = new ForwardDialog();
            forwardDialog.setTitle(getSessionConfirmText())
                    .setContent(item.getTitle());

            if(StringUtil.isEmpty(item.getAvatar())){
                forwardDialog.setImageRes(R.mipmap.default_photo);
            } else {
                forwardDialog.setImageUrl(item.getAvatar());
            }

            forwardDialog.setOnConfirm(() -> sendToItem(item));

            forwardDialog.show(getSupportFragmentManager(), "SELECT_DIALOG");

        }
    }

    @NonNull
    public String getSessionConfirmText() {
        // Both forwarding modes use resend wording; the send, card and link modes use send
        // wording.
        String title;
        if (SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode) || SendMode.FORWARDS_MULTIPART.equals(sendMode)) {
            title = getResources().getString(R.string.confirm_resend_to_session);
        } else {
            title = getResources().getString(R.string.confirm_send_to_session);
        }
        return title;
    }


    /**
     * Item-by-item forwarding sends each message on behalf of the looked-up user; send, card and
     * link modes only readdress the messages; multipart builds a single bundled message.
     */
    private void sendToItem(ShowListItem item) {

        if (SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode)) {
            sendToUser(item);
        } else if (SendMode.SEND_MESSAGE.equals(sendMode)
                || SendMode.SEND_CARD.equals(sendMode)
                || SendMode.SEND_LINK.equals(sendMode)) {
            sendMessageToItem(item);
        } else if (SendMode.FORWARDS_MULTIPART.equals(sendMode)) {
            forwardToItem(item);
        }
    }

    /**
     * Builds one multipart message from all messages, addressed to the session's organization, id,
     * domain and type. After ChatSelectHelper finishes, the resulting set is turned back into
     * messages and the session's chat detail is opened with them.
     */
    private void sendToOrganization(ChatSession chatSession) {
        ChatMultiPartMessage.Builder builder = new ChatMultiPartMessage.Builder();
        builder.setContext(this)
                .setMessages(messages)
                .setOrgId(chatSession.orgId)
                .setType(chatSession.type.getToType())
                .setToId(chatSession.identifier)
                .setToDomain(chatSession.domainId)
                .setToName(chatSession.name)
                .setToAvatar(AvatarUtil.getAvatar(chatSession));

        ChatSelectHelper.selectChat(this, builder.build(), set -> openChatDetail(null, chatSession, CollectionUtil.toMessages(set)));
    }


    /**
     * The bundle is addressed to the item's id and domain, as a Discussion message to a discussion
     * and a User message to anyone else.
     */
    private void forwardToItem(ShowListItem item) {

        ChatMultiPartMessage.Builder builder = new ChatMultiPartMessage.Builder();
        builder.setContext(this)
                .setMessages(messages)
                .setType(getChatType(item).getToType())
                .setToId(item.getId())
                .setToDomain(item.getDomainId())
                .setToName(item.getTitle())
                .setToAvatar(item.getAvatar());


        // The session argument is null, so openChatDetail creates or updates a session from the
        // item before opening it.
        ChatSelectHelper.selectChat(this, builder.build(), set -> openChatDetail(item, null, CollectionUtil.toMessages(set)));

    }


    /**
     * Rewrites each message in place, addressing it to the item's id and domain as a User target
     * with the item's name and avatar; nothing is sent here.
     */
    private void sendMessageToItem(ShowListItem item) {

        for(ChatPostMessage message : messages){

            message.to = item.getId();
            message.mToDomain = item.getDomainId();
            message.mToType = MessageType.User;
            message.mDisplayAvatar = item.getAvatar();
            message.mDisplayName = item.getTitle();
        }

        sendToTarget(item, null);
    }

    /**
     * The looked-up user supplies the sender id, name and avatar for every message; on failure the
     * error goes to ErrorHandler and nothing is sent or closed.
     */
    private void sendToUser(ShowListItem item) {
        AtworkApplication.lookupUser(new UserApi.UserLookupCallback() {
            @Override
            public void onSuccess(@NonNull User user) {
                for (ChatPostMessage message : messages) {
                    prepareMessageExpiry(message);
                    message.send(UserSelectActivity.this, user.mUserId, item.getId(), item.getDomainId(), MessageType.User,
                            MessageType.User, message.mBodyType, null, item, user.getShowName(),  user.mAvatar);

                }

                sendToTarget(item, null);
            }

            @Override
            public void onFailure(int code, String error) {
                ErrorHandler.handleError(code, error);
            }
        });
    }


    private void sendMessageToTarget(ShowListItem item, @Nullable ChatSession target, ChatPostMessage message) {

        // Resolves the session: the given target first, then an existing session keyed by the
        // item's id, and otherwise one built from the item with createOrUpdateSession and read
        // back from the map.
        if(target == null) {
            if (SessionManager.getInstance().sessionsByIdentifier.containsKey(item.getId())) {

                target = SessionManager.getInstance().sessionsByIdentifier.get(item.getId());
            } else {
                SessionBuilder sessionInfo = SessionBuilder.create(getChatType(item), item);

                SessionManager.getInstance().createOrUpdateSession(sessionInfo);
                target = SessionManager.getInstance().sessionsByIdentifier.get(item.getId());
            }
        }

        // If no session could be resolved, ChatPermissionHelper is not applied to this message.
        if(target != null){
            ChatPermissionHelper.apply(target, message);
        }

    }


    /**
     * For example, with two messages and sendAsOneMessage false, each message is applied to the
     * target, a share toast appears for link or card modes and a send toast otherwise, and the
     * screen closes. With it true, both messages go unsent into the chat detail.
     */
    private void sendToTarget(ShowListItem item, @Nullable ChatSession target) {


        if(sendAsOneMessage) {
            openChatDetail(item, target, messages);
        } else {

            for(ChatPostMessage message : messages) {
                sendMessageToTarget(item, target, message);
            }

            if(SendMode.SEND_LINK.equals(sendMode) || SendMode.SEND_CARD.equals(sendMode)) {
                ToastUtil.showToast(getString(R.string.share_success));

            } else {
                ToastUtil.showToast(getString(R.string.send_success));

            }
            finish();
        }

    }


    private void openChatDetail(ShowListItem item, @Nullable ChatSession target, List<ChatPostMessage> messageList) {
        // With no session the item must be non-null; a session is created or updated from it and
        // the chat opens by the item's id, otherwise by the session identifier. Both paths close
        // this screen.
        if(target == null) {

            SessionBuilder sessionInfo = SessionBuilder.create(getChatType(item), item);
            SessionManager.getInstance().createOrUpdateSession(sessionInfo);

            startActivity(ChatDetailActivity.createIntentWithMessages(UserSelectActivity.this, item.getId(), messageList));
            finish();

        } else {
            startActivity(ChatDetailActivity.createIntentWithMessages(UserSelectActivity.this, target.identifier, messageList));
            finish();

        }
    }

    @NonNull
    private SessionType getChatType(ShowListItem item) {
        // Discussion maps to a Discussion session; every other item class, including User and
        // Employee, falls back to a User session.
        SessionType type = SessionType.User;

        if (item instanceof User
                || item instanceof Employee) {

            type = SessionType.User;
        } else if (item instanceof Discussion) {

            type = SessionType.Discussion;
        }
        return type;
    }


    /**
     * Non-card modes always show a ForwardDialog with the session name and no image; the send
     * starts only on confirmation.
     */
    public void selectOrganization(ChatSession chatSession) {

        if (SendMode.SEND_LINK.equals(sendMode) || SendMode.SEND_CARD.equals(sendMode)) {
            showSendCardDialog(dialog -> sendToOrganizationTarget(chatSession));
        } else {
            ForwardDialog forwardDialog = new ForwardDialog();
            forwardDialog.setTitle(getSessionConfirmText())
                    .setContent(chatSession.name);

            forwardDialog.setOnConfirm(() -> sendToOrganizationTarget(chatSession));

            forwardDialog.show(getSupportFragmentManager(), "SELECT_DIALOG");
        }

    }

    /**
     * Multipart builds one bundled message, item-by-item sends each message at once, and send,
     * card and link modes only readdress the messages before handing over.
     */
    private void sendToOrganizationTarget(ChatSession chatSession) {
        if (SendMode.FORWARDS_MULTIPART.equals(sendMode)) {

            sendToOrganization(chatSession);
        } else if(SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode)) {
            forwardToOrganization(chatSession);

        } else if(SendMode.SEND_MESSAGE.equals(sendMode)
                || SendMode.SEND_CARD.equals(sendMode)
                || SendMode.SEND_LINK.equals(sendMode)) {
            setOrganizationTarget(chatSession);
        }
    }

    /**
     * Addresses every message to the session, including its organization id and the to type
     * derived from the session type, then passes a null item so openChatDetail uses the session
     * identifier.
     */
    private void setOrganizationTarget(ChatSession chatSession) {
        for(ChatPostMessage message : messages) {
            message.to = chatSession.identifier;
            message.mToDomain = chatSession.domainId;
            message.mToType = chatSession.type.getToType();

            message.mOrgId = chatSession.orgId;

            message.mDisplayName = chatSession.name;
            message.mDisplayAvatar = AvatarUtil.getAvatar(chatSession);
        }

        sendToTarget(null, chatSession);
    }


    /**
     * Each message is sent immediately through fillOrganizationMessage before sendToTarget opens
     * or closes the screen.
     */
    private void forwardToOrganization(ChatSession chatSession) {

        for(ChatPostMessage message : messages){
            fillOrganizationMessage(chatSession, message);
        }

        sendToTarget(null, chatSession);
    }


    /**
     * The dialog content summarises the selected names. On confirm a discussion is created from
     * all selected items and the messages are sent to it; a null result is ignored and failures go
     * to ErrorHandler under the Group module.
     */
    public void createDiscussionFromSelected(final List<ShowListItem> selectItems) {
        ForwardDialog forwardDialog = new ForwardDialog();
        forwardDialog.setTitle(getCreateDiscussionConfirmText())
                .setContent(buildTitleSummary(selectItems));

        forwardDialog.setOnConfirm(() -> DiscussionManager.getInstance().createDiscussion(UserSelectActivity.this, selectItems, true, new DiscussionApi.CreateCallback() {
            @Override
            public void onFailure(int code, String error) {
                ErrorHandler.handleError(ErrorHandler.ErrorModule.Group, code, error);
            }

            @Override
            public void onSuccess(Discussion discussion) {
                if (discussion != null) {
                    sendToDiscussion(discussion);
                }
            }
        }));

        forwardDialog.show(getSupportFragmentManager(), "SELECT_DIALOG");

    }

    @NonNull
    public String getCreateDiscussionConfirmText() {
        String title;
        // Only item-by-item forwarding uses the resend wording; every other mode says send.
        if (SendMode.FORWARDS_ITEM_BY_ITEM.equals(sendMode)) {
            title = getResources().getString(R.string.confirm_create_discussion_and_resend);
        } else {
            title = getResources().getString(R.string.confirm_create_discussion_and_send);
        }
        return title;
    }


    /**
     * The title says link only in SEND_LINK mode; every other caller gets the card title.
     */
    private void showSendCardDialog(DialogCallbacks.ConfirmListener confirmListener) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, ConfirmDialog.DialogStyle.SIMPLE)
                .setTitleRes(SendMode.SEND_LINK.equals(sendMode) ? R.string.send_link : R.string.send_card)
                .setConfirmListener(confirmListener);

        confirmDialog.show();
    }


    private void fillOrganizationMessage(ChatSession chatSession, ChatPostMessage message) {
        // The sender is the current user, and the from and to types both come from the session
        // type, so the session decides how the message is addressed.
        String organizationId = chatSession.orgId;
        User currentUser = AtworkApplication.getCurrentUser();

        // A minimal display target: only the title, participant title and avatar come from the
        // session; id, domain and the text fields are null, it can never be selected and it writes
        // nothing to a parcel.
        ShowListItem to = new ShowListItem() {
            @Override
            public String getTitle() {
                return chatSession.name;
            }

            @Override
            public String getParticipantTitle() {
                return chatSession.name;
            }

            @Override
            public String getId() {
                return null;
            }

            @Override
            public String getDomainId() {
                return null;
            }

            @Override
            public String getAvatar() {
                return AvatarUtil.getAvatar(chatSession);
            }

            @Override
            public String getStatus() {
                return null;
            }

            @Override
            public String getInfo() {
                return null;
            }

            @Override
            public String getTitlePinyin() {
                return null;
            }

            @Override
            public void select(boolean isSelected) {

            }

            @Override
            public boolean isSelect() {
                return false;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {

            }
        };

        prepareMessageExpiry(message);
        message.send(UserSelectActivity.this, currentUser.mUserId, chatSession.identifier, chatSession.domainId,
                chatSession.type.getFromType(), chatSession.type.getToType(), message.mBodyType, organizationId, to, currentUser.getShowName(), currentUser.mAvatar);
    }


    /**
     * Text messages get the chat text settings; file messages get an expiry in milliseconds from
     * the account, or -1 when expiry is disabled; other message types are left unchanged.
     */
    private void prepareMessageExpiry(ChatPostMessage message) {
        if (message instanceof TextChatMessage) {
            ChatItemUtil.applyTextSettings((TextChatMessage) message);
        } else {
            if (message instanceof ChatFileMessage) {
                long expiredTime = AccountManager.getInstance().isExpiryEnabled() ? TimeUtil.toMillis(AccountManager.getInstance().getExpiry()) : -1;
                ((ChatFileMessage) message).expiredTime = expiredTime;
            }
        }
    }


    public boolean isSingleSelect(){
        return singleSelect;
    }

    /**
     * True only in single selection when exactly one contact is already selected in the head.
     */
    public boolean isSingleSelectAndFull(){
        return isSingleSelect() && 1 == selectUserHead.getSelectedContact().size();
    }

    /**
     * Ids follow the head's selection order; an item without an id adds null.
     */
    public List<String> getSelectedIds(){
        List<String> ids = new ArrayList<>();
        for(ShowListItem item : getSelectedContacts()){
            ids.add(item.getId());
        }
        return ids;
    }

    private void initListeners() {
        okButton.setOnClickListener(v -> {

            // An empty selection is rejected with a toast unless allowEmptyOk is set.
            if (!allowEmptyOk && selectUserHead.getSelectedContact().size() == 0) {
                ToastUtil.showToast(getResources().getString(R.string.select_user_zero));
            } else {
                confirmSelection();
            }
        });

        selectUserHead.setSelectUserSearchListener(new SelectUserHead.SearchListener() {
            @Override
            public void onSearchChanged(List<? extends ShowListItem> resultItems, List<String> searchedContactIds) {

                // A null suggestiveHideMe is treated like true, so the current user is hidden
                // unless the params explicitly say false; removal only happens in SELECT mode.
                if (suggestiveHideMe != null) {//判断suggestiveHideMe,false是全部展示，true是隐藏自己
                    if (suggestiveHideMe) {
                        removeSelfIfSelectMode(resultItems);
                    }

                } else {
                    removeSelfIfSelectMode(resultItems);
                }

                //搜索的结果中的联系人如果已经被选中过，则保持选中的状态
                for (ShowListItem selectedItem : selectUserHead.getSelectedContact()) {
                    for (ShowListItem searchedItem : resultItems) {
                        if (selectedItem.getId().equals(searchedItem.getId())) {
                            searchedItem.select(true);
                        }
                    }
                }
                setSearchResults(resultItems);

            }

            @Override
            public void onBackTapped() {
                UserSelectActivity.this.onHeadBack();
            }

            @Override
            public void onItemDeselected(ShowListItem showListItem) {
                // Clears the checkmark in the search list if the deselected item is shown there;
                // items not in the adapter are ignored.
                int existingPosition = contactAdapter.getPosition(showListItem);
                if (-1 != existingPosition) {
                    ShowListItem item = contactAdapter.getItem(existingPosition);
                    item.select(false);
                    contactAdapter.notifyDataSetChanged();
                }
            }
        });

        // Returns false so touches are not consumed and clicks and scrolling still reach the list.
        listView.setOnTouchListener((v, event) -> false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard as soon as the list starts to move, whether dragged or flung.
                if (scrollState != SCROLL_STATE_IDLE) {
                    KeyboardUtil.hideKeyboard(UserSelectActivity.this, UserSelectActivity.this.selectUserHead.searchInput);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            ShowListItem item = (ShowListItem) parent.getItemAtPosition(position);


            // Single selection stores just the tapped item in the holder and finishes with
            // RESULT_OK; the item's flag is flipped before it is stored.
            if(singleSelect){
                item.select(!item.isSelect());
                List<ShowListItem> selectedContacts = new ArrayList<>(1);
                selectedContacts.add(item);
                SelectedContactHolder.setSelectedContacts(selectedContacts);

                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            } else {

                // Fixed entries ignore taps, so they stay selected.
                if(getNotAllowedSelected().contains(item)){//已经选中的不让再点击了
                    return;
                }


                boolean isCurrentSelected = item.isSelect();

                // Only a new selection is limited; deselecting always works even at the limit.
                if(!isCurrentSelected && !canSelectMore()) {

                    SelectTipUtil.showSelectTip(this, selectAction);
                    return;
                }



                if(!isCurrentSelected && isSingleSelectAndFull()){
                    return;
                }


                item.select(!isCurrentSelected);
                // The cast relies on the adapter's rows being ContactListItemView; the row is
                // redrawn from the toggled item without notifying the whole adapter.
                ContactListItemView itemView = (ContactListItemView) view;

                itemView.setData(item);

                // Listeners read the item's new flag, so this must run after the toggle above; the
                // search text is cleared afterwards.
                updateSelectedItem(item);
                selectUserHead.searchInput.setText("");

            }
        });

        mBackView.setOnClickListener(v -> {
            // The keyboard is hidden before going back, so it does not stay open over the previous
            // screen.
            KeyboardUtil.hideKeyboard(new WeakReference<Activity>(UserSelectActivity.this));
            onBackPressed();
        });
    }

    protected void confirmSelection() {
        // SELECT mode stores the head's selection in the static holder for the caller, hides the
        // keyboard, finishes and plays the slide-out animation.
        if (SelectMode.SELECT.equals(selectMode)) {

            Intent intent = new Intent();
            SelectedContactHolder.setSelectedContacts(selectUserHead.getSelectedContact());

            KeyboardUtil.hideKeyboard(this);

            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

        } else if (selectMode.equals(SelectMode.SEND_MESSAGES)) {

            // Exactly one target goes through selectItem; any other count creates a discussion
            // from all of them.
            List<ShowListItem> selectedContact = selectUserHead.getSelectedContact();
            if(selectedContact.size() == 1) {

                selectItem(selectedContact.get(0));
            } else {
                createDiscussionFromSelected(selectedContact);
            }

        }
    }

    /**
     * Closes the search list and reopens the pane that viewModel remembers, the tree with the last
     * shown organization; with viewModel null no pane is shown again.
     */
    private void onHeadBack() {
        listView.setVisibility(View.GONE);

        if (ViewModel.ContactTreeViewModel.equals(viewModel)) {
            showContactTree(organization);
        } else if (ViewModel.ContactViewModel.equals(viewModel)) {
            showContactView();
        } else if (ViewModel.DiscussionViewModel.equals(viewModel)) {
            showDiscussionView();
        } else if (ViewModel.MyFriendsViewModel.equals(viewModel)) {
            showFriendsView();
        }
    }


    @Override
    public void onBackPressed() {
        // A visible tree, discussion or friends pane goes back to the contact pane first, except
        // in plugin employee-list mode, where back always leaves.
        if (hasVisibleFragment() && !isFromPluginEmployeeList()) {
            showContactView();
        } else {
            backToPrevious(true);
        }
    }


    /**
     * The contact fragment is not counted, so only the secondary panes make back return to
     * contacts.
     */
    public boolean hasVisibleFragment() {
        return (null != treeFragment && treeFragment.isVisible())
                || (null != discussionFragment && discussionFragment.isVisible())
                || (null != friendsFragment && friendsFragment.isVisible());
    }

    /**
     * Bulk version for whole lists; each listener is told to add or remove all of them, then the
     * OK label is refreshed.
     */
    public void updateSelectedItems(List<? extends ShowListItem> displayList, boolean selected) {
        for (UserSelectListener listener : selectListeners) {
            if (selected) {
                listener.onItemsSelected(displayList);
            } else {
                listener.onItemsRemoved(displayList);
            }
        }
        updateOkButton();
    }

    /**
     * The direction comes from the item's current flag, so callers toggle the item first.
     */
    public void updateSelectedItem(ShowListItem togglingItem) {
        for (UserSelectListener listener : selectListeners) {
            if (togglingItem.isSelect()) {
                listener.onItemSelected(togglingItem);
            } else {
                listener.onItemRemoved(togglingItem);
            }
        }
        updateOkButton();
    }

    private void addContactFragment() {
        Fragment viewFragment = createContactFragment();
        // createContactFragment reuses an existing instance, so this must run only once per
        // activity, which onCreate ensures.
        getSupportFragmentManager().beginTransaction().add(R.id.select_user_fragment, viewFragment).commit();
    }

    /**
     * Shows the list instead of the panes, marks fixed entries as selected so they render checked,
     * and replaces the adapter contents. When organization info is required and there are results,
     * the users' info is loaded and the list is redrawn on a non-null result.
     */
    public void setSearchResults(List<? extends ShowListItem> resultItems) {
        hideAllContainers();

        //设置不可选中的用户为已经选中的状态
        for(ShowListItem searchedItem : resultItems){
            if(selectUserHead.notAllowedSelectedItems.contains(searchedItem)){
                searchedItem.select(true);
            }
        }

        contactAdapter.clear();
        contactAdapter.addAll(resultItems);

        if(!resultItems.isEmpty() && AccountManager.getInstance().isOrgInfoRequired()) {
            List<String> userIds = new ArrayList<>();
            for(ShowListItem showListItem : resultItems){
                userIds.add(showListItem.getId());
            }

            UserInfoManager.getInstance().loadUserInfos(this, userIds, result -> {
                if(result == null){
                    return;
                }
                contactAdapter.notifyDataSetChanged();
            });
        }

    }

    private void hideAllContainers() {
        // The name refers to the fragment panes; the search list itself becomes visible.
        listView.setVisibility(View.VISIBLE);
        userSelectContainer.setVisibility(View.GONE);
        contactTreeContainer.setVisibility(View.GONE);
        discussionContainer.setVisibility(View.GONE);
        friendsContainer.setVisibility(View.GONE);
    }

    public List<ShowListItem> getSelectedContacts(){
        return selectUserHead.getSelectedContact();
    }

    public List<ShowListItem> getNotAllowedSelected(){
        // Returns the head's own list object, so changes made by callers are seen by the head.
        return this.selectUserHead.notAllowedSelectedItems;
    }

    public List<String> getNotAllowedSelectedIds(){
        List<String> ids = new ArrayList<>();
        List<ShowListItem> items = this.selectUserHead.notAllowedSelectedItems;
        for(ShowListItem item : items){
            // Null entries are skipped so the id list contains no gaps from missing items.
            if(null == item) continue;
            ids.add(item.getId());
        }
        return ids;
    }

    public void showContactView() {
        userSelectContainer.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        contactTreeContainer.setVisibility(View.GONE);
        discussionContainer.setVisibility(View.GONE);
        friendsContainer.setVisibility(View.GONE);

        // The sending flow hides the head and OK button on this pane; showContactTree shows them
        // again for multi-target picking.
        if (selectMode.equals(SelectMode.SEND_MESSAGES)) {
            selectUserHead.setVisibility(View.GONE);
            okButton.setVisibility(View.GONE);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        if (null != discussionFragment) {
            fragmentTransaction.hide(discussionFragment);
        }

        if (null != treeFragment) {
            fragmentTransaction.hide(treeFragment);
        }
        if (null != friendsFragment) {
            fragmentTransaction.hide(friendsFragment);
        }

        // Each pane switch is pushed onto the fragment back stack.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.show(contactFragment).commit();

        viewModel = ViewModel.ContactViewModel;
        // When the contact fragment knows its organizations, the head's search scope is reset to
        // all of them through the local broadcast.
        if (!CollectionUtil.isEmpty(contactFragment.getOrganizations())) {
            broadcastOrgListChange(this, contactFragment.getOrganizations(), SelectUserHead.SearchScope.allOrgs());
        }
    }

    public void showDiscussionView() {
        discussionContainer.setVisibility(View.VISIBLE);

        listView.setVisibility(View.GONE);
        userSelectContainer.setVisibility(View.GONE);
        contactTreeContainer.setVisibility(View.GONE);
        friendsContainer.setVisibility(View.GONE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // createDiscussionFragment also assigns the field, so show below finds the newly added
        // fragment.
        if (null == discussionFragment) {
            Fragment fragment = createDiscussionFragment();

            fragmentTransaction.add(R.id.select_discussion_fragment, fragment);
        }

        if (null != treeFragment) {
            fragmentTransaction.hide(treeFragment);
        }
        if (null != contactFragment) {
            fragmentTransaction.hide(contactFragment);
        }
        if (null != friendsFragment) {
            fragmentTransaction.hide(friendsFragment);
        }

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.show(discussionFragment).commit();

        viewModel = ViewModel.DiscussionViewModel;
    }

    public void showFriendsView() {
        friendsContainer.setVisibility(View.VISIBLE);

        discussionContainer.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        userSelectContainer.setVisibility(View.GONE);
        contactTreeContainer.setVisibility(View.GONE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (null == friendsFragment) {
            Fragment fragment = createFriendsFragment();

            fragmentTransaction.add(R.id.select_friends_fragment, fragment);
            // The friends fragment becomes a selection listener only once, when it is first
            // created; createFriendsFragment has already assigned the field.
            selectListeners.add(friendsFragment);
        }

        if (null != treeFragment) {
            fragmentTransaction.hide(treeFragment);
        }
        if (null != contactFragment) {
            fragmentTransaction.hide(contactFragment);
        }
        if (null != discussionFragment) {
            fragmentTransaction.hide(discussionFragment);
        }

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.show(friendsFragment).commit();

        viewModel = ViewModel.MyFriendsViewModel;
    }

    public void showContactTree(Organization organization) {
        contactTreeContainer.setVisibility(View.VISIBLE);

        userSelectContainer.setVisibility(View.GONE);
        discussionContainer.setVisibility(View.GONE);
        friendsContainer.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        // In sending mode the tree allows several targets, so the head and OK button become
        // visible here.
        if (selectMode.equals(SelectMode.SEND_MESSAGES)) {
            okButton.setVisibility(View.VISIBLE);
            selectUserHead.setVisibility(View.VISIBLE);
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        addOrShowTree(organization, fragmentTransaction);

        if (null != contactFragment) {
            fragmentTransaction.hide(contactFragment);
        }
        if (null != discussionFragment) {
            fragmentTransaction.hide(discussionFragment);
        }
        if (null != friendsFragment) {
            fragmentTransaction.hide(friendsFragment);
        }

        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.show(treeFragment).commit();

        viewModel = ViewModel.ContactTreeViewModel;
        // Kept for onHeadBack, which reopens the tree with this organization.
        this.organization = organization;
    }

    /**
     * On later calls the current root items are cached under the old organization before
     * switching. For example, going A to B to A caches A's items on the first switch and restores
     * them on the return without loading; an organization with no cached items is cleared and
     * loaded from its roots.
     */
    public void addOrShowTree(Organization organization, FragmentTransaction fragmentTransaction) {
        if (null == treeFragment) {
            Fragment fragment = createContactTreeFragment(organization);

            fragmentTransaction.add(R.id.select_contact_tree_fragment, fragment);
            // The tree receives selection changes from the first time it is created.
            selectListeners.add(treeFragment);
        } else {
            List<TreeItem> cache = new ArrayList<>();
            cache.addAll(treeFragment.rootItems);
            orgContactCache.put(treeFragment.organization, cache);

            treeFragment.setOrganization(organization);

            List<TreeItem> treeItems = orgContactCache.get(organization);
            if(CollectionUtil.isEmpty(treeItems)) {
                treeFragment.clearEmployees();
                treeFragment.loadRootOrganizations();
            } else {
                treeFragment.rootItems.clear();
                treeFragment.rootItems.addAll(treeItems);
                treeFragment.refresh();
            }
        }
    }

    /**
     * Created once; later calls return the same instance with its first arguments.
     */
    private Fragment createFriendsFragment() {
        if (null == friendsFragment) {
            friendsFragment = new FriendSelectFragment();

            Bundle args = new Bundle();
            args.putSerializable("DATA_SELECTED_MODE", selectMode);
            args.putSerializable("DATA_SELECT_ACTION", selectAction);
            friendsFragment.setArguments(args);
        }

        return friendsFragment;
    }

    private Fragment createDiscussionFragment() {
        if (null == discussionFragment) {
            discussionFragment = new DiscussionSelectFragment();

            Bundle args = new Bundle();
            args.putSerializable("DATA_SELECTED_MODE", selectMode);
            args.putSerializable("DATA_SELECT_ACTION", selectAction);
            discussionFragment.setArguments(args);
        }

        return discussionFragment;
    }

    /**
     * The "contact" key carries the single-select flag; the main title bar is hidden inside this
     * screen.
     */
    private Fragment createContactFragment() {
        if (null == contactFragment) {
            contactFragment = new ContactFragment();

            Bundle args = new Bundle();
            args.putParcelableArrayList("SELECT_CONTACTS_CALLBACK", this.selectedContacts);
            args.putSerializable("DATA_SELECTED_MODE", selectMode);
            args.putSerializable("DATA_SELECT_ACTION", selectAction);
            args.putSerializable("DATA_SEND_MODE", sendMode);
            args.putBoolean("SHOW_MAIN_TITLE_BAR", false);
            args.putBoolean("contact", singleSelect);

            contactFragment.setArguments(args);
        }

        return contactFragment;
    }

    public Fragment createContactTreeFragment(Organization organization) {
        if (null == treeFragment) {
            treeFragment = new OrganizationTreeFragment();

            Bundle args = new Bundle();
            args.putParcelableArrayList("SELECT_CONTACTS_CALLBACK", this.selectedContacts);
            args.putParcelable(EmployeeTreeActivity.EXTRA_ORGANIZATION, organization);
            args.putSerializable("DATA_SELECTED_MODE", selectMode);
            args.putSerializable("DATA_SELECT_ACTION", selectAction);

            // The hide-me and senior-filter flags are only put when the params supplied them, so
            // the fragment can tell absent from false.
            if(null != suggestiveHideMe){
                args.putBoolean("IS_SUGGESTIVE_HIDE_ME", suggestiveHideMe);
            }
            if(null != mandatoryFilterSenior){
                args.putBoolean("IS_MANDATORY_FILTER_SENIOR", mandatoryFilterSenior);
            }
            args.putBoolean("contact", singleSelect);

            treeFragment.setArguments(args);

        }

        return treeFragment;
    }


    /**
     * Fixed entries are skipped, and it fails as soon as the running total passes the limit. For
     * example, with max 5, 3 already counted and 4 new items, the second new item reaches 5 and
     * the third gives 6, so it returns false.
     */
    public boolean canSelectAll(List<? extends ShowListItem> selectedItems) {
        int selectingCount = 0;
        for(ShowListItem searchedItem : selectedItems){
            if(selectUserHead.isNotAllowedSelected(searchedItem)){ //消除不可反选的人数
                continue;
            }
            ++selectingCount;

            if(selectUserHead.getSelectedAndNotAllowedSelectedNum() + selectingCount > maxCount){
                return false;
            }
        }
        return true;
    }

    public boolean canSelectMore() {
        // Fixed entries count against the limit; for example, with max 500 and 500 counted, one
        // more gives 501 and the answer is false.
        return selectUserHead.getSelectedAndNotAllowedSelectedNum() + 1 <= maxCount;
    }

    private int getDefaultMaxCount() {
        // Without an action the limit is Integer.MAX_VALUE, so selection is effectively unbounded.
        return SelectAction.DISCUSSION.equals(selectAction) ? 500 :
                SelectAction.VOIP.equals(selectAction) ? AppState.VOIP_MAX_COUNT : Integer.MAX_VALUE;
    }

    /**
     * Joins at most the first three titles with commas and drops the trailing comma; for example,
     * [A, B, C, D] gives "A,B,C" and an empty list gives "".
     */
    private String buildNameSummary(List<ShowListItem> selectedItems) {
        StringBuilder title = new StringBuilder();
        for (int i = 0; i < selectedItems.size(); i++) {
            ShowListItem item = selectedItems.get(i);
            title.append(item.getTitle()).append(",");
            if (2 == i) {
                break;
            }
        }
        // 去掉末尾的逗号
        title = new StringBuilder(title.subSequence(0, title.length() > 0 ? title.length() - 1 : 0));
        return title.toString();
    }

    private String buildTitleSummary(List<ShowListItem> selectedItems) {
        StringBuilder title = new StringBuilder(buildNameSummary(selectedItems));
        // The total is appended only past three names, e.g. four items give "A,B,C(4)" while three
        // give "A,B,C".
        if (3 < selectedItems.size()) {
            title.append("(").append(selectedItems.size()).append(")");
        }

        return title.toString();
    }

    private void removeSelfIfSelectMode(List<? extends ShowListItem> resultItems) {
        if (selectMode.equals(SelectMode.SELECT)) {
            removeCurrentUser(resultItems);
        }
    }

    /**
     * Edits the given list in place, using equals to find the current user, and returns that same
     * list.
     */
    public List<? extends ShowListItem> removeCurrentUser(List<? extends ShowListItem> receiveList) {
        User current = AtworkApplication.getCurrentUser();

        return removeUser(receiveList, current);
    }

    private List<? extends ShowListItem> removeUser(List<? extends ShowListItem> receiveList, User current) {
        if (receiveList.contains(current)) {
            receiveList.remove(current);
        }
        return receiveList;
    }

    /**
     * Static, process-wide store used to pass the chosen contacts back to the caller instead of
     * intent extras; initData also reads it back in SELECT mode, so a value stays until it is
     * replaced or cleared.
     */
    public static class SelectedContactHolder {
        static private List<ShowListItem> selectedContacts = new ArrayList<>();

        public static void setSelectedContacts(List<? extends ShowListItem> selectedContacts) {
            SelectedContactHolder.selectedContacts = null;

            // The holder keeps its own list, so later changes to the passed list do not alter it.
            SelectedContactHolder.selectedContacts = new ArrayList<>();
            SelectedContactHolder.selectedContacts.addAll(selectedContacts);
        }

        public static List<ShowListItem> getSelectedContacts() {
            return SelectedContactHolder.selectedContacts;
        }

        public static void clear() {
            // Empties the existing list in place; an already empty list is left as it is.
            if(!CollectionUtil.isEmpty(selectedContacts)){
                selectedContacts.clear();
            }
        }
    }

    private boolean isFromPluginEmployeeList(){
       return "TAG_FROM_PLUGIN_GET_EMPLOYEE_LIST".equals(fromTag);
    }

    /**
     * Wraps a single organization in a list and reuses the list broadcast.
     */
    public static void broadcastOrgChange(Context context, Organization organization, ArrayList<String> searchScope){
        List<Organization> organizations = new ArrayList<>();
        organizations.add(organization);

        broadcastOrgListChange(context, organizations, searchScope);
    }

    public static void broadcastOrgListChange(Context context, List<Organization> organizations, ArrayList<String> searchScope){
        // A null context sends nothing; otherwise the organizations are turned into codes and sent
        // with the search scope to the receiver registered in onCreate.
        if(context != null ){
            Intent intent = new Intent(ACTION_ORG_CODE_CHANGED);
            intent.putStringArrayListExtra("data_org_code", Organization.toOrgCodes(organizations));
            intent.putStringArrayListExtra("data_is_all_org", searchScope);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Sends only the scope, with no organization codes, so the receiver passes null codes to the
     * head.
     */
    public static void broadcastAllOrgChange(Context context, ArrayList<String> searchScope){
        if(context != null ){
            Intent intent = new Intent(ACTION_ORG_CODE_CHANGED);
            intent.putStringArrayListExtra("data_is_all_org", searchScope);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
}
