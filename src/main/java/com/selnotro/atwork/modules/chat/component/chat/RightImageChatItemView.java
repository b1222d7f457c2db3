package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of an image message the user sent.
 */
public class RightImageChatItemView extends ChatItemView {

    /**
     * Images the user sent take RIGHT, the side of all own rows.
     */
    public RightImageChatItemView(Context context) {
        super(context, RIGHT);
    }
}
