package com.selnotro.atwork.infrastructure.model;

/**
 * A relationship of the signed-in user with another user; type 1 is a friend.
 */
public class Relationship {

    public String mUserId;

    /**
     * Any type other than 1 is not a friendship.
     */
    public int mType;
}
