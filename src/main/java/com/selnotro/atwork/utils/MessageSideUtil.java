package com.selnotro.atwork.utils;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;
import com.selnotro.atwork.infrastructure.model.chat.ChatNotificationMessage;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;
import com.selnotro.atwork.infrastructure.newmessage.model.ChatSendType;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.UndoPost;

/**
 * Which side of the chat a message is on.
 */
public class MessageSideUtil {

    /**
     * A message from the signed-in user is sent, any other received.
     */
    public static void setMessageSide(ChatNotificationMessage message) {
        // from must not be null here, unlike isMine, which counts a null sender as the signed-in
        // user.
        String loginUserId = AppSessionManager.getInstance().getLoginUserId(BaseApplication.appContext);
        message.chatSendType = message.from.equals(loginUserId) ? ChatSendType.SENDER : ChatSendType.RECEIVER;
    }

    /**
     * A message from the signed-in user is sent, any other received; {@code keep} leaves a side
     * already set.
     */
    public static void markMessageSide(Context context, ChatPostMessage message, boolean keep) {
        // With keep, a side set earlier, such as one from an earlier markMessageSide, is left
        // alone.
        if (keep && null != message.chatSendType) {
            return;
        }
        String loginUserId = AppSessionManager.getInstance().getLoginUserId(context);
        message.chatSendType = message.from.equals(loginUserId) ? ChatSendType.SENDER : ChatSendType.RECEIVER;
    }

    /**
     * The other user of the chat that the undo is in.
     */
    public static UserHandleInfo getSessionUser(UndoPost undoPost) {
        String loginUserId = AppSessionManager.getInstance().getLoginUserId(BaseApplication.appContext);
        UserHandleInfo user = new UserHandleInfo();
        // When the signed-in user sent the undo, the other user is the recipient; otherwise it is
        // the sender.
        user.mUserId = undoPost.from.equals(loginUserId) ? undoPost.to : undoPost.from;
        return user;
    }

    /**
     * The message's sender.
     */
    public static UserHandleInfo getSender(BaseMessage message) {
        UserHandleInfo sender = new UserHandleInfo();
        // Only the user id is filled in.
        sender.mUserId = message.from;
        return sender;
    }

    /**
     * A message is on the right once it is known as sent, or, with no side set, when the signed-in
     * user (or nobody yet) is its sender.
     */
    public static boolean isRightMessage(ChatPostMessage message) {
        // A side once set wins over the sender check.
        return null == message.chatSendType ? isMine(message) : ChatSendType.SENDER == message.chatSendType;
    }

    public static boolean isLeftMessage(ChatPostMessage message) {
        return !isRightMessage(message);
    }

    private static boolean isMine(ChatPostMessage message) {
        // A message with no sender yet counts as the signed-in user's, so it goes on the right.
        return null == message.from || message.from.equals(AppSessionManager.getInstance().getLoginUserId(BaseApplication.appContext));
    }
}
