package com.selnotro.atwork.modules.chat.item;

import android.content.Context;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;

/**
 * Texts about a message that can no longer be forwarded.
 */
public class ResendUtil {

    /**
     * Tells that the message was recalled by its sender, quoting a text message.
     */
    public static String buildText(Context context, BaseMessage message) {
        // A text message quotes its own text, even when that text is null. Every other type gets
        // the generic resend_a_message wording.
        String what = message instanceof TextChatMessage ? ((TextChatMessage) message).text : context.getString(R.string.resend_a_message);
        return context.getString(R.string.resend_message_recalled, what);
    }
}
