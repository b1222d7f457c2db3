package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a meeting notice as a bubble received.
 */
public class LeftMeetingNoticeChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftMeetingNoticeChatItemView(Context context) {
        super(context, LEFT);
    }
}
