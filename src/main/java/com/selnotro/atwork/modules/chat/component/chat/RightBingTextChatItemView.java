package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a text bing the user sent.
 */
public class RightBingTextChatItemView extends ChatItemView {

    public RightBingTextChatItemView(Context context) {
        // Sent side, light blue bubble; the base row gives the content text.
        super(context, RIGHT);
    }
}
