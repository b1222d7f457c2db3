/*
 * Renders one row of a chat session list: title and avatar, a last-message preview, time, unread
 * badge, send status, mute icon, pinned icon and an internal-discussion label. bindSession fills
 * every part from a ChatSession and may be called repeatedly on the same view. Parts that need
 * asynchronous data (discussion details, mute state, the first local message for audio colouring)
 * store a fresh UUID tag on their view before the request. The callback then applies its result
 * only if that tag is still in place, so a result for a session bound earlier is dropped. Some
 * previews colour parts of system, meeting and friend notices by matching localized template
 * strings.
 */
package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foreverht.cache.DiscussionCache;
import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.discussion.DiscussionApi;
import com.selnotro.atwork.appservice.DiscussionService;
import com.selnotro.atwork.component.NewMessageTipView;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.FriendSource;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.MeetingSource;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatVoiceMessage;
import com.selnotro.atwork.infrastructure.utils.DensityUtils;
import com.selnotro.atwork.infrastructure.utils.ScreenUtils;
import com.selnotro.atwork.infrastructure.utils.StringUtil;
import com.selnotro.atwork.modules.chat.manager.ChatSearchManager;
import com.selnotro.atwork.modules.chat.item.ChatItemUtil;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.modules.contact.util.ContactAvatarHelper;
import com.selnotro.atwork.utils.ErrorHandler;
import com.selnotro.atwork.utils.KeyboardUtil;
import com.selnotro.atwork.infrastructure.utils.TimeUtils;
import com.selnotro.atwork.utils.ViewUtils;

import java.util.List;
import java.util.UUID;

public class SessionItemView extends RelativeLayout {
    private RelativeLayout titleArea;
    private TextView titleView;
    private TextView lastMessageView;
    private TextView timeView;
    private ImageView avatarView;
    private NewMessageTipView newMessageTip;

    private ImageView statusImage;

    private TextView statusText;

    private ImageView notifySilenceView;

    private ImageView topStickView;

    /**
     * The session from the most recent bindSession call; it is null until the first bind and is
     * compared against the next session to detect a change.
     */
    private ChatSession session;

    private ImageView internalDiscussionLabel;

    private Context mContext;

    private View rootView;

    /**
     * 分割线
     */
    private  View lineView;

