package com.selnotro.atwork.infrastructure.newmessage.post;

import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;

/**
 * An event sent to the server (e.g. a service menu click) that waits for its confirmation.
 */
public class PostEvent extends BaseMessage {
}
