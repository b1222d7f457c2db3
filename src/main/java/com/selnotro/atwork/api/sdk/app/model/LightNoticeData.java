package com.selnotro.atwork.api.sdk.app.model;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;

/**
 * A light app's notice: how many new items it has for the user.
 */
public class LightNoticeData extends BasicResponseJSON {

    @SerializedName("result")
    public Notice mNotice;

    /**
     * Gives 0 when the answer has no result, and also when count is absent, since Gson leaves the
     * int at 0.
     */
    public int getCount() {
        return null == mNotice ? 0 : mNotice.mCount;
    }

    public static class Notice {
        @SerializedName("count")
        public int mCount;
    }
}
