package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of forwarded messages the user sent.
 */
public class RightMultipartChatItemView extends ChatItemView {

    /**
     * Forwarded messages the user sent are placed with RIGHT.
     */
    public RightMultipartChatItemView(Context context) {
        super(context, RIGHT);
    }
}
