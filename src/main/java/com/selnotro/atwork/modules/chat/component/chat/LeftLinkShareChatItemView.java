package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a shared link received.
 */
public class LeftLinkShareChatItemView extends ChatItemView {

    /**
     * Received side; the content is the link's title, or its url.
     */
    public LeftLinkShareChatItemView(Context context) {
        super(context, LEFT);
    }
}
