package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a message that burns once read received.
 */
public class LeftBurnChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftBurnChatItemView(Context context) {
        super(context, LEFT);
    }
}
