package com.selnotro.atwork.modules.chat.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.newmessage.ChatStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;
import com.selnotro.atwork.listener.ActivityCallback;

/**
 * The send status of the user's own message: shown while it is on its way or when it was not sent,
 * hidden once the server took it. A tap asks the resend listener to send it again.
 */
public class ChatSendStatusView extends TextView {

    private ChatPostMessage mMessage;

    private ActivityCallback mReSendListener;

    public ChatSendStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            // A tap before a message is set, or with no listener, does nothing.
            if (null != mReSendListener && null != mMessage) {
                mReSendListener.onResend(mMessage);
            }
        });
    }

    public void setChatPostMessage(ChatPostMessage message) {
        mMessage = message;
        // Every status but Not_Send reads as sending; Sended is hidden on the next line anyway.
        setText(ChatStatus.Not_Send == message.chatStatus ? R.string.chat_item_not_sent : R.string.chat_status_sending);
        setVisibility(ChatStatus.Sended == message.chatStatus ? GONE : VISIBLE);
    }

    public void setReSendListener(ActivityCallback listener) {
        mReSendListener = listener;
    }

    public void hide() {
        setVisibility(GONE);
    }
}
