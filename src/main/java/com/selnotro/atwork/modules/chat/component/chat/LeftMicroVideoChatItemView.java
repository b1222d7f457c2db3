package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a short video received.
 */
public class LeftMicroVideoChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftMicroVideoChatItemView(Context context) {
        super(context, LEFT);
    }
}
