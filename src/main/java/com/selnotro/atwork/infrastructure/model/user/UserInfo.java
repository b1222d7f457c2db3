package com.selnotro.atwork.infrastructure.model.user;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The signed-in user, as the server's sign-in answers it.
 */
public class UserInfo {

    @SerializedName("user_id")
    public String mUserId;

    /**
     * Compared with a domain id to tell whether the signed-in user belongs to that domain.
     */
    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("username")
    public String mUsername;

    @SerializedName("name")
    public String mName;

    /**
     * The codes of the organizations the user belongs to.
     */
    @SerializedName("org_codes")
    public List<String> mOrgCodes;
}
