package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a file received.
 */
public class LeftFileChatDetailView extends FileChatItemView {

    /**
     * Received side; a tap opens the file's detail screen, as in FileChatItemView.
     */
    public LeftFileChatDetailView(Context context) {
        super(context, LEFT);
    }
}
