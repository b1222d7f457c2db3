package com.selnotro.atwork.infrastructure.model.organizationSetting;

import com.google.gson.annotations.SerializedName;

/**
 * How an organization's groups are run.
 */
public class DiscussionSettings {

    /**
     * Who owns the groups: "custom" lets a member own one.
     */
    @SerializedName("owner")
    public String mOwner;
}
