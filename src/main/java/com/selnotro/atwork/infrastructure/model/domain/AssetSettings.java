/*
 * Carries the asset module settings of a domain. Gson fills the public fields from the server's
 * JSON keys, and Android's Parcel carries the object between components. writeToParcel and the
 * Parcel constructor must handle the same seven values in the same order, and CREATOR rebuilds
 * instances from a Parcel.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AssetSettings implements Parcelable {

    /**
     * 是否开启资产模块
     */
    @SerializedName("assets_enabled")
    public boolean assetsEnabled ;

    /**
     * 积分命名
     */
    @SerializedName("cn_name")
    public String cnName;

    @SerializedName("en_name")
    public String enName;

    @SerializedName("tw_name")
    public String twName;

    @SerializedName("to_fortunes_enabled")
    public boolean toFortunesEnabled ;

    @SerializedName("integration_unit")
    public long integrationUnit;

    @SerializedName("to_fortunes_unit")
    public long toFortunesUnit ;

    /**
     * Gson builds instances through this constructor, so any key missing from the JSON leaves a
     * boolean false, a name null and a unit 0.
     */
    public AssetSettings(){

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.assetsEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.cnName);
        dest.writeString(this.enName);
        dest.writeString(this.twName);
        dest.writeByte(this.toFortunesEnabled ? (byte) 1 : (byte) 0);
        dest.writeLong(this.integrationUnit);
        dest.writeLong(this.toFortunesUnit);
    }

    /**
     * Reads follow the write order exactly: byte, three strings, byte, two longs. Moving one field
     * on either side shifts every value after it.
     */
    protected AssetSettings(Parcel in) {
        this.assetsEnabled = in.readByte() != 0;
        this.cnName = in.readString();
        this.enName = in.readString();
        this.twName = in.readString();
        this.toFortunesEnabled = in.readByte() != 0;
        this.integrationUnit = in.readLong();
        this.toFortunesUnit = in.readLong();
    }

    public static final Creator<AssetSettings> CREATOR = new Creator<AssetSettings>() {
        @Override
        public AssetSettings createFromParcel(Parcel source) {
            return new AssetSettings(source);
        }

        @Override
        public AssetSettings[] newArray(int size) {
            return new AssetSettings[size];
        }
    };
}
