package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of forwarded messages received.
 */
public class LeftMultipartChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftMultipartChatItemView(Context context) {
        super(context, LEFT);
    }
}
