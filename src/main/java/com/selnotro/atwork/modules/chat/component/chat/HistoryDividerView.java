package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The line between the history and the new messages.
 */
public class HistoryDividerView extends ChatItemView {

    /**
     * Centred with no bubble; the text comes from the base row's content.
     */
    public HistoryDividerView(Context context) {
        super(context, CENTER);
    }
}
