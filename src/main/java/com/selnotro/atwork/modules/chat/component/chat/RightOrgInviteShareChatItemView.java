package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

/**
 * The row of an organization invite the user sent.
 */
public class RightOrgInviteShareChatItemView extends ChatItemView {

    /**
     * An invite the user sent takes RIGHT, like every own row.
     */
    public RightOrgInviteShareChatItemView(Context context) {
        super(context, RIGHT);
    }
}
