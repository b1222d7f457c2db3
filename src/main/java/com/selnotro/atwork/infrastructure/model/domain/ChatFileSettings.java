/*
 * Holds the chat file settings of a domain, filled by Gson from JSON and passed through an Android
 * Parcel. writeToParcel and the Parcel constructor handle three boolean bytes and one int in the
 * same order.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChatFileSettings implements Parcelable {

    /**
     * 是否只读 没有下载
     */
    @SerializedName("read_only")
    public boolean mReadOnly ;

    /**
     *是否显示水印
     */
    @SerializedName("show_watermark")
    public boolean showWatermark;

    /**
     * 是否支持附件过期
     */
    @SerializedName("enable_expired")
    public boolean enableExpired ;

    /**
     * 过期时间
     */
    @SerializedName("retention_days")
    public int retentionDays;

    /**
     * Gson uses this constructor, so flags absent from the JSON stay false and retentionDays stays
     * 0.
     */
    public ChatFileSettings(){

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0. On read, any nonzero byte becomes true.
        dest.writeByte(this.mReadOnly ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showWatermark ? (byte) 1 : (byte) 0);
        dest.writeByte(this.enableExpired ? (byte) 1 : (byte) 0);
        dest.writeInt(this.retentionDays);
    }

    /**
     * Must mirror writeToParcel's order, because a Parcel carries no field names.
     */
    protected ChatFileSettings(Parcel in) {
        this.mReadOnly = in.readByte() != 0;
        this.showWatermark = in.readByte() != 0;
        this.enableExpired = in.readByte() != 0;
        this.retentionDays = in.readInt();
    }

    public static final Creator<ChatFileSettings> CREATOR = new Creator<ChatFileSettings>() {
        @Override
        public ChatFileSettings createFromParcel(Parcel source) {
            return new ChatFileSettings(source);
        }

        @Override
        public ChatFileSettings[] newArray(int size) {
            return new ChatFileSettings[size];
        }
    };
}
