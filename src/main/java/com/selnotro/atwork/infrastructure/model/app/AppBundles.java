package com.selnotro.atwork.infrastructure.model.app;

import com.google.gson.annotations.SerializedName;

/**
 * What an app opens: its web address, and where its notice count is read.
 */
public class AppBundles {

    /**
     * Gson leaves either URL null when its key is absent.
     */
    @SerializedName("access_url")
    public String accessUrl;

    @SerializedName("light_notice_url")
    public String lightNoticeUrl;
}
