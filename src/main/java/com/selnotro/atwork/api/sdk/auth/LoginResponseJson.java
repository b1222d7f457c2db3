package com.selnotro.atwork.api.sdk.auth;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.OrganizationSettings;
import com.selnotro.atwork.infrastructure.model.domain.DomainSettings;
import com.selnotro.atwork.infrastructure.model.user.UserInfo;

import java.util.Map;

/**
 * The server's answer to a sign-in: the access token and the signed-in user.
 */
public class LoginResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Result result;

    /**
     * Gson leaves absent keys at their defaults. The token, user, map and domain settings become
     * null, and init_password becomes false.
     */
    public static class Result {

        @SerializedName("access_token")
        public String mAccessToken;

        @SerializedName("user")
        public UserInfo mUser;

        /**
         * The user still has the initial password and must change it.
         */
        @SerializedName("init_password")
        public boolean mInitPassword;

        /**
         * The settings of the user's organizations, by org code.
         */
        @SerializedName("organization_settings")
        public Map<String, OrganizationSettings> mOrganizationSettings;

        /**
         * The settings of the user's domain.
         */
        @SerializedName("domain_settings")
        public DomainSettings mDomainSettings;
    }
}
