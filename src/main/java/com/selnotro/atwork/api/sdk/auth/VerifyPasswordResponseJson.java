/*
 * Gson reads "result.valid" into Result.mValid. When that field is missing, the primitive stays at
 * its default, false, so the password reads as not valid.
 */
package com.selnotro.atwork.api.sdk.auth;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;

/**
 * The server's answer to a password check.
 */
public class VerifyPasswordResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Result result;

    public static class Result {

        @SerializedName("valid")
        public boolean mValid;
    }
}
