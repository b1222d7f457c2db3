/*
 * Row view for one search result: bind stores a ShowListItem and the typed keyword, then refresh
 * fills avatar, title and info line according to the item's runtime type and colours the first
 * keyword match. A click listener set at construction dispatches on the same runtime type to open
 * a chat, profile or call picker, an app, or a Bing detail screen, then sends a local broadcast.
 * listMode decides what a person row does; views built through the AttributeSet constructor leave
 * it null, which handleUserClick treats like any non-DEFAULT mode.
 */
package com.selnotro.atwork.modules.search.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.user.UserApi;
import com.selnotro.atwork.api.sdk.user.UserCallbacks;
import com.selnotro.atwork.appservice.UserProfileManager;
import com.selnotro.atwork.appservice.request.MessageBuilder;
import com.selnotro.atwork.component.dialog.ConfirmDialog;
import com.selnotro.atwork.infrastructure.manager.AccountManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.app.LightApp;
import com.selnotro.atwork.infrastructure.model.app.LocalApp;
import com.selnotro.atwork.infrastructure.model.app.NativeApp;
import com.selnotro.atwork.infrastructure.model.app.ServiceApp;
import com.selnotro.atwork.infrastructure.model.app.SystemApp;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.model.bing.SearchBingItem;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.permissions.PermissionRequester;
import com.selnotro.atwork.infrastructure.permissions.PermissionResultCallback;
import com.selnotro.atwork.infrastructure.config.AppState;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.infrastructure.utils.TimeUtils;
import com.selnotro.atwork.modules.bing.activity.BingDetailActivity;
import com.selnotro.atwork.modules.chat.activity.ChatDetailActivity;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;
import com.selnotro.atwork.modules.contact.activity.PersonalInfoActivity;
import com.selnotro.atwork.modules.contact.util.ContactViewHelper;
import com.selnotro.atwork.modules.search.dialog.SearchDialogFragment;
import com.selnotro.atwork.modules.search.model.SearchMessageItem;
import com.selnotro.atwork.modules.voip.activity.VoipSelectModeActivity;
import com.selnotro.atwork.modules.voip.util.VoipUtil;
import com.selnotro.atwork.utils.AvatarHelper;
import com.selnotro.atwork.utils.ImageLoader;
import com.selnotro.atwork.utils.IntentUtils;
import com.selnotro.atwork.utils.LocalAppLauncher;
import com.selnotro.atwork.utils.ViewUtils;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.utils.ToastUtil;
import com.selnotro.atwork.utils.MessageSender;

import java.util.ArrayList;

/**
 * 搜索时列表条目
 *
 */
public class SearchListItemView extends RelativeLayout {
    /**
     * Set by bind; it must be non-null whenever a row shows text, because highlightKeyword calls
     * indexOf with it.
     */
    private String keyword;
    private View rootView;
    /**
     * Null until bind runs; refresh dereferences it in its fallback branch, so bind must come
     * before any refresh.
     */
    private ShowListItem item;

    private ImageView avatarView;
    private TextView mTitleView;
    private TextView infoView;
    private ImageView selectView;
    private ImageView arrowView;

    /**
     * Read only when a person row is clicked, so assigning it after setClickListener in the
     * constructor is enough.
     */
    private SearchDialogFragment.SearchAction listMode;

    public SearchListItemView(Context context, SearchDialogFragment.SearchAction listMode) {
        super(context);
        initView();
        setClickListener();
        ViewUtils.applyItemBackground(rootView);
        this.listMode = listMode;
    }

