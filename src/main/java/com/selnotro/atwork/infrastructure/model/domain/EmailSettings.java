/*
 * Holds a single email switch for a domain, read from JSON by Gson and parcelled as one byte.
 * writeToParcel and the Parcel constructor must stay a matching pair.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EmailSettings implements Parcelable {

    /**
     * 是否启用邮件系统
     */
    @SerializedName("enabled")
    public boolean enabled= true;

    /**
     * Gson uses this constructor, so the field initializer runs and enabled stays true when the
     * JSON lacks the key.
     */
    public EmailSettings(){

    }


    /**
     * The parcel holds just one byte, and any nonzero value reads back as true.
     */
    protected EmailSettings(Parcel in) {
        this.enabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmailSettings> CREATOR = new Creator<EmailSettings>() {
        @Override
        public EmailSettings createFromParcel(Parcel source) {
            return new EmailSettings(source);
        }

        @Override
        public EmailSettings[] newArray(int size) {
            return new EmailSettings[size];
        }
    };
}
