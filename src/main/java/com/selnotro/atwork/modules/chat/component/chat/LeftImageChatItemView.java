package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of an image message received.
 */
public class LeftImageChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftImageChatItemView(Context context) {
        super(context, LEFT);
    }
}
