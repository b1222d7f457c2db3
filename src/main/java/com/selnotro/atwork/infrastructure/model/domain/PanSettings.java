/*
 * Holds a domain's cloud storage capacities: four totals, four per-item limits and one flag for
 * discussion groups created by external users. Gson fills them from JSON. writeToParcel and the
 * Parcel constructor move eight longs and one byte in a fixed order. The byte sits between the
 * totals and the per-item limits, so both methods must keep it there.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PanSettings implements Parcelable {


    /**
     * 单位网盘总容量
     */
    @SerializedName("org_total_limit")
    public long orgTotalLimit ;

    /**
     * 个人云盘总容量
     */
    @SerializedName("user_total_limit")
    public long userTotalLimit;

    /**
     * 内部讨论组总数容量
     */
    @SerializedName("internal_discussion_total_limit")
    public long internalDiscussionTotalLimit;

    /**
     * 外部讨论组总容量
     */
    @SerializedName("user_discussion_total_limit")
    public long userDiscussionTotalLimit;

    /**
     * 是否允许外部人创建的讨论组使用
     */
    @SerializedName("user_discussion_enabled")
    public boolean userDiscussionEnabled;

    /**
     * 单个单位网盘大小
     */
    @SerializedName("org_item_limit")
    public long orgItemLimit;

    /**
     * 单个个人网盘大小
     */
    @SerializedName("user_item_limit")
    public long userItemLimit;

    /**
     * 单个内部讨论组总容量
     */
    @SerializedName("internal_discussion_item_limit")
    public long internalDiscussionItemLimit;

    /**
     * 单个外部讨论组总容量
     */
    @SerializedName("user_discussion_item_limit")
    public long userDiscussionItemLimit;

    /**
     * Gson uses this constructor; a limit the JSON leaves out stays 0 and the flag stays false.
     */
    public PanSettings(){

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.orgTotalLimit);
        dest.writeLong(this.userTotalLimit);
        dest.writeLong(this.internalDiscussionTotalLimit);
        dest.writeLong(this.userDiscussionTotalLimit);
        // The flag is written as 1 or 0 in the middle of the longs. The reader expects it exactly
        // here, after the four totals.
        dest.writeByte(this.userDiscussionEnabled ? (byte) 1 : (byte) 0);
        dest.writeLong(this.orgItemLimit);
        dest.writeLong(this.userItemLimit);
        dest.writeLong(this.internalDiscussionItemLimit);
        dest.writeLong(this.userDiscussionItemLimit);
    }

    /**
     * Reads four longs, one byte, then four longs, matching writeToParcel. Any reordering shifts
     * every later value.
     */
    protected PanSettings(Parcel in) {
        this.orgTotalLimit = in.readLong();
        this.userTotalLimit = in.readLong();
        this.internalDiscussionTotalLimit = in.readLong();
        this.userDiscussionTotalLimit = in.readLong();
        this.userDiscussionEnabled = in.readByte() != 0;
        this.orgItemLimit = in.readLong();
        this.userItemLimit = in.readLong();
        this.internalDiscussionItemLimit = in.readLong();
        this.userDiscussionItemLimit = in.readLong();
    }

    public static final Creator<PanSettings> CREATOR = new Creator<PanSettings>() {
        @Override
        public PanSettings createFromParcel(Parcel source) {
            return new PanSettings(source);
        }

        @Override
        public PanSettings[] newArray(int size) {
            return new PanSettings[size];
        }
    };
}
