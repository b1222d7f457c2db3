package com.selnotro.atwork.modules.chat.item;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Puts fetched messages in the order they were delivered.
 */
public class MessageDecorator {

    public static void decorate(List<ChatPostMessage> messages) {
        // Sorts the given list in place, oldest first. The sort is stable, so messages with equal
        // times keep their fetched order.
        Collections.sort(messages, Comparator.comparingLong(message -> message.deliveryTime));
    }
}
