package com.selnotro.atwork.infrastructure.newmessage.post.notify;

import com.selnotro.atwork.infrastructure.newmessage.post.DeliveryPost;

import java.util.ArrayList;
import java.util.List;

/**
 * Withdraws messages of a chat between {@link #from} and {@link #to}: {@link #mEnvIds} are their
 * delivery ids.
 */
public class UndoPost extends DeliveryPost {

    public String from;

    public String to;

    public long deliveryTime;

    /**
     * Never null as built; one delivery id per withdrawn message.
     */
    public List<String> mEnvIds = new ArrayList<>();
}
