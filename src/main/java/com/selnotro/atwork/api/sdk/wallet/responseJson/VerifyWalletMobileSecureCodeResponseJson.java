package com.selnotro.atwork.api.sdk.wallet.responseJson;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;

/**
 * The answer to a secure-code check: a token that stands for the checked mobile.
 */
public class VerifyWalletMobileSecureCodeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public Data data;

    public static class Data {

        /**
         * This value goes to PayPasswordRequestBuilder.withMobile, which sends it as mobile_token.
         */
        @SerializedName("token")
        public String token;
    }
}
