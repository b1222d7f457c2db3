package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a shared business card the user sent.
 */
public class RightBusinessCardShareChatItemView extends ChatItemView {

    /**
     * Business cards the user shares are placed with RIGHT, as own rows.
     */
    public RightBusinessCardShareChatItemView(Context context) {
        super(context, RIGHT);
    }
}
