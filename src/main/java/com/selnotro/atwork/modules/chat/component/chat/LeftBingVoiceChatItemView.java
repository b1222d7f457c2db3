package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a voice bing received.
 */
public class LeftBingVoiceChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftBingVoiceChatItemView(Context context) {
        super(context, LEFT);
    }
}
