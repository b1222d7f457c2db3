package com.selnotro.atwork.api.sdk.organization.responseModel;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;

import java.util.List;

/**
 * The organizations the signed-in user has applied to join, waiting for an answer.
 */
public class OrgApplyingCheckResponseJson extends BasicResponseJSON {

    /**
     * A missing result leaves items null.
     */
    @SerializedName("result")
    public List<OrgApplyingItem> items;

    /**
     * Only the logo and name are read; other keys of an item are ignored.
     */
    public static class OrgApplyingItem {

        @SerializedName("org_logo")
        public String orgLogo;

        @SerializedName("org_name")
        public String orgName;
    }
}
