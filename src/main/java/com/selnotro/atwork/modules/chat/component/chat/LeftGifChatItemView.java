package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a GIF image message received.
 */
public class LeftGifChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftGifChatItemView(Context context) {
        super(context, LEFT);
    }
}
