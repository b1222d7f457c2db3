/*
 * Holds a domain's organization settings: a data permission level, a permission string and whether
 * users may ask to join. Gson fills it from JSON, and the Parcel methods write and read an int, a
 * string and a byte in that order.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class OrgSettings implements Parcelable {

    /**
     * 数据权限
     */
    @SerializedName("limit")
    public int limit = 1;

    /**
     * No default is set, so it stays null when the JSON omits it and is parcelled as null.
     */
    @SerializedName("permission")
    public String permission;

    /**
     * 是否支持用户申请加入组织
     */
    @SerializedName("request_enabled")
    public boolean requestEnabled = false;

    /**
     * Gson uses this constructor, so field initializers apply: limit is 1 and requestEnabled is
     * false unless the JSON sets them.
     */
    public OrgSettings(){

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.limit);
        dest.writeString(this.permission);
        dest.writeByte(this.requestEnabled ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads int, string, byte in the order writeToParcel writes them.
     */
    protected OrgSettings(Parcel in) {
        this.limit = in.readInt();
        this.permission = in.readString();
        this.requestEnabled = in.readByte() != 0;
    }

    public static final Creator<OrgSettings> CREATOR = new Creator<OrgSettings>() {
        @Override
        public OrgSettings createFromParcel(Parcel source) {
            return new OrgSettings(source);
        }

        @Override
        public OrgSettings[] newArray(int size) {
            return new OrgSettings[size];
        }
    };
}
