package com.selnotro.atwork.modules.chat.manager;

import com.selnotro.atwork.modules.chat.session.SessionManager;
import java.util.ArrayList;
import android.os.Looper;
import android.os.Handler;
import android.content.Context;

import com.foreverht.db.service.repository.MessageRepository;
import com.foreverht.db.service.repository.SessionDbService;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.modules.chat.session.SessionManager;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.notify.UndoPost;

import java.util.Collections;
import java.util.List;

/**
 * The chats' messages in the app database, which the chat search reads.
 */
public class ChatSearchManager {

    private static final ChatSearchManager sInstance = new ChatSearchManager();

    public static ChatSearchManager getInstance() {
        return sInstance;
    }

    public void updateMessage(Context context, ChatPostMessage message) {
        // One message goes through the batch save as a one-item list.
        updateMessages(Collections.singletonList(message));
    }

    public void updateMessages(List<ChatPostMessage> messages) {
        MessageRepository.CHAT.saveMessages(messages);
    }

    /**
     * Keeps the session in memory and in the session store.
     */
    public void updateSession(ChatSession session) {
        // Memory comes first, then the store. Any session held under the same identifier is
        // replaced.
        SessionManager.getInstance().sessionsByIdentifier.put(session.identifier, session);
        SessionDbService.getInstance().saveSession(session);
    }

    /**
     * The withdrawn messages leave the store.
     */
    public void undoMessage(UndoPost undoPost) {
        // The withdrawn messages leave the CHAT store only; the BING store is not touched.
        MessageRepository.CHAT.removeMessages(undoPost.mEnvIds);
    }

    /**
     * The callback gets the search id back with the stored text messages of the chat with the
     * identifier that hold the keyword.
     */
    public void search(Context context, String searchId, String keyword, String identifier, ChatSearchCallback callback) {
        // The callback runs on the caller's thread, before search returns.
        callback.onSuccess(searchId, MessageRepository.CHAT.searchMessages(identifier, keyword));
    }

    public interface ChatSearchCallback {
        void onSuccess(String searchId, List<ChatPostMessage> messages);
    }

    public interface MessagesCallback {
        void onResult(List<ChatPostMessage> messages);
    }

    /**
     * The session's newest local message (in a list, empty when there is none), on the main thread.
     */
    public void performanceFetchFirstLocalMessageAsync(Context context, String identifier, MessagesCallback callback) {
        // The last entry of getMessages is taken as the newest.
        List<ChatPostMessage> messages = SessionManager.getInstance().getMessages(identifier);
        // This is a copy, not a view into the session's list. With 5 messages it is subList(4, 5),
        // one item.
        List<ChatPostMessage> first = messages.isEmpty() ? new ArrayList<>() : new ArrayList<>(messages.subList(messages.size() - 1, messages.size()));
        // The read happens on the caller's thread. Only the callback moves to the main thread, so
        // it runs later even when called from there.
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(first));
    }
}
