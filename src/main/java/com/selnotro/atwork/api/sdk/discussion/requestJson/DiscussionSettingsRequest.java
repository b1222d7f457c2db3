package com.selnotro.atwork.api.sdk.discussion.requestJson;

import com.google.gson.annotations.SerializedName;

/**
 * A discussion's settings, as sent to the server and as it answers them.
 */
public class DiscussionSettingsRequest {

    @SerializedName("weixin_sync")
    public boolean mWeChatSyncEnable;

    @SerializedName("watermark")
    public boolean mWatermarkEnable;

    @SerializedName("only_owner_add")
    public boolean mOnlyOwnerAdd;

    /**
     * Starts non-null with notifications enabled, so a new request asks for them on unless it is
     * changed.
     */
    @SerializedName("notify_setting")
    public NotifySetting mNotifySetting = new NotifySetting();

    public static class NotifySetting {
        @SerializedName("enable")
        public boolean mEnable = true;
    }
}
