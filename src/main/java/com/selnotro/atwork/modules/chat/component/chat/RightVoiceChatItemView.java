package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a voice message the user sent.
 */
public class RightVoiceChatItemView extends ChatItemView {

    /**
     * A voice message the user sent is placed with RIGHT.
     */
    public RightVoiceChatItemView(Context context) {
        super(context, RIGHT);
    }
}
