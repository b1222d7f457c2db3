/*
 * Makes a file row clickable: a tap opens FileDetailActivity with the session's identifier as the
 * chat id, the bound file message and no parent message.
 */
package com.selnotro.atwork.modules.chat.component.chat;

import android.content.Context;

import com.selnotro.atwork.modules.chat.activity.FileDetailActivity;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;

/**
 * A file message's row: a tap opens the file's detail screen.
 */
public class FileChatItemView extends ChatItemView {

    public FileChatItemView(Context context, int side) {
        super(context, side);
        // Reads mSession and mMessage from the latest bind.
        setOnClickListener(v -> getContext().startActivity(
                FileDetailActivity.createIntent(getContext(), mSession.identifier, (ChatFileMessage) mMessage, null)));
    }
}
