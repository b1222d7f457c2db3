package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of an organization invite received.
 */
public class LeftOrgInviteShareChatItemView extends ChatItemView {

    /**
     * Received side, grey bubble; the base row gives the content text.
     */
    public LeftOrgInviteShareChatItemView(Context context) {
        super(context, LEFT);
    }
}
