package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a red envelope received.
 */
public class LeftRedEnvelopeChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftRedEnvelopeChatItemView(Context context) {
        super(context, LEFT);
    }
}
