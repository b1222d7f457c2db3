package com.selnotro.atwork.infrastructure.newmessage.post;

import android.content.Context;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadState;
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

    public long deliveryTime;

    /** Which side of the chat the message is on. */
    public com.selnotro.atwork.infrastructure.newmessage.model.ChatSendType chatSendType;

    public String mToDomain;

    public MessageType mToType = MessageType.User;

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
    public void send(Context context, String fromUserId, String toId, String toDomain, MessageType fromType, MessageType toType,
                     BodyType bodyType, String orgId, ShowListItem target, String fromName, String fromAvatar) {
        from = fromUserId;
        to = toId;
        mToDomain = toDomain;
        mToType = toType;
        mBodyType = bodyType;
        mOrgId = orgId;
        mDisplayName = target.getTitle();
        mDisplayAvatar = target.getAvatar();
        mMyName = fromName;
    }
}
