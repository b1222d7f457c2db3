package com.selnotro.atwork.modules.chat.item;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;

public class ChatItemUtil {

    /**
     * Readies a forwarded text: surrounding blanks are dropped.
     */
    public static void applyTextSettings(TextChatMessage message) {
        if (null != message.text) {
            message.text = message.text.trim();
        }
    }
}
