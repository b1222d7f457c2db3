package com.selnotro.atwork.infrastructure.newmessage.post.bing;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A bing as the message that started it: its delivery id is the bing's id.
 */
public class BingMessage extends ChatPostMessage {
}
