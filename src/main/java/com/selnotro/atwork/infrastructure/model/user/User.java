package com.selnotro.atwork.infrastructure.model.user;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the server's user query answers it.
 */
public class User {

    @SerializedName("user_id")
    public String mUserId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("name")
    public String mName;

    @SerializedName("online")
    public boolean mOnline;

    public boolean isOnline() {
        return mOnline;
    }
}
