package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The notice that a red envelope went back to its sender.
 */
public class RedEnvelopeRollbackNoticeView extends ChatItemView {

    public RedEnvelopeRollbackNoticeView(Context context) {
        // Centred with no bubble; the base row gives the content text.
        super(context, CENTER);
    }
}