    public SearchListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        ViewUtils.applyItemBackground(rootView);
        setClickListener();
    }

    /**
     * Branches are tested top to bottom and the first instanceof match wins, so an item matching
     * several types follows the earliest one. Types with no branch still reach the broadcast at
     * the end.
     */
    private void setClickListener() {
        setOnClickListener(view -> {

            // The view's context must be an Activity, otherwise this cast throws on every click.
            final Activity activity = (Activity) getContext();
            if (item instanceof Discussion) {
                Discussion discussion = (Discussion) item;


                // Registers or refreshes the discussion session in SessionManager before opening
                // the chat screen keyed by the discussion id.
                SessionBuilder sessionBuilder = SessionBuilder.create(SessionType.Discussion, discussion);
                SessionManager.getInstance().createOrUpdateSession(sessionBuilder);


                getContext().startActivity(ChatDetailActivity.newIntent(getContext(), discussion.mDiscussionId));
                // Called right after startActivity so the slide-in-from-right animation applies to
                // the screen just started.
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);



            } else if (item instanceof Employee) {
                Employee employee = (Employee) item;

                // An Employee row holds only ids, so the full User is fetched by user id and
                // domain id; navigation happens in the callback, after the broadcast below has
                // already been sent, and a failure goes to ErrorHandler with no navigation.
                UserProfileManager.getInstance().getUserInfo(getContext(), employee.mUserId, employee.mDomainId, new UserCallbacks.UserInfoCallback() {
                    @Override
                    public void onSuccess(@NonNull User selectedUser) {
                        handleUserClick(activity, selectedUser);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        ErrorHandler.handleError(errorCode, errorMsg);
                    }
                });


            } else if (item instanceof User) {
                User user = (User) item;
                handleUserClick(activity, user);


            } else if (item instanceof SearchMessageItem) {
                // Opens the session's chat positioned at the matched message id rather than at the
                // latest message.
                SearchMessageItem searchMessageItem = (SearchMessageItem) item;

                // 跳转到 其下某条消息
                getContext().startActivity(ChatDetailActivity.newMessageIntent(getContext(), searchMessageItem.chatSession.identifier, searchMessageItem.msgId));
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);


            } else if (item instanceof LightApp) {
                LightApp lightApp = (LightApp) item;
                // The app's own launch parameter is passed through unchanged.
                IntentUtils.openLightApp(getContext(), lightApp, lightApp.mLaunchParam);


            } else if (item instanceof ServiceApp) {
                ServiceApp serviceApp = (ServiceApp) item;

                // Service sessions also carry the app's org id before the chat is opened by app
                // id.
                SessionBuilder sessionBuilder = SessionBuilder.create(SessionType.Service, serviceApp).setOrgId(serviceApp.mOrgId);
                SessionManager.getInstance().createOrUpdateSession(sessionBuilder);

                getContext().startActivity(ChatDetailActivity.newIntent(getContext(), serviceApp.mAppId));
                activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);


            } else if (item instanceof NativeApp) {
                NativeApp nativeApp = (NativeApp) item;

                // Opens the app only when its package name is in the application's
                // installed-package set; otherwise the user gets a not-installed toast.
                if (AtworkApplication.getInstalledPackages().contains(nativeApp.mPackageName)) {
                    IntentUtils.openNativeApp(getContext(), nativeApp.mPackageName, true, nativeApp);

                } else {
                    ToastUtil.showToast(R.string.tip_search_app_not_installed);
                }


            } else if (item instanceof SystemApp) {
                SystemApp systemApp = (SystemApp) item;
                IntentUtils.openSystemApp(getContext(), systemApp);

            } else if (item instanceof LocalApp) {
                LocalApp localApp = (LocalApp) item;

                // Launching a local app requires WRITE_CONTACTS; on grant it launches directly, on
                // denial a permission dialog is shown instead.
                PermissionRequester.getInstance()
                        .request(activity,
                                new String[]{Manifest.permission.WRITE_CONTACTS},
                                new PermissionResultCallback() {
                                    @Override
                                    public void onGranted() {
                                        LocalAppLauncher.launch(activity, false, localApp);
                                    }

                                    @Override
                                    public void onDenied(String permission) {
                                        final ConfirmDialog dialog =KeyboardUtil.createPermissionDialog(activity, permission);
                                        // The launch waits for the dialog to be dismissed and runs
                                        // only if its confirmed flag is set, so dismissing without
                                        // confirming launches nothing.
                                        dialog.setOnDismissListener(dialogInterface -> {
                                            if(dialog.confirmed){
                                                LocalAppLauncher.launch(activity, false, localApp);
                                            }
                                        });
                                        dialog.show();
                                    }
                                });


            } else if (item instanceof SearchBingItem) {
                // Opens the Bing detail screen by the item's Bing id, with no transition override.
                activity.startActivity(BingDetailActivity.newIntent(activity, ((SearchBingItem) item).getBingId()));

            } else if (item instanceof SearchMessageItem) {



            }

            // Sent after every click whatever the item type, including the async Employee and
            // permission paths whose results may not have arrived yet.
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_handle_toast_input"));
        });
    }




    /**
     * In DEFAULT mode opens the profile; in any other mode, including null, it starts a call flow
     * unless a system call or VoIP meeting is already active, each case showing its own toast and
     * stopping.
     */
    private void handleUserClick(Activity activity, User selectedUser) {
        if (SearchDialogFragment.SearchAction.DEFAULT.equals(listMode)) {
            // The intent is built with the application context but started from the view's
            // context, followed by the same slide animation.
            getContext().startActivity(PersonalInfoActivity.newIntent(getContext().getApplicationContext(), selectedUser));
            activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        } else {
            if(KeyboardUtil.isInSystemCall()) {
                ToastUtil.showToast(R.string.alert_is_handling_system_call);
                return;
            }

            if(VoipUtil.isInVoipMeeting()) {
                ToastUtil.showToast(R.string.alert_is_handling_voip_meeting_click_voip);
                return;
            }

            // The call picker needs a second user, so the lookup runs first and the screen opens
            // only if it succeeds.
            AtworkApplication.lookupUser(new UserApi.UserLookupCallback() {
                @Override
                public void onSuccess(@NonNull User user) {
                    // The list is ordered selected user first, then the looked-up user.
                    ArrayList<User> userList = new ArrayList<>();
                    userList.add(selectedUser);
                    userList.add(user);
                    getContext().startActivity(VoipSelectModeActivity.newIntent(getContext().getApplicationContext(), userList));
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ErrorHandler.handleError(errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Inflates the shared contact row layout; the job line and selection mark are hidden here and
     * nothing in refresh shows them again.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.component_contact_list_item, this);
        rootView = root.findViewById(R.id.rl_root);
        avatarView = root.findViewById(R.id.contact_list_item_avatar);
        mTitleView = root.findViewById(R.id.contact_list_item_title);
        infoView = root.findViewById(R.id.contact_list_item_info);
        selectView = root.findViewById(R.id.chat_list_select);
        arrowView = root.findViewById(R.id.iv_arrow);

        View jobView = root.findViewById(R.id.contact_list_item_job);
        jobView.setVisibility(View.GONE);
        selectView.setVisibility(GONE);
    }

    /**
     * Each branch sets avatar, title and info visibility for one item type; highlightInfo records
     * whether the info line should also get the keyword colour, and the SearchBingItem branch is
     * the only one that leaves it false.
     */
    public void refresh() {
        boolean highlightInfo = false;
        if (item instanceof Discussion) {
            // Clears the avatar tint only when the account disables avatar filtering; the User and
            // Employee branch skips this call.
            clearAvatarColorFilter();


            Discussion discussion = (Discussion) item;
            // A default group picture is shown first and AvatarHelper then sets the avatar for the
            // discussion id.
            avatarView.setImageResource(R.mipmap.default_groupchat);


            mTitleView.setText(item.getTitle());
            AvatarHelper.setDiscussionAvatar(avatarView, discussion.mDiscussionId, true, true);
            infoView.setVisibility(View.GONE);

            highlightInfo = true;
        } else if (item instanceof SearchMessageItem) {
            clearAvatarColorFilter();

            SearchMessageItem messageItem = (SearchMessageItem) item;
            ChatSession chatSession = messageItem.chatSession;
            ContactViewHelper.bindSession(avatarView, mTitleView, chatSession, true);
            infoView.setText(item.getInfo());
            infoView.setVisibility(View.VISIBLE);
            highlightInfo = true;
        } else if (item instanceof User || item instanceof Employee) {
            ContactViewHelper.bindContact(avatarView, mTitleView, item, false, true);

            // The info line appears only for Employee rows with non-empty info while the
            // show-position setting is on; for example a User row, or an Employee with empty info,
            // hides it.
            if (AppState.instance.isShowPositionInSearch() && !(item instanceof User) && !StringUtil.isEmpty(item.getInfo())) {
                infoView.setText(item.getInfo());
                infoView.setVisibility(View.VISIBLE);
            } else {
                infoView.setVisibility(View.GONE);
            }

            highlightInfo = true;
        } else if (item instanceof SearchBingItem) {
            clearAvatarColorFilter();

            SearchBingItem searchBingItem = (SearchBingItem) item;
            mTitleView.setText(searchBingItem.getTitle());

            // Builds a format of a %s placeholder, a space and the item time in the short
            // date-time pattern, which MessageBuilder receives along with the summary as default
            // text.
            String timeFormat = "%s " + TimeUtils.getTimeString(searchBingItem.getTime(), TimeUtils.getShortDateTimeFormat(AtworkApplication.appContext));
            String content = searchBingItem.getSummary();
            MessageSender.display(MessageBuilder.newRequest().setTextView(infoView).setDefaultText(content).setUserId(searchBingItem.getId()).setDomainId(searchBingItem.getDomainId()).setFormat(timeFormat));

            AvatarHelper.setUserAvatarById(avatarView, searchBingItem.getId(), searchBingItem.getDomainId(), true, true);

            infoView.setVisibility(View.VISIBLE);

        } else if (item instanceof BingWithContactSearch) {
            clearAvatarColorFilter();
            infoView.setVisibility(View.VISIBLE);

            final BingWithContactSearch bingWithContactSearch = (BingWithContactSearch) item;
            AvatarHelper.setUserAvatarById(avatarView, bingWithContactSearch.getId(), bingWithContactSearch.getDomainId(), true, true);
            // The title is filled through MessageSender from the user and domain ids instead of
            // being set directly.
            MessageSender.display(MessageBuilder.newRequest().setTextView(mTitleView).setUserId(bingWithContactSearch.getId()).setDomainId(bingWithContactSearch.getDomainId()));

            // The info line shows the tip string formatted with the item's match count.
            infoView.setText(getContext().getString(R.string.search_bing_with_contact_tip, bingWithContactSearch.mCount));

            highlightInfo = true;
        } else {
            // Fallback for all other types, such as apps: loads the avatar image from the item's
            // avatar value and hides the info line.
            clearAvatarColorFilter();

            ImageLoader.displayImage(item.getAvatar(), avatarView, ImageLoader.getOptions(-1));
            mTitleView.setText(item.getTitle());
            infoView.setVisibility(View.GONE);

            highlightInfo = true;
        }

        // Highlighting runs after every branch has set its text, so the spans are applied to the
        // text each branch just set.
        updateArrowVisibility();
        highlightKeyword(mTitleView);
        if (highlightInfo) {
            highlightKeyword(infoView);
        }
    }

    private void updateArrowVisibility() {
        // Only App items show the trailing arrow; every other type hides it, so a recycled row
        // never keeps a stale arrow.
        if (item instanceof App) {
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }
    }

    private void clearAvatarColorFilter() {
        // Only acts when filtering is disabled; otherwise any existing colour filter on the avatar
        // stays.
        if(AccountManager.getInstance().isAvatarFilterDisabled()) {
            avatarView.clearColorFilter();
        }
    }

    /**
     * 高亮字段
     */
    private void highlightKeyword(TextView textView) {
        // Every match is drawn in the same resource colour.
        int color = getContext().getResources().getColor(R.color.common_message_num_bg);
        String s = textView.getText().toString();
        if (!StringUtil.isEmpty(s)) {
            // Only the first, case-sensitive occurrence is coloured; for text "Team Alpha" and
            // keyword "Alpha", start is 5 and end is 10.
            int start = s.indexOf(keyword);
            if (start != -1) {
                int end = start + keyword.length();
                // The span is built on the plain string, so spans already on the text are replaced
                // by this single highlight.
                SpannableString spannableString = new SpannableString(s);
                spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
            }
        }
    }

    /**
     * Rows are rebound by calling this again with a new item and keyword, which reruns refresh and
     * overwrites every view the matching branch touches.
     */
    public void bind(ShowListItem item, String keyword) {
        this.item = item;
        this.keyword = keyword;
        refresh();
    }


}
