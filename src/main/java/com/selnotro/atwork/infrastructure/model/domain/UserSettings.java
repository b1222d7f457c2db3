/*
 * Holds a domain's user account settings: activation, contacts, relationships, nickname editing,
 * online status, password rules, screen lock, password reset and user agreement. Field
 * initializers act as defaults because Gson builds instances through the no-arg constructor and
 * then overwrites only the keys present in the JSON. writeToParcel and the Parcel constructor move
 * the eleven values in one fixed order, mixing bytes, strings and a string array.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UserSettings implements Parcelable {

    /**
     * 默认激活的
     */
    @SerializedName("activated")
    public boolean activated = true;

    /**
     * 用户手机通讯录
     */
    @SerializedName("mobile_contacts_enabled")
    public boolean mobileContactsEnabled = false;

    /**
     * 通讯录同步
     */
    @SerializedName("contacts_sync")
    public String contactsSync = "unlimit";

    /**
     * 用户关系
     */
    @SerializedName("relationships_enabled")
    public boolean relationshipsEnabled = false;

    /**
     * 是否允许用户修改用户昵称
     */
    @SerializedName("name_modification_enabled")
    public boolean nameModificationEnabled = false;

    /**
     * Defaults to true, like activated; the other boolean switches default to false.
     */
    @SerializedName("online_enabled")
    public boolean onlineEnabled = true;

    /**
     * 密码强度
     */
    @SerializedName("password_strength")
    public String passwordStrength = PasswordStrength.MIDDLE.toString();

    /**
     * 启动应用密码
     */
    @SerializedName("screen_lock")
    public String screenLock = ScreenLockState.DISABLED.toString();

    /**
     * 重置密码
     */
    @SerializedName("reset_password")
    public String resetPassword = ScreenLockState.DISABLED.toString();

    /**
     * No default is set, so it is null when the JSON omits the key.
     */
    @SerializedName("password_regexs")
    public String[] passwordRegexs;

    /**
     * 是否启用用户协议
     */
    @SerializedName("user_agreement_enabled")
    public boolean userAgreementEnabled = false;

    /**
     * Leaves every field at its initializer. For example, JSON with only activated false still
     * yields contactsSync "unlimit" and onlineEnabled true.
     */
    public UserSettings() {

    }

    /**
     * Initializers run here too, but each read then overwrites them. The order must stay identical
     * to writeToParcel, because a Parcel carries no field names.
     */
    protected UserSettings(Parcel in) {
        this.activated = in.readByte() != 0;
        this.mobileContactsEnabled = in.readByte() != 0;
        this.contactsSync = in.readString();
        this.relationshipsEnabled = in.readByte() != 0;
        this.nameModificationEnabled = in.readByte() != 0;
        this.onlineEnabled = in.readByte() != 0;
        this.passwordStrength = in.readString();
        this.screenLock = in.readString();
        this.resetPassword = in.readString();
        // createStringArray returns null when writeStringArray wrote a null array, so a missing
        // regex list survives the round trip as null.
        this.passwordRegexs = in.createStringArray();
        this.userAgreementEnabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.activated ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mobileContactsEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.contactsSync);
        dest.writeByte(this.relationshipsEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.nameModificationEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.onlineEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(this.passwordStrength);
        dest.writeString(this.screenLock);
        dest.writeString(this.resetPassword);
        // Written as a length followed by each string, or as a null marker when the array is null.
        dest.writeStringArray(this.passwordRegexs);
        dest.writeByte(this.userAgreementEnabled ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserSettings> CREATOR = new Creator<UserSettings>() {
        @Override
        public UserSettings createFromParcel(Parcel source) {
            return new UserSettings(source);
        }

        @Override
        public UserSettings[] newArray(int size) {
            return new UserSettings[size];
        }
    };
}
