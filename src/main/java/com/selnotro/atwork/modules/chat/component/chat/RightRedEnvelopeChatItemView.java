package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a red envelope the user sent.
 */
public class RightRedEnvelopeChatItemView extends ChatItemView {

    /**
     * A red envelope the user sent is placed with RIGHT.
     */
    public RightRedEnvelopeChatItemView(Context context) {
        super(context, RIGHT);
    }
}
