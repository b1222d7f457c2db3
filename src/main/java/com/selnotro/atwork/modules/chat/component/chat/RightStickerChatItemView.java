package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a sticker the user sent.
 */
public class RightStickerChatItemView extends ChatItemView {

    /**
     * A sticker the user sent passes RIGHT, as own rows do.
     */
    public RightStickerChatItemView(Context context) {
        super(context, RIGHT);
    }
}
