package com.selnotro.atwork.modules.chat.permission;

import com.selnotro.atwork.modules.chat.manager.ChatSearchManager;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatEventMessage;
import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.message.MessageApi;
import com.selnotro.atwork.api.sdk.upload.UploadManager;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.modules.chat.session.PendingMessageCache;
import com.selnotro.atwork.modules.chat.session.SessionManager;

import java.util.Collections;
import java.util.UUID;

/**
 * Posts a message into a session: it is addressed to the session, becomes its last message and is
 * sent to the server.
 */
public class ChatPermissionHelper {

    public static void apply(ChatSession session, ChatPostMessage message) {
        // An existing delivery id is kept, so a message posted again keeps its id.
        if (null == message.deliveryId) {
            message.deliveryId = UUID.randomUUID().toString();
        }
        message.to = session.identifier;
        message.mToDomain = session.domainId;
        // A session without a type leaves the message's own mToType.
        message.mToType = null == session.type ? message.mToType : session.type.getToType();
        // Saved before posting, so the session shows the message even while its file is still
        // uploading.
        SessionManager.getInstance().saveMessage(session, message, text(message));
        // A file on its way to the server is posted once its upload has given it its media.
        if (!(message instanceof ChatFileMessage) || !UploadManager.isMediaPending(((ChatFileMessage) message).mediaId)) {
            // All non-file messages are posted here. A file whose media is still pending is not.
            post(message);
        }
    }

    /**
     * Sends a session's message to the server; it waits in the pending cache until taken.
     */
    public static void post(ChatPostMessage message) {
        // Cached before the send starts, so the message is in the cache whenever acknowledge runs.
        PendingMessageCache.getInstance().addPendingMessage(message);
        MessageApi.send(message, text(message), () -> acknowledge(message));
    }

    private static String text(ChatPostMessage message) {
        // Any message that isn't text gets the generic resend_a_message text.
        return message instanceof TextChatMessage ? ((TextChatMessage) message).text
                : BaseApplication.appContext.getString(R.string.resend_a_message);
    }

    /**
     * Sends a message that is no session's post (e.g. an event to an app) to the server.
     */
    public static void sendMessage(ChatPostMessage message) {
        // This message is neither cached as pending nor saved to a session. An event sends its
        // value, any other type the generic text.
        MessageApi.send(message, message instanceof ChatEventMessage ? ((ChatEventMessage) message).value
                : BaseApplication.appContext.getString(R.string.resend_a_message), () -> acknowledge(message));
    }

    /**
     * Once the server has taken a message that waits in the pending cache, the cache marks it sent
     * and keeps it where the message search finds it. Its session's row follows its last message.
     */
    private static void acknowledge(ChatPostMessage message) {
        // The session row follows every acknowledged message; the pending cache marks it only when
        // its status is Sended.
        SessionManager.getInstance().followLastMessage(message);
        if (ChatStatus.Sended == message.chatStatus) {
            PendingMessageCache.getInstance().markWalletMessagesSent(Collections.singletonList(message.deliveryId));
        }
    }

    /**
     * Keeps a received file message in the session it belongs to.
     */
    public static void recordMessage(ChatPostMessage message) {
        // Stored in the CHAT store with the app's context, whatever context the caller holds.
        ChatSearchManager.getInstance().updateMessage(BaseApplication.appContext, message);
    }
}
