package com.selnotro.atwork.infrastructure.model.bing;

import com.selnotro.atwork.infrastructure.newmessage.post.ChatPostMessage;

/**
 * A member's confirmation of a bing, shown in its reply thread.
 */
public class BingConfirmMessage extends ChatPostMessage {
}
