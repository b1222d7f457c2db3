package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a short video the user sent.
 */
public class RightMicroVideoChatItemView extends ChatItemView {

    /**
     * A short video the user sent is placed with RIGHT.
     */
    public RightMicroVideoChatItemView(Context context) {
        super(context, RIGHT);
    }
}
