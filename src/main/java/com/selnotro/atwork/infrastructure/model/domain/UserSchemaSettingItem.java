/*
 * Describes one user profile field from the domain schema: its property key, name, alias, server
 * visibility and modifiability settings, and sort order. isModifiable and isVisible start from the
 * server settings but let the AppState flags override certain properties. compareTo orders items
 * by ascending sortOrder. Only the six constructor arguments go through a Parcel, so the two
 * underscore flags reset to true after a round trip.
 */
package com.selnotro.atwork.infrastructure.model.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.selnotro.atwork.infrastructure.config.AppState;
import com.google.gson.annotations.SerializedName;

/**
 * 对应用户信息配置项
 */
public final class UserSchemaSettingItem implements Parcelable, Comparable {

    @SerializedName("property")
    private final String property;

    @SerializedName("name")
    private final String name;

    @SerializedName("alias")
    private final String alias;

    public final String getProperty() {
        return property;
    }

    public final String getAlias() {
        return alias;
    }

    /**
     * The server's raw visibility flag; callers read the effective value through isVisible, which
     * may turn it off.
     */
    @SerializedName("visible")
    private boolean visibleSetting;

    @SerializedName("modifiable")
    private boolean modifiableSetting;

    @SerializedName("sort_order")
    private final int sortOrder;


    /**
     * Set to true by the constructor and never written to the Parcel, so a parceled copy always
     * has it true.
     */
    @SerializedName("_modifiable")
    private boolean modifiableFlag;


    @SerializedName("_visible")
    private boolean visible;

    /**
     * Gson does not need this constructor; the Parcel creator uses it and passes the six parcelled
     * values in argument order.
     */
    public UserSchemaSettingItem(String property, String name, String alias, boolean visibleSetting, boolean modifiableSetting, int sortOrder) {
        super();
        this.property = property;
        this.name = name;
        this.alias = alias;
        this.visibleSetting = visibleSetting;
        this.modifiableSetting = modifiableSetting;
        this.sortOrder = sortOrder;
        this.modifiableFlag = true;
        this.visible = true;

    }

    /**
     * The qr_code property is always modifiable. Avatar is not modifiable when
     * AppState.avatarModifyEnabled is false. Every other property, and an avatar with the flag on,
     * returns the server setting.
     */
    public boolean isModifiable() {
        // equals on the literal accepts a null property without throwing.
        if ("qr_code".equals(property)) {
            return true;
        }

        if ("avatar".equals(property)) {
            if (!AppState.avatarModifyEnabled) return false;
        }

        return modifiableSetting;
    }

    /**
     * Birthday and gender are hidden when AppState.userInfoSettings turns them off; otherwise the
     * server setting decides.
     */
    public boolean isVisible() {
        if ("birthday".equals(property)) {
            if (!AppState.userInfoSettings.isBirthdayEnabled()) return false;
        }
        if ("gender".equals(property)) {
            if (!AppState.userInfoSettings.isGenderEnabled()) return false;
        }


        return visibleSetting;
    }

    /**
     * The raw Comparable casts its argument, so comparing with any other type throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object other) {
        return compareSortOrder((UserSchemaSettingItem) other);
    }

    /**
     * The sign of the difference gives the order: sortOrder 3 against 5 returns -2, so the first
     * item sorts earlier.
     */
    public int compareSortOrder(UserSchemaSettingItem other) {
        return sortOrder - other.sortOrder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes three strings, then both booleans as ints 1 or 0, then sortOrder. The underscore
        // flags are not written.
        dest.writeString(property);
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeInt(visibleSetting ? 1 : 0);
        dest.writeInt(modifiableSetting ? 1 : 0);
        dest.writeInt(sortOrder);
    }

    public static final Creator CREATOR = new UserSchemaSettingItemCreator();

    public static final class UserSchemaSettingItemCreator implements Creator {

        @Override
        public Object createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the six reads happen in the same order
            // writeToParcel wrote them.
            return new UserSchemaSettingItem(in.readString(), in.readString(), in.readString(), in.readInt() != 0,
                    in.readInt() != 0, in.readInt());
        }

        @Override
        public Object[] newArray(int size) {
            return new UserSchemaSettingItem[size];
        }
    }
}
