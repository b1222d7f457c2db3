package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a text message the user sent.
 */
public class RightTextChatItemView extends ChatItemView {

    /**
     * A text the user sent takes RIGHT, the side of own rows.
     */
    public RightTextChatItemView(Context context) {
        super(context, RIGHT);
    }
}