    /**
     * The avatar is scaled by 1.1 after the root view is adjusted. Both constructors do the same
     * setup.
     */
    public SessionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        ViewUtils.adjustRootView(rootView);
        ViewUtils.scaleView(avatarView, 1.1f);
    }

    public SessionItemView(Context context) {
        super(context);
        mContext = context;
        initView();
        ViewUtils.adjustRootView(rootView);
        ViewUtils.scaleView(avatarView, 1.1f);
    }

    public void hideNewMessageTip() {
        newMessageTip.setVisibility(View.GONE);
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.component_chat_list_head, this);

        rootView = view.findViewById(R.id.rl_root);
        avatarView = (ImageView) view.findViewById(R.id.chat_item_avatar);
        titleArea = (RelativeLayout) view.findViewById(R.id.rl_title_area);
        titleView = (TextView) view.findViewById(R.id.chat_item_title);
        lastMessageView = (TextView) view.findViewById(R.id.chat_item_last_message);
        timeView = (TextView) view.findViewById(R.id.chat_item_time);
        newMessageTip = (NewMessageTipView) view.findViewById(R.id.chat_item_new_messages_count);
        statusImage = (ImageView) view.findViewById(R.id.chat_item_status_image);
        statusText = (TextView) view.findViewById(R.id.chat_item_status_text);
        notifySilenceView = (ImageView) view.findViewById(R.id.iv_notify_silence);
        topStickView = (ImageView) view.findViewById(R.id.iv_top_stick);
        internalDiscussionLabel = (ImageView) view.findViewById(R.id.iv_label_internal_discussion);
        lineView = view.findViewById(R.id.iv_line_chat_list);
    }

    public void bindSession(ChatSession session) {
        // This must be computed before this.session is replaced, since it compares the old session
        // with the new one; ContactAvatarHelper receives the result.
        final boolean isSessionChanged = isSessionChanged(session);

        this.session = session;

        setLastMessageContent(session);
        updateStatusImage();
        // The dot set here is only a default, because setNewMessageNumView below picks the final
        // badge style.
        newMessageTip.showDot();
        // The time text is set before setInternalDiscussionLabel runs, and that method reads the
        // time view's width when sizing the title.
        timeView.setText(TimeUtils.formatTime(AtworkApplication.appContext, session.lastTimestamp));

        setTopView(session);
        setNewMessageNumView(session);

        ContactAvatarHelper.setAvatarAndTitle(avatarView, titleView, session, isSessionChanged);
        setNotifySilenceView(session);

        setInternalDiscussionLabel(session);
    }

    private void setTopView(ChatSession session) {
        if (session.isTop()) {
            topStickView.setVisibility(View.VISIBLE);
        } else {
            topStickView.setVisibility(View.GONE);
        }
    }

    /**
     * The badge is visible only when the unread count is above zero. Its style comes from
     * newMessageType: RedDot shows a dot, Icon shows newMessageContent, and any other value,
     * including null, shows the unread number.
     */
    private void setNewMessageNumView(ChatSession session) {
        if (session.getUnread() > 0) {
            newMessageTip.setVisibility(View.VISIBLE);
        } else {
            newMessageTip.setVisibility(GONE);
        }

        if (ChatSession.NewMessageType.RedDot.equals(session.newMessageType)) {
            newMessageTip.showDot();
        } else if (ChatSession.NewMessageType.Icon.equals(session.newMessageType)) {
            newMessageTip.showIcon(session.newMessageContent);
        } else {
            newMessageTip.showNum(session.getUnread());
        }
    }

    /**
     * This is true on the first bind, or when the new session is not equal to the previous one by
     * ChatSession.equals.
     */
    private boolean isSessionChanged(ChatSession newSession) {
        return this.session == null ||
                !this.session.equals(newSession);
    }

    public void setInternalDiscussionLabel(final ChatSession session) {
        // The discussion is read from the cache first; only a cache miss triggers a query. The tag
        // is cleared so that no query made for an earlier session applies.
        internalDiscussionLabel.setTag(null);
        if (SessionType.Discussion.equals(session.type)) {
            Discussion discussion = DiscussionCache.getInstance().getDiscussion(session.identifier);
            if (null != discussion) {
                showDiscussionLabel(discussion);
            } else {
                setInternalDiscussionLabelAsync(session);
            }

        } else {
            hideDiscussionLabel();
        }
    }

    /**
     * The label stays hidden while the query is pending, so a row never shows a label left over
     * from another session. A stale success is ignored. A stale failure still goes to ErrorHandler
     * but does not touch the label.
     */
    public void setInternalDiscussionLabelAsync(final ChatSession session) {
        final String tag = UUID.randomUUID().toString();
        internalDiscussionLabel.setTag(tag);
        hideDiscussionLabel();

        DiscussionService.getInstance().queryDiscussion(getContext(), session.identifier, new DiscussionApi.DiscussionCallback() {
            @Override
            public void onSuccess(@NonNull Discussion discussion) {
                if (tag.equals(internalDiscussionLabel.getTag())) {
                    showDiscussionLabel(discussion);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (tag.equals(internalDiscussionLabel.getTag())) {
                    hideDiscussionLabel();
                }
                ErrorHandler.handleError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Only an internal discussion shows the label, and the title is narrowed first to make room
     * for it. Any other discussion hides the label and widens the title again.
     */
    public void showDiscussionLabel(Discussion discussion) {
        if(discussion.isInternalDiscussion()) {
            setTitleViewMaxWidth(true);
            internalDiscussionLabel.setVisibility(View.VISIBLE);
        } else {
            hideDiscussionLabel();
        }
    }

    public void hideDiscussionLabel() {
        setTitleViewMaxWidth(false);
        internalDiscussionLabel.setVisibility(View.GONE);
    }

    public void setTitleViewMaxWidth(boolean isLabelShown) {
        // The title's maximum width is the screen width minus the label width (when shown), the
        // icon area (55.4 dp + 11 dp), the time view width plus 11 dp, and a 25 dp margin.
        int iconWidth = DensityUtils.dip2px(getContext(), 55.4f) + DensityUtils.dip2px(getContext(), 11);
        // Worked example at density 3 with a 1080 px screen: the icon area is about 166 + 33 = 199
        // px. A 120 px time view gives 153 px, a 60 px label and a 75 px margin are also
        // subtracted, and the result is 1080 - 60 - 199 - 153 - 75 = 593 px.
        int timeViewWidth = ScreenUtils.getViewWidth(timeView) + DensityUtils.dip2px(getContext(), 11);
        int discussionLabelWidth = 0;
        if(isLabelShown) {
            discussionLabelWidth = internalDiscussionLabel.getWidth();
        }

        int maxWidth = com.selnotro.atwork.infrastructure.utils.DisplayUtils.getScreenWidth(getContext()) - discussionLabelWidth - iconWidth - timeViewWidth - DensityUtils.dip2px(getContext(), 25);
        titleView.setMaxWidth(maxWidth);
    }

    /**
     * The mute icon follows isMutedAsync's answer: visible when it is true, hidden when it is
     * false or null. Answers that arrive after the row is rebound are ignored because the tag no
     * longer matches.
     */
    public void setNotifySilenceView(final ChatSession session) {
        final String tag = UUID.randomUUID().toString();
        notifySilenceView.setTag(tag);
        SessionManager.getInstance().isMutedAsync(session.identifier, isMuted -> {
            if (tag.equals(notifySilenceView.getTag())) {
                if (null != isMuted) {
                    ScreenUtils.setVisible(notifySilenceView, isMuted);
                } else {
                    notifySilenceView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * A status other than Sended, Not_Send or Sending leaves the status image as it was.
     */
    private void updateStatusImage() {
        if (ChatStatus.Sended.equals(session.lastMessageStatus)) {
            statusImage.setVisibility(View.GONE);
        } else if (ChatStatus.Not_Send.equals(session.lastMessageStatus)) {
            statusImage.setImageResource(R.mipmap.icon_failure);
            statusImage.setVisibility(View.VISIBLE);
        } else if (ChatStatus.Sending.equals(session.lastMessageStatus)) {
            statusImage.setImageResource(R.mipmap.message_sending);
            statusImage.setVisibility(View.VISIBLE);
        }
    }

    private void setLastMessageContent(final ChatSession session) {
        // Preview precedence: @ mention, then emergency, then red envelope, then draft, then last
        // message text, otherwise empty. A draft shows only when none of the first three apply.
        // The tag is cleared so that no audio colour fetched for an earlier session applies.
        lastMessageView.setTag(null);
        statusText.setVisibility(View.GONE);
        // An @ mention shows the "at" label and the grey preview text, or an empty preview when
        // there is no text.
        if (ChatSession.MessageShowType.At.equals(session.lastMessageShowType)) {
            statusText.setVisibility(View.VISIBLE);

            statusText.setText(getResources().getString(R.string.at));
            if (!StringUtil.isEmpty(session.lastMessageText)) {
                lastMessageView.setText(KeyboardUtil.getLastMessageText(session, session.lastMessageText));
                lastMessageView.setTextColor(getSecondaryTextColor());
            } else {
                lastMessageView.setText("");
                lastMessageView.setTextColor(getSecondaryTextColor());
            }
        } else if (ChatSession.MessageShowType.Emergency.equals(session.lastMessageShowType)){
            statusText.setText(getResources().getString(R.string.emergency));
            statusText.setVisibility(View.VISIBLE);
            lastMessageView.setText("");
        } else if (ChatSession.MessageShowType.RedEnvelope.equals(session.lastMessageShowType)){
            lastMessageView.setText(KeyboardUtil.getLastMessageText(session, session.lastMessageText));
            lastMessageView.setTextColor(getTipsColor());
        } else if (!StringUtil.isEmpty(session.draft)) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(getResources().getString(R.string.draft));
            lastMessageView.setText(session.draft);
            lastMessageView.setTextColor(getSecondaryTextColor());
        } else if (!StringUtil.isEmpty(session.lastMessageText)) {
            lastMessageView.setText(KeyboardUtil.getLastMessageText(session, session.lastMessageText));
            // Audio previews get their colour asynchronously from the first local message. Other
            // previews go through updateLastMessageSpans, which may add coloured spans.
            if (ChatSession.MessageShowType.Audio.equals(session.lastMessageShowType)) {
                updateAudioTextColor(session);
            } else {
                updateLastMessageSpans(session);
            }
        } else {
            lastMessageView.setText("");
            lastMessageView.setTextColor(getSecondaryTextColor());
        }
    }

    /**
     * The colour becomes the tips colour only when the first local message is an unplayed voice
     * message that the logged-in user did not send; otherwise it is grey. A result is applied only
     * while this call's tag is still on the view.
     */
    private void updateAudioTextColor(ChatSession session) {
        final String tag = UUID.randomUUID().toString();
        lastMessageView.setTag(tag);
        ChatSearchManager.getInstance().performanceFetchFirstLocalMessageAsync(mContext, session.identifier, chatPostMessageList -> {
            if (lastMessageView.getTag() != null && tag.equals(lastMessageView.getTag())) {
                if (isUnplayedAudio(chatPostMessageList) && !isSelfSentMessage(chatPostMessageList)) {
                    lastMessageView.setTextColor(getTipsColor());
                } else {
                    lastMessageView.setTextColor(getSecondaryTextColor());
                }
            }
        });
    }

    /**
     * The main colour is used for highlighted spans, the tips colour for red-envelope and
     * unplayed-audio previews, and the secondary colour for ordinary grey preview text.
     */
    private int getMainColor() {
        return Color.parseColor("#1A98FF");
    }

    private int getTipsColor() {
        return Color.parseColor("#FF5858");
    }

    private int getSecondaryTextColor() {
        return Color.parseColor("#888888");
    }

    private void updateLastMessageSpans(ChatSession session) {
        // For the system-notice session, each of three templates colours different parts. An
        // approved-join message is coloured from the end of the template prefix to the end of the
        // message. A rejection is coloured only when it has exactly 4 space-separated words, and
        // an org tip only when it has exactly 6. Any other system text stays grey, with the plain
        // text set earlier.
        if ("workplus_system".equals(session.identifier)) {
            lastMessageView.setTextColor(getSecondaryTextColor());

            SpannableString spannableString = new SpannableString(session.lastMessageText);
            // Formatting with an empty argument leaves only the fixed template text, whose length
            // marks where the coloured part begins. This assumes the template text is at the start
            // of the message.
            String orgTitle = getContext().getString(R.string.tip_approved_to_join_org, "");
            String refusedTipEndKey = getContext().getString(R.string.tip_rejected_to_join_org_end_key);
            String orgTipEndKey = getContext().getString(R.string.tip_org_end_key);

            if (session.lastMessageText.contains(orgTitle)) {
                spannableString.setSpan(new ForegroundColorSpan(getMainColor()), orgTitle.length(), session.lastMessageText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastMessageView.setText(spannableString);
            } else if (session.lastMessageText.endsWith(refusedTipEndKey)) {
                String[] lastMessages = session.lastMessageText.split(" ");
                if (lastMessages.length == 4) {
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), 0, lastMessages[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The second span runs from the start of word 2 to one before the start of
                    // word 3, which covers word 2 without its trailing space. For example, in "Ann
                    // x Org y" the word "Org" starts at 6 and "y" at 10, so characters 6 to 9 are
                    // coloured. Because indexOf finds the first occurrence, a repeated word can
                    // shift the span.
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), session.lastMessageText.indexOf(lastMessages[2]), session.lastMessageText.indexOf(lastMessages[3]) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                lastMessageView.setText(spannableString);
            } else if (session.lastMessageText.endsWith(orgTipEndKey)) {
                String[] lastMessages = session.lastMessageText.split(" ");
                if (lastMessages.length == 6) {
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), 0, lastMessages[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // With six words, words 0, 2 and 4 are coloured, each bounded the same way as
                    // the second span above.
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), session.lastMessageText.indexOf(lastMessages[2]), session.lastMessageText.indexOf(lastMessages[3]) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new ForegroundColorSpan(getMainColor()), session.lastMessageText.indexOf(lastMessages[4]), session.lastMessageText.indexOf(lastMessages[5]) - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                lastMessageView.setText(spannableString);
            }
        } else if(MeetingSource.FROM.equals(session.identifier)){
            lastMessageView.setTextColor(getSecondaryTextColor());
            ChatItemUtil.highlightMeetingText(lastMessageView, session.lastMessageText);
        } else if(FriendSource.FROM.equals(session.identifier)) {
            lastMessageView.setTextColor(getSecondaryTextColor());
            SpannableString spannableString = new SpannableString(session.lastMessageText);
            String invitedTip = getContext().getString(R.string.tip_invite_friend, "");
            String acceptedHead = getContext().getString(R.string.me_accept_friend_tip_head);
            String acceptedTail = getContext().getString(R.string.me_accept_friend_tip_tail);
            // For an invitation, everything before the invite template is coloured. For an
            // acceptance, the text between the head's length and the tail's first index is
            // coloured. For example, a 5-character head and a tail at index 12 colour characters 5
            // to 11.
            if(session.lastMessageText.contains(invitedTip)) {
                int endIndex = session.lastMessageText.indexOf(invitedTip);
                spannableString.setSpan(new ForegroundColorSpan(getMainColor()), 0, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastMessageView.setText(spannableString);
            } else if(session.lastMessageText.contains(acceptedHead) && session.lastMessageText.contains(acceptedTail)) {
                int startIndex = acceptedHead.length();
                int endIndex = session.lastMessageText.indexOf(acceptedTail);
                spannableString.setSpan(new ForegroundColorSpan(getMainColor()), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastMessageView.setText(spannableString);
            }
        } else  {
            lastMessageView.setTextColor(getSecondaryTextColor());
        }
    }

    /**
     * 设置分割线是否显示
     * @param isVisible true: 可见， false：不可见
     */
    public void setLineVisible(boolean isVisible){
        ScreenUtils.setVisible(lineView, isVisible);
    }

    /**
     * This is true only for a non-empty list whose first message is a voice message with play
     * false.
     */
    private boolean isUnplayedAudio(List<ChatPostMessage> chatPostMessageList) {
        return chatPostMessageList.size() > 0 && chatPostMessageList.get(0) instanceof ChatVoiceMessage && !((ChatVoiceMessage)chatPostMessageList.get(0)).play;
    }

    private boolean isSelfSentMessage(List<ChatPostMessage> chatPostMessageList) {
        // An empty list counts as self-sent, so the audio preview stays grey. Otherwise the first
        // message's sender is compared with the logged-in user id, ignoring case.
        return chatPostMessageList.size() <= 0 ||
                (!TextUtils.isEmpty(chatPostMessageList.get(0).from) &&
                chatPostMessageList.get(0).from.equalsIgnoreCase(AppSessionManager.getInstance().getLoginUserId(getContext())));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * This returns null if bindSession has never been called.
     */
    public ChatSession getSession() {
        return session;
    }
}
