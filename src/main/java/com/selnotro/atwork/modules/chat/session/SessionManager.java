package com.selnotro.atwork.modules.chat.session;

import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import android.os.Looper;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.foreverht.db.service.repository.SessionDbService;
import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.chat.ChatNotificationMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageType;
import com.selnotro.atwork.infrastructure.newmessage.post.friend.FriendNotifyMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.UndoPost;
import com.selnotro.atwork.modules.chat.builder.SessionBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chat list's sessions: kept in the app database, and in memory once read, where their unread
 * counts live.
 */
public class SessionManager {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final SessionManager sInstance = new SessionManager();

    /**
     * The sessions in memory, by identifier.
     */
    public final Map<String, ChatSession> sessionsByIdentifier = new ConcurrentHashMap<>();

    /**
     * Messages posted in this run, keyed by session identifier. They stay in memory only and go on
     * clear().
     */
    private final Map<String, List<ChatPostMessage>> messageMap = new ConcurrentHashMap<>();

    public static SessionManager getInstance() {
        return sInstance;
    }

    /**
     * The session with the builder's identifier, created if there is none, with the builder's
     * type, name and domain; saved.
     */
    public synchronized ChatSession createOrUpdateSession(SessionBuilder builder) {
        // With no message, getSession never creates. Null means neither memory nor the database
        // has the session.
        ChatSession session = getSession(builder.identifier, null);
        if (null == session) {
            session = new ChatSession();
            session.identifier = builder.identifier;
            sessionsByIdentifier.put(session.identifier, session);
        }
        session.type = builder.type;
        session.name = builder.name;
        session.domainId = builder.domainId;
        // A null orgId keeps the one already held. Type, name and domain are overwritten even when
        // the builder's are null.
        session.orgId = null == builder.orgId ? session.orgId : builder.orgId;
        SessionDbService.getInstance().saveSession(session);
        return session;
    }

    /**
     * Shows the friend request as the session's last message and counts it unread.
     */
    public void addFriendNotice(ChatSession session, FriendNotifyMessage message) {
        session.lastMessageText = BaseApplication.appContext.getString(R.string.tip_invite_friend, message.mAddresser.mName);
        session.lastTimestamp = message.deliveryTime;
        session.addUnread(message.deliveryId);
        SessionDbService.getInstance().saveSession(session);
    }

    /**
     * Makes the message the last one of the chat with its sender, which is created if there is
     * none. Notices are raised by NotifyService, so {@code notify} changes nothing here.
     */
    public void saveMessage(ChatNotificationMessage message, boolean notify) {
        // Given a message, getSession creates a user session when none exists, so session is never
        // null here.
        ChatSession session = getSession(message.from, message);
        session.lastMessageText = message.content;
        session.lastTimestamp = message.deliveryTime;
        SessionDbService.getInstance().saveSession(session);
    }

    /**
     * Posts the message in the session: it is added to the session's messages and becomes its last
     * one, shown as {@code text}; the session is saved.
     */
    public void saveMessage(ChatSession session, ChatPostMessage message, String text) {
        messageMap.computeIfAbsent(session.identifier, id -> new ArrayList<>()).add(message);
        session.lastMessageText = text;
        // The device clock, not a server delivery time. The chat list orders and compares by this.
        session.lastTimestamp = System.currentTimeMillis();
        SessionDbService.getInstance().saveSession(session);
    }

    /**
     * The messages posted in the session while the app runs, oldest first.
     */
    public List<ChatPostMessage> getMessages(String identifier) {
        List<ChatPostMessage> messages = messageMap.get(identifier);
        // A copy, so callers can't change the stored list. An unknown identifier gives an empty
        // list, not null.
        return null == messages ? new ArrayList<>() : new ArrayList<>(messages);
    }

    /**
     * The session with the identifier, from memory or the database; with none, a user session with
     * the message's sender when a message is given, else null.
     */
    @Nullable
    public synchronized ChatSession getSession(String identifier, @Nullable ChatNotificationMessage message) {
        // Memory first, then the database, then a new session. Whatever is found is kept in
        // memory, so later calls skip the database.
        ChatSession session = sessionsByIdentifier.get(identifier);
        if (null == session) {
            session = SessionDbService.getInstance().querySession(identifier);
        }
        if (null == session && null != message) {
            session = new ChatSession();
            session.identifier = identifier;
            session.type = SessionType.User;
            session.name = message.mDisplayName;
            session.domainId = message.mFromDomain;
            // Saved at once, before the caller updates it.
            SessionDbService.getInstance().saveSession(session);
        }
        if (null != session) {
            sessionsByIdentifier.put(identifier, session);
        }
        return session;
    }

    /**
     * The user's undo shows as the session's last message; saved.
     */
    public void applyChatEvent(ChatSession session, UndoPost undoPost) {
        session.lastMessageText = BaseApplication.appContext.getString(R.string.you_undo_message);
        session.lastTimestamp = undoPost.deliveryTime;
        SessionDbService.getInstance().saveSession(session);
    }

