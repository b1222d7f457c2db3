package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a file the user sent.
 */
public class RightFileChatDetailItem extends FileChatItemView {

    /**
     * This builds on the file row rather than ChatItemView, and still passes RIGHT.
     */
    public RightFileChatDetailItem(Context context) {
        super(context, RIGHT);
    }
}
