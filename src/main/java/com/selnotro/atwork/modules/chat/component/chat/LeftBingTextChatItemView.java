package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a text bing received.
 */
public class LeftBingTextChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftBingTextChatItemView(Context context) {
        super(context, LEFT);
    }
}
