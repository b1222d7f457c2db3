/*
 * Bundles several chat messages into one forwarded message. Builder gathers the target (id,
 * domain, type, org, name, avatar), the context and the messages, and build turns them into a
 * multipart message from the signed-in user with a fresh delivery id. The context must be set
 * before build, since it is used to look up the signed-in user.
 */
package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import android.content.Context;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Several messages forwarded as one.
 */
public class ChatMultiPartMessage extends ChatPostMessage {

    /**
     * The bundled messages in order; build fills it with a copy of the builder's list, so later
     * changes to that list don't reach the message.
     */
    public List<ChatPostMessage> messages = new ArrayList<>();

    public static class Builder {
        private Context context;
        private List<ChatPostMessage> messages;
        private String orgId;
        private com.selnotro.atwork.infrastructure.newmessage.type.MessageType type;
        private String toId;
        private String toDomain;
        private String toName;
        private String toAvatar;

        public Builder setContext(Context context) { this.context = context; return this; }
        public Builder setMessages(List<ChatPostMessage> messages) { this.messages = messages; return this; }
        public Builder setOrgId(String orgId) { this.orgId = orgId; return this; }
        public Builder setType(com.selnotro.atwork.infrastructure.newmessage.type.MessageType type) { this.type = type; return this; }
        public Builder setToId(String toId) { this.toId = toId; return this; }
        public Builder setToDomain(String toDomain) { this.toDomain = toDomain; return this; }
        public Builder setToName(String toName) { this.toName = toName; return this; }
        public Builder setToAvatar(String toAvatar) { this.toAvatar = toAvatar; return this; }

        /**
         * The bundle, from the signed-in user to the target.
         */
        public ChatMultiPartMessage build() {
            ChatMultiPartMessage message = new ChatMultiPartMessage();
            message.deliveryId = UUID.randomUUID().toString();
            // When no signed-in user info comes back, from stays null rather than failing.
            UserHandleInfo me = AtworkApplication.getUserHandleInfo(context);
            message.from = null == me ? null : me.mUserId;
            // The messages must be set before build: copying a null list throws
            // NullPointerException.
            message.messages = new ArrayList<>(messages);
            message.mBodyType = BodyType.Multipart;
            message.mOrgId = orgId;
            message.mToType = type;
            message.to = toId;
            message.mToDomain = toDomain;
            // The target's name and avatar become the display ones, so the bundle shows under the
            // chat it goes to.
            message.mDisplayName = toName;
            message.mDisplayAvatar = toAvatar;
            return message;
        }
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.MULTIPART;
    }
}
