package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a voice bing the user sent.
 */
public class RightBingVoiceChatItemView extends ChatItemView {

    /**
     * The user's own rows pass RIGHT, unlike system tips, which pass CENTER.
     */
    public RightBingVoiceChatItemView(Context context) {
        super(context, RIGHT);
    }
}
