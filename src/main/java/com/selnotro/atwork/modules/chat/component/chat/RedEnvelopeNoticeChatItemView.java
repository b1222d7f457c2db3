package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The notice that a red envelope was grabbed.
 */
public class RedEnvelopeNoticeChatItemView extends ChatItemView {

    public RedEnvelopeNoticeChatItemView(Context context) {
        // Centred with no bubble; the base row gives the content text.
        super(context, CENTER);
    }
}
