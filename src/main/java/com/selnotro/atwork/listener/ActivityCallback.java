package com.selnotro.atwork.listener;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * Asked to send a message again.
 */
public interface ActivityCallback {

    void onResend(ChatPostMessage message);
}
