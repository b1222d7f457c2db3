package com.selnotro.atwork.api.sdk.net;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every answer of the server: status 0 is success, any other status comes with a
 * message. Each call's answer extends it with its own result.
 */
public class BasicResponseJSON {

    /**
     * This defaults to -1, so an answer without a status never reads as success.
     */
    @SerializedName("status")
    public int status = -1;

    @SerializedName("message")
    public String message;
}
