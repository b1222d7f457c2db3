package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of a meeting notice as a bubble the user sent.
 */
public class RightMeetingNoticeChatItemView extends ChatItemView {

    /**
     * A notice the user sent shows as an own bubble, so it passes RIGHT.
     */
    public RightMeetingNoticeChatItemView(Context context) {
        super(context, RIGHT);
    }
}
