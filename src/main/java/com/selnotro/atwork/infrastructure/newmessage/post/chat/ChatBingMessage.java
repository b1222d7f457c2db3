package com.selnotro.atwork.infrastructure.newmessage.post.chat;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A chat message that carries a wallet transfer; the transfer is confirmed once the message is
 * delivered.
 */
public class ChatBingMessage extends ChatPostMessage {

    /**
     * Identifies the wallet transfer this message confirms.
     */
    public String mTransactionId;
}
