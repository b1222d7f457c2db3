package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a voice message received.
 */
public class LeftVoiceChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftVoiceChatItemView(Context context) {
        super(context, LEFT);
    }
}
