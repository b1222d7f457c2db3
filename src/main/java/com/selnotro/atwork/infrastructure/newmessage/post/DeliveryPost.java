package com.selnotro.atwork.infrastructure.newmessage.post;

import com.selnotro.atwork.infrastructure.newmessage.BaseMessage;

/**
 * A notice post the server confirms by its delivery id, e.g. an undo.
 */
public class DeliveryPost extends BaseMessage {
}
