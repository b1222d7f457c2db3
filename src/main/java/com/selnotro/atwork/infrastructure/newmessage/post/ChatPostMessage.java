package com.selnotro.atwork.infrastructure.newmessage.post;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
import com.selnotro.atwork.infrastructure.newmessage.model.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;

/**
 * A message posted in a chat, known by its delivery id, with its envelope: where it goes (a user,
 * a discussion or a bing) and how the target is shown.
 */
public class ChatPostMessage extends BaseMessage {

    public enum BodyType {
        Text,
        File,
        Sticker,
        Multipart
    }

    public String to;

    public String mFromDomain;

    public long deliveryTime;

    public String mToDomain;

    /**
     * A new message targets a user until send sets another type.
     */
    public com.selnotro.atwork.infrastructure.newmessage.type.MessageType mToType = com.selnotro.atwork.infrastructure.newmessage.type.MessageType.User;

    /**
     * Every new message starts as Sending and unread.
     */
    public ChatStatus chatStatus = ChatStatus.Sending;

    public ReadState read = ReadState.Unread;

    public String mDisplayAvatar;

    public String mDisplayName;

    public String mOrgId;

    public BodyType mBodyType;

    /**
     * The sender's name as shown with the message.
     */
    public String mMyName;

    public void setChatStatus(ChatStatus chatStatus) {
        this.chatStatus = chatStatus;
    }

    /**
     * Fills the envelope for sending (forwarding) this message from the user to the target; the
     * session it lands in delivers it.
     */
    public void send(Context context, String fromUserId, String toId, String toDomain, com.selnotro.atwork.infrastructure.newmessage.type.MessageType fromType, com.selnotro.atwork.infrastructure.newmessage.type.MessageType toType,
                     BodyType bodyType, String orgId, ShowListItem target, String fromName, String fromAvatar) {
        // Overwrites the sender and target, so forwarding replaces the message's previous
        // envelope.
        from = fromUserId;
        to = toId;
        mToDomain = toDomain;
        mToType = toType;
        mBodyType = bodyType;
        mOrgId = orgId;
        // target must not be null. Its title and avatar become the shown name and avatar.
        mDisplayName = target.getTitle();
        mDisplayAvatar = target.getAvatar();
        mMyName = fromName;
    }

    /**
     * The text a search finds the message by; none for a message without text.
     */
    public String getSearchContent() {
        // A plain message gives no search text. Subclasses with text return their own.
        return null;
    }

    /**
     * What a message carries, which picks its row in the chat.
     */
    public enum MessageType {
        /**
         * This nested type is separate from the newmessage.type.MessageType that mToType and send
         * use.
         */
        File, Text, Image, STICKER, System, UNKNOWN, HistoryDivider, Voice, Article, Share, MicroVideo, AUDIOMEETING,
        VOIP, MULTIPART, TEMPLATE, BING_TEXT, BING_VOICE, MEETING_NOTICE, RED_ENVELOP, RED_ENVELOP_GRABBED, RED_ENVELOP_ROLLBACK
    }

    /**
     * The message's side, once known: sent by the signed-in user, or received.
     */
    public ChatSendType chatSendType;

    /**
     * Whether the message burns once read.
     */
    public boolean burn;

    public MessageType getMessageType() {
        // The base reports UNKNOWN; each subclass returns its own type.
        return MessageType.UNKNOWN;
    }

    public boolean isBurnMessage() {
        return burn;
    }

    /**
     * A system line (e.g. a tip) rather than a bubble.
     */
    public boolean shouldShowAsSystem() {
        // Only a System type shows as a system line, so subclasses decide this through
        // getMessageType.
        return MessageType.System == getMessageType();
    }
}
