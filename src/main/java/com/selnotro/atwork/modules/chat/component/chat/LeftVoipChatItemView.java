package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a VoIP call received.
 */
public class LeftVoipChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftVoipChatItemView(Context context) {
        super(context, LEFT);
    }
}
