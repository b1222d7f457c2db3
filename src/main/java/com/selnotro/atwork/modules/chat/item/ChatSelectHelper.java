package com.selnotro.atwork.modules.chat.item;

import android.app.Activity;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.Collections;
import java.util.Set;

/**
 * Picks the messages that go to a chat.
 */
public class ChatSelectHelper {

    public interface OnSelectedListener {
        void onSelected(Set<ChatPostMessage> messages);
    }

    /**
     * The bundled message is what goes to the chat.
     */
    public static void selectChat(Activity activity, ChatPostMessage message, OnSelectedListener listener) {
        // No picker is shown. The listener is called before selectChat returns, with an
        // unmodifiable set holding only this message.
        listener.onSelected(Collections.singleton(message));
    }
}
