/*
 * Builds the request body that pairs a mobile with its secure code, serialized by Gson under the
 * names shown. Each setter returns the same builder for chaining, and a field that is never set
 * stays null.
 */
package com.selnotro.atwork.api.sdk.wallet.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * A mobile with the secure code sent to it.
 */
public class WalletInfoRequestBuilder {

    @SerializedName("mobile")
    private String mMobile;

    @SerializedName("secure_code")
    private String mSecureCode;

    public static WalletInfoRequestBuilder create() {
        return new WalletInfoRequestBuilder();
    }

    public WalletInfoRequestBuilder withMobile(String mobile) {
        mMobile = mobile;
        return this;
    }

    public WalletInfoRequestBuilder withSecureCode(String secureCode) {
        mSecureCode = secureCode;
        return this;
    }
}
