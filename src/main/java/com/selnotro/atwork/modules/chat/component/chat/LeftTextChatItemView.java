package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a text message received.
 */
public class LeftTextChatItemView extends ChatItemView {

    /**
     * Received side; the content is the message's text as it stands.
     */
    public LeftTextChatItemView(Context context) {
        super(context, LEFT);
    }
}
