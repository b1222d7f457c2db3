package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a shared business card received.
 */
public class LeftBusinessCardShareChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftBusinessCardShareChatItemView(Context context) {
        super(context, LEFT);
    }
}
