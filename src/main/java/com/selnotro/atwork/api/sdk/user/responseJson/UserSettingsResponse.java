package com.selnotro.atwork.api.sdk.user.responseJson;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's settings for the chat with another user.
 */
public class UserSettingsResponse {

    /**
     * Stays false when the answer leaves the field out.
     */
    @SerializedName("weixin_sync")
    public boolean mWeChatSyncEnable;

    /**
     * Gson keeps this initial value when the answer has no notify field, so notifications default
     * to on.
     */
    @SerializedName("notify")
    public boolean mNotifyEnable = true;
}
