/*
 * Carries a domain's watermark flag, which Gson parses from the enabled key and which passes
 * between Android components as a Parcelable. The flag defaults to false, so a missing key means
 * no watermark.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the domain's pages show a watermark.
 */
public class WatermarkSettings implements Parcelable {

    @SerializedName("enabled")
    public boolean enabled = false;

    public WatermarkSettings() {

    }

    protected WatermarkSettings(Parcel in) {
        // Reads the single byte that writeToParcel stores; any non-zero byte counts as true.
        this.enabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Stored as one byte, 1 or 0, because the parcel constructor reads it back as a byte.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WatermarkSettings> CREATOR = new Creator<WatermarkSettings>() {
        @Override
        public WatermarkSettings createFromParcel(Parcel source) {
            return new WatermarkSettings(source);
        }

        @Override
        public WatermarkSettings[] newArray(int size) {
            return new WatermarkSettings[size];
        }
    };
}
