package com.selnotro.atwork.infrastructure.newmessage.post.friend;

import com.selnotro.atwork.infrastructure.model.user.UserInfo;

/**
 * A friend event the IM server delivers: a request (APPLYING), its approval (APPROVED) or the end
 * of a friendship (REMOVED). The applicant is {@link #mAddresser}, the one who acted on the request
 * is {@link #mOperator}.
 */
public class FriendNotifyMessage {

    /**
     * What happened to the friendship.
     */
    public enum Operation {
        APPLYING,
        APPROVED,
        REMOVED
    }

    public String deliveryId;

    public long deliveryTime;

    /**
     * The sender of the notice, the identifier of the session it goes to.
     */
    public String from;

    public String mFromDomain;

    /**
     * Tells which of mAddresser and mOperator is the one acting.
     */
    public Operation mOperation;

    public UserInfo mAddresser;

    public UserInfo mOperator;
}
