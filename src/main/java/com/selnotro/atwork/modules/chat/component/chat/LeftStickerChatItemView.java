package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a sticker received.
 */
public class LeftStickerChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftStickerChatItemView(Context context) {
        super(context, LEFT);
    }
}
