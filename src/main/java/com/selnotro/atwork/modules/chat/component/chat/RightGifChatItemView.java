package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a GIF image message the user sent.
 */
public class RightGifChatItemView extends ChatItemView {

    /**
     * A GIF the user sent is an own row, so it passes RIGHT.
     */
    public RightGifChatItemView(Context context) {
        super(context, RIGHT);
    }
}
