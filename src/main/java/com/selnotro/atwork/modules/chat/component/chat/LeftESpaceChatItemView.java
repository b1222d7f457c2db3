package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a running audio meeting received.
 */
public class LeftESpaceChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftESpaceChatItemView(Context context) {
        super(context, LEFT);
    }
}
