/*
 * Aggregates all settings of one domain: scalar identifiers and times, nested settings objects, a
 * list of user schema items and the translator choice. Gson fills it from the server's JSON, and
 * Android's Parcel carries it between components. writeToParcel and the Parcel constructor must
 * keep one shared field order; each nested object is written through its own Parcelable methods.
 * equals and hashCode both work on the text from toString, which comes from JsonUtil.toJson.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.model.translate.TranslatorType;
import com.selnotro.atwork.infrastructure.utils.JsonUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DomainSettings implements Parcelable{

    @SerializedName("id")
    public String mId;

    @SerializedName("domain_id")
    public String mDomainId;

    @SerializedName("workplus_url")
    public String workplusUrl;

    @SerializedName("org_settings")
    public OrgSettings orgSettings;

    @SerializedName("user_settings")
    public UserSettings userSettings;

    @SerializedName("email_settings")
    public EmailSettings emailSettings;


    /**
     * 创建时间
     */
    @SerializedName("create_time")
    public long createTime;

    /**
     * 修改时间
     */
    @SerializedName("modify_time")
    public long modifyTime;

    /**
     * 是否启用微信同步
     */
    @SerializedName("weixin_sync_enabled")
    public boolean weixinSyncEnabled ;

    /**
     * 水印
     */
    @SerializedName("watermark_settings")
    public WatermarkSettings watermarkSettings;

    /**
     * 阅后即焚
     */
    @SerializedName("ephemeron_settings")
    public EphemeronSettings ephemeronSettings;

    /**
     * 会话文件
     */
    @SerializedName("chat_file_settings")
    public ChatFileSettings chatFileSettings;


    @SerializedName("pan_settings")
    public PanSettings panSettings ;

    @SerializedName("assets_settings")
    public AssetSettings assetsSettings;

    @SerializedName("chat_settings")
    public ChatSettings chatSettings;

    /**
     * Parcelled with writeTypedList and rebuilt through UserSchemaSettingItem.CREATOR, so only the
     * fields that class writes survive a round trip.
     */
    @SerializedName("user_schema_settings")
    public List<UserSchemaSettingItem> userSchemaSettings;

    /**
     * The translation engine of the domain, and its app id (the engine's key).
     */
    @SerializedName("translator_type")
    public TranslatorType translatorType;

    /**
     * Written last and read last; a field added after it must be added at the end of both methods.
     */
    @SerializedName("translator_app_id")
    public String translatorAppId;


    /**
     * Gson uses this constructor, so keys absent from the JSON leave nested settings and strings
     * null, times 0 and the flag false.
     */
    public DomainSettings(){

    }


    /**
     * Any object that is not a DomainSettings is unequal. Otherwise the two toString texts decide,
     * so two instances are equal exactly when toString renders them to the same text.
     */
    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }

        if (!(obj instanceof DomainSettings)) {
            return false;
        }

        return this.toString().equals(obj.toString());
    }

    /**
     * Hashes the same text that equals compares, which keeps the two methods consistent. Each call
     * rebuilds that text.
     */
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeString(this.mDomainId);
        dest.writeString(this.workplusUrl);
        // writeParcelable records the object's class name before its fields, or a null marker. A
        // null nested setting therefore reads back as null, and the class loader passed on read
        // must be able to find that class.
        dest.writeParcelable(this.orgSettings, flags);
        dest.writeParcelable(this.userSettings, flags);
        dest.writeParcelable(this.emailSettings, flags);
        dest.writeLong(this.createTime);
        dest.writeLong(this.modifyTime);
        dest.writeByte(this.weixinSyncEnabled ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.watermarkSettings, flags);
        dest.writeParcelable(this.ephemeronSettings, flags);
        dest.writeParcelable(this.chatFileSettings, flags);
        dest.writeParcelable(this.panSettings, flags);
        dest.writeParcelable(this.assetsSettings, flags);
        dest.writeParcelable(this.chatSettings, flags);
        // A null list is written with a null marker, and createTypedArrayList then returns null
        // instead of an empty list.
        dest.writeTypedList(this.userSchemaSettings);
        // Goes through Java serialization, so the value must be Serializable; the read side casts
        // it back to TranslatorType.
        dest.writeSerializable(this.translatorType);
        dest.writeString(this.translatorAppId);
    }

    /**
     * Reads in the same order as writeToParcel: three strings, three nested objects, two longs, a
     * byte, six nested objects, the list, the translator type and the app id string.
     */
    protected DomainSettings(Parcel in) {
        this.mId = in.readString();
        this.mDomainId = in.readString();
        this.workplusUrl = in.readString();
        this.orgSettings = in.readParcelable(OrgSettings.class.getClassLoader());
        this.userSettings = in.readParcelable(UserSettings.class.getClassLoader());
        this.emailSettings = in.readParcelable(EmailSettings.class.getClassLoader());
        this.createTime = in.readLong();
        this.modifyTime = in.readLong();
        this.weixinSyncEnabled = in.readByte() != 0;
        this.watermarkSettings = in.readParcelable(WatermarkSettings.class.getClassLoader());
        this.ephemeronSettings = in.readParcelable(EphemeronSettings.class.getClassLoader());
        this.chatFileSettings = in.readParcelable(ChatFileSettings.class.getClassLoader());
        this.panSettings = in.readParcelable(PanSettings.class.getClassLoader());
        this.assetsSettings = in.readParcelable(AssetSettings.class.getClassLoader());
        this.chatSettings = in.readParcelable(ChatSettings.class.getClassLoader());
        this.userSchemaSettings = in.createTypedArrayList(UserSchemaSettingItem.CREATOR);
        this.translatorType = (TranslatorType) in.readSerializable();
        this.translatorAppId = in.readString();
    }

    public static final Creator<DomainSettings> CREATOR = new Creator<DomainSettings>() {
        @Override
        public DomainSettings createFromParcel(Parcel source) {
            return new DomainSettings(source);
        }

        @Override
        public DomainSettings[] newArray(int size) {
            return new DomainSettings[size];
        }
    };
}
