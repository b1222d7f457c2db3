package com.selnotro.atwork.modules.chat.manager;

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
        updateMessages(Collections.singletonList(message));
    }

    public void updateMessages(List<ChatPostMessage> messages) {
        MessageRepository.CHAT.saveMessages(messages);
    }

    /**
     * Keeps the session in memory and in the session store.
     */
    public void updateSession(ChatSession session) {
        SessionManager.getInstance().sessionsByIdentifier.put(session.identifier, session);
        SessionDbService.getInstance().saveSession(session);
    }

    /**
     * The withdrawn messages leave the store.
     */
    public void undoMessage(UndoPost undoPost) {
        MessageRepository.CHAT.removeMessages(undoPost.mEnvIds);
    }
}
