package com.selnotro.atwork.api.sdk.wallet.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * The first pay password, for the mobile being bound.
 */
public class PayPasswordRequestBuilder {

    /**
     * The mobile being bound, as the token that the check of its secure code gave.
     */
    @SerializedName("mobile_token")
    private String mMobile;

    /**
     * Sent as given; the builder holds the pay password as plain text until it is serialized.
     */
    @SerializedName("password")
    private String mPassword;

    public static PayPasswordRequestBuilder create() {
        return new PayPasswordRequestBuilder();
    }

    /**
     * Takes the token from VerifyWalletMobileSecureCodeResponseJson rather than the number, and
     * sends it under mobile_token.
     */
    public PayPasswordRequestBuilder withMobile(String mobile) {
        mMobile = mobile;
        return this;
    }

    public PayPasswordRequestBuilder withPassword(String password) {
        mPassword = password;
        return this;
    }
}
