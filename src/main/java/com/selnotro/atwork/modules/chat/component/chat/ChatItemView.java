/*
 * Builds a chat row in code: a vertical layout aligned to one side, holding a content TextView
 * with a status TextView below it. bind stores the session and message for subclasses and click
 * handlers, then sets the content from getContent and sets the status line. Subclasses choose the
 * side, and may override getContent or add click handling. getContent picks the text by the
 * message's runtime type.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.meeting.ChatMeetingMessage;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ArticleMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.AudioMeetingMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatLinkMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.utils.FileSizeUtil;

/**
 * A row of the chat: the message's content in a bubble, on the right for the user's own messages,
 * on the left for received ones, centred for system lines. The row kinds differ in what they show.
 */
public class ChatItemView extends LinearLayout {

    public static final int LEFT = Gravity.START;

    public static final int RIGHT = Gravity.END;

    public static final int CENTER = Gravity.CENTER_HORIZONTAL;

    protected final TextView mContentView;

    protected final TextView mStatusView;

    protected ChatSession mSession;

    protected ChatPostMessage mMessage;

    /**
     * side is expected to be LEFT, RIGHT or CENTER; it sets both the row's gravity and the bubble
     * colour.
     */
    public ChatItemView(Context context, int side) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(side);
        setPadding(20, 10, 20, 10);
        mContentView = new TextView(context);
        mContentView.setId(R.id.chat_item_content);
        mContentView.setPadding(24, 12, 24, 12);
        // Centred rows get no bubble colour; RIGHT gets light blue, and LEFT or any other side
        // gets light grey.
        mContentView.setBackgroundColor(CENTER == side ? Color.TRANSPARENT : RIGHT == side ? Color.parseColor("#CFE8FF") : Color.parseColor("#EEEEEE"));
        addView(mContentView);
        mStatusView = new TextView(context);
        mStatusView.setId(R.id.chat_item_status);
        mStatusView.setTextColor(Color.parseColor("#FF5858"));
        addView(mStatusView);
    }

    /**
     * Shows the message of the session.
     */
    public void bind(ChatSession session, ChatPostMessage message) {
        mSession = session;
        mMessage = message;
        // getContent is overridable, so a subclass's version runs here.
        mContentView.setText(getContent(message));
        // Only an unsent message shows text here; any other status clears it, so a reused row
        // drops an old warning.
        mStatusView.setText(ChatStatus.Not_Send == message.chatStatus ? getContext().getString(R.string.chat_item_not_sent) : "");
    }

    /**
     * The text the row shows for the message.
     */
    protected CharSequence getContent(ChatPostMessage message) {
        // The checks run in this order and the first matching type wins; a message that matches
        // none gets the generic text at the end.
        if (message instanceof TextChatMessage) {
            return ((TextChatMessage) message).text;
        }
        if (message instanceof ChatFileMessage) {
            ChatFileMessage file = (ChatFileMessage) message;
            return file.name + " (" + FileSizeUtil.formatFileSize(file.size) + ")";
        }
        if (message instanceof ChatLinkMessage) {
            ChatLinkMessage link = (ChatLinkMessage) message;
            // A link with no title shows its url instead.
            return null == link.linkInfo.title ? link.linkInfo.url : link.linkInfo.title;
        }
        // An article message with no articles skips this branch and gets the generic text.
        if (message instanceof ArticleMessage && !((ArticleMessage) message).articles.isEmpty()) {
            return ((ArticleMessage) message).articles.get(0).title;
        }
        if (message instanceof ChatMeetingMessage) {
            return ((ChatMeetingMessage) message).content;
        }
        if (message instanceof AudioMeetingMessage) {
            return ((AudioMeetingMessage) message).content;
        }
        // The generic text formats the message type's enum name into R.string.chat_item_kind.
        return getContext().getString(R.string.chat_item_kind, message.getMessageType().name());
    }
}
