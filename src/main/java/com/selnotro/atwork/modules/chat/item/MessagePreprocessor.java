package com.selnotro.atwork.modules.chat.item;

import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.List;

/**
 * Readies messages fetched from the server: the server has them, so they stand as sent.
 */
public class MessagePreprocessor {

    public static void preprocess(List<ChatPostMessage> messages) {
        // Every message is marked Sended, whatever status it held before.
        for (ChatPostMessage message : messages) {
            message.chatStatus = ChatStatus.Sended;
        }
    }
}
