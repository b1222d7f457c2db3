package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a VoIP call the user sent.
 */
public class RightVoipChatItemView extends ChatItemView {

    /**
     * A call row the user started passes RIGHT.
     */
    public RightVoipChatItemView(Context context) {
        super(context, RIGHT);
    }
}
