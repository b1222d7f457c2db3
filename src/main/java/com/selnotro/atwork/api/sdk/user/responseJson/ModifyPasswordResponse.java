/*
 * Holds the parsed answer to a password change and writes its access token into the session,
 * keeping the user who is already signed in.
 */
package com.selnotro.atwork.api.sdk.user.responseJson;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;

/**
 * The server's answer to a password change: the new token that replaces the session's.
 */
public class ModifyPasswordResponse extends BasicResponseJSON {

    @SerializedName("result")
    public LoginToken mLoginToken;

    /**
     * Needs a parsed result: mLoginToken stays null when the answer carries no result, and the
     * token read then throws.
     */
    public void saveToken(Context context) {
        AppSessionManager session = AppSessionManager.getInstance();
        session.saveLogin(context, session.getLoginUser(context), mLoginToken.mAccessToken);
    }

    public static class LoginToken {

        @SerializedName("access_token")
        public String mAccessToken;
    }
}
