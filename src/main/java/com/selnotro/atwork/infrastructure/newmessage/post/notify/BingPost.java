package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import com.selnotro.atwork.infrastructure.newmessage.post.DeliveryPost;

/**
 * Withdraws a bing (an urgent message) with its replies.
 */
public class BingPost extends DeliveryPost {

    /**
     * The delivery id of the bing's message, which is also the bing's id.
     */
    public String mBingId;
}
