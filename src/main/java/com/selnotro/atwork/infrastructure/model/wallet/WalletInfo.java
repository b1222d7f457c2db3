package com.selnotro.atwork.infrastructure.model.wallet;

import com.google.gson.annotations.SerializedName;

/**
 * The user's wallet account as the server answers it.
 */
public class WalletInfo {

    /**
     * The mobile bound to the wallet, or null before one is bound.
     */
    @SerializedName("mobile")
    public String mobile;
}
