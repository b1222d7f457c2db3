package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a running audio meeting the user sent.
 */
public class RightESpaceChatItemView extends ChatItemView {

    /**
     * A meeting row the user started sits on the RIGHT side.
     */
    public RightESpaceChatItemView(Context context) {
        super(context, RIGHT);
    }
}
