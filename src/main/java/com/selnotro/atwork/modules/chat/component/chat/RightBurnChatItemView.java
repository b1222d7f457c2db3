package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a message that burns once read the user sent.
 */
public class RightBurnChatItemView extends ChatItemView {

    /**
     * A burn row the user sent takes the RIGHT side, like every sent row.
     */
    public RightBurnChatItemView(Context context) {
        super(context, RIGHT);
    }
}
