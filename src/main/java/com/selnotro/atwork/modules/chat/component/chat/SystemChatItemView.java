package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * A system line (a tip) in the middle of the chat.
 */
public class SystemChatItemView extends ChatItemView {

    /**
     * Tips belong to no sender, so they take CENTER.
     */
    public SystemChatItemView(Context context) {
        super(context, CENTER);
    }
}
