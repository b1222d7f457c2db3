/*
 * Holds a domain's ephemeral message settings: an enable flag, several int read times and a long
 * message retention time. Gson fills them from JSON, and a Parcel carries them between components.
 * writeToParcel and the Parcel constructor share a byte, six ints and a long in a fixed order.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EphemeronSettings implements Parcelable {

    /**
     * 是否启用阅后即焚
     */
    @SerializedName("enabled")
    public boolean mEnabled ;

    /**
     *中文15个字符
     */
    @SerializedName("text_read_time_words15")
    public int textReadTimeWords15;

    /**
     *中文30个字符
     */
    @SerializedName("text_read_time_words30")
    public int textReadTimeWords30 ;

    /**
     *中文100个字符
     */
    @SerializedName("text_read_time_words100")
    public int textReadTimeWords100 ;

    /**
     * Together with the 15, 30 and 100 variants, one read time per word-count bucket. All four are
     * written back to back, in ascending order.
     */
    @SerializedName("text_read_time_words140")
    public int textReadTimeWords140 ;

    /**
     * Image and voice read times follow the four text values in the Parcel.
     */
    @SerializedName("image_read_time")
    public int imageReadTime ;

    @SerializedName("voice_read_time")
    public int voiceReadTime ;

    /**
     * 消息保留时长
     */
    @SerializedName("msg_retention_time")
    public long msgRetentionTime ;

    /**
     * Gson uses this constructor; every time missing from the JSON stays 0 and the flag stays
     * false.
     */
    public EphemeronSettings(){

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order matters: the reader takes the flag byte first, then the ints in this sequence,
        // then the long. Swapping two int lines would silently swap their values on read.
        dest.writeByte(this.mEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.textReadTimeWords15);
        dest.writeInt(this.textReadTimeWords30);
        dest.writeInt(this.textReadTimeWords100);
        dest.writeInt(this.textReadTimeWords140);
        dest.writeInt(this.imageReadTime);
        dest.writeInt(this.voiceReadTime);
        dest.writeLong(this.msgRetentionTime);
    }

    /**
     * Must mirror writeToParcel line for line, because the Parcel stores only raw values.
     */
    protected EphemeronSettings(Parcel in) {
        this.mEnabled = in.readByte() != 0;
        this.textReadTimeWords15 = in.readInt();
        this.textReadTimeWords30 = in.readInt();
        this.textReadTimeWords100 = in.readInt();
        this.textReadTimeWords140 = in.readInt();
        this.imageReadTime = in.readInt();
        this.voiceReadTime = in.readInt();
        this.msgRetentionTime = in.readLong();
    }

    public static final Creator<EphemeronSettings> CREATOR = new Creator<EphemeronSettings>() {
        @Override
        public EphemeronSettings createFromParcel(Parcel source) {
            return new EphemeronSettings(source);
        }

        @Override
        public EphemeronSettings[] newArray(int size) {
            return new EphemeronSettings[size];
        }
    };
}
