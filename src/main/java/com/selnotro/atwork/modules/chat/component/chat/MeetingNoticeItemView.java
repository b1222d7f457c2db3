package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * A meeting notice card in the middle of the chat.
 */
public class MeetingNoticeItemView extends ChatItemView {

    /**
     * Centred with no bubble; the base row gives the content text.
     */
    public MeetingNoticeItemView(Context context) {
        super(context, CENTER);
    }
}
