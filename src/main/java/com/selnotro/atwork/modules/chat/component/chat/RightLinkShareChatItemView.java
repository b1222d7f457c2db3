package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a shared link the user sent.
 */
public class RightLinkShareChatItemView extends ChatItemView {

    /**
     * Links the user shared are placed with RIGHT, as sent rows.
     */
    public RightLinkShareChatItemView(Context context) {
        super(context, RIGHT);
    }
}
