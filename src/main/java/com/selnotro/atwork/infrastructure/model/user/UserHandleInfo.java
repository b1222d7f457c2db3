package com.selnotro.atwork.infrastructure.model.user;

/**
 * Who a user is across domains: the id and the domain.
 */
public class UserHandleInfo {

    public String mUserId;

    public String mDomainId;

    public String mShowName;

    public String mAvatar;
}