    /**
     * Forgets the sessions and messages held in memory (sign-out).
     */
    public void clear() {
        // The database is left as is. Later getSession calls read the sessions back from it.
        sessionsByIdentifier.clear();
        messageMap.clear();
    }

    /**
     * Deletes the chat with the identifier.
     */
    public void removeSession(String identifier) {
        sessionsByIdentifier.remove(identifier);
        SessionDbService.getInstance().removeSession(identifier);
    }

    public interface MuteCallback {
        void onResult(Boolean isMuted);
    }

    /**
     * Whether the session is muted, on the main thread; null for an unknown session.
     */
    public void isMutedAsync(String identifier, MuteCallback callback) {
        // The lookup runs on the caller's thread and may query the database. Only the callback
        // goes to the main thread.
        ChatSession session = getSession(identifier, null);
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(null == session ? null : session.mute));
    }

    /**
     * The message with the delivery id (a multipart's part: "parent_part") failed to go out: its
     * session shows it as not sent.
     */
    public void markNotSent(String deliveryKey) {
        // "abc_2" gives "abc"; a key without "_" is used whole. Statuses change in memory only and
        // are not saved.
        String deliveryId = deliveryKey.contains("_") ? deliveryKey.substring(0, deliveryKey.indexOf('_')) : deliveryKey;
        for (Map.Entry<String, List<ChatPostMessage>> entry : messageMap.entrySet()) {
            for (ChatPostMessage message : entry.getValue()) {
                if (deliveryId.equals(message.deliveryId)) {
                    message.chatStatus = ChatStatus.Not_Send;
                    // A session's status changes only while it is held in memory.
                    ChatSession session = sessionsByIdentifier.get(entry.getKey());
                    if (null != session) {
                        session.lastMessageStatus = ChatStatus.Not_Send;
                    }
                }
            }
        }
    }

    /**
     * The server has answered the message: when it is its session's last one, the session shows
     * its status (sent, or not sent when refused).
     */
    public void followLastMessage(ChatPostMessage message) {
        // message.to is the identifier its session's messages are kept under. With no target or no
        // posted messages, nothing changes.
        List<ChatPostMessage> messages = null == message.to ? null : messageMap.get(message.to);
        ChatSession session = null == messages ? null : sessionsByIdentifier.get(message.to);
        // Compared by reference: only that exact object, posted last, updates the session.
        if (null != session && message == messages.get(messages.size() - 1)) {
            session.lastMessageStatus = message.chatStatus;
        }
    }

    /**
     * Pins (1) or unpins (0) the session; saved.
     */
    public void setTop(ChatSession session, int top) {
        session.top = top;
        // Puts the session in memory even when it came from elsewhere, so the pin shows in
        // getSessionList.
        sessionsByIdentifier.put(session.identifier, session);
        SessionDbService.getInstance().saveSession(session);
    }

    public void setTopById(String identifier, int top) {
        ChatSession session = getSession(identifier, null);
        if (null != session) {
            setTop(session, top);
        }
    }

    /**
     * The sessions in memory.
     */
    public List<ChatSession> getSessionList() {
        // A copy in no set order. Sessions only in the database are not included.
        return new ArrayList<>(sessionsByIdentifier.values());
    }

    /**
     * Adds the messages the session doesn't have yet (by delivery id) and makes the latest one its
     * last message; the session is created if there is none.
     */
    public synchronized void updateSessionByMessages(String identifier, MessageType type, List<ChatPostMessage> messages) {
        // Messages are deduplicated by delivery id, against the stored list and within the new
        // one. The first copy of each is kept.
        List<ChatPostMessage> stored = messageMap.computeIfAbsent(identifier, id -> new ArrayList<>());
        Set<String> known = new HashSet<>();
        for (ChatPostMessage old : stored) {
            known.add(old.deliveryId);
        }
        for (ChatPostMessage message : messages) {
            if (known.add(message.deliveryId)) {
                stored.add(message);
            }
        }
        ChatSession session = getSession(identifier, null);
        if (null == session) {
            // A new session is named by its identifier. Discussion messages give a discussion
            // session, any other type a user session.
            session = createOrUpdateSession(SessionBuilder.newBuilder().setIdentifier(identifier).setName(identifier)
                    .setType(MessageType.Discussion == type ? SessionType.Discussion : SessionType.User));
        }
        for (ChatPostMessage message : messages) {
            // With ">=", equal times go to the later message in the list. A non-text message moves
            // the time but keeps the previous text.
            if (message.deliveryTime >= session.lastTimestamp) {
                session.lastTimestamp = message.deliveryTime;
                session.lastMessageText = message instanceof TextChatMessage ? ((TextChatMessage) message).text : session.lastMessageText;
            }
        }
        SessionDbService.getInstance().saveSession(session);
    }
}
