/*
 * Represents an organization as Gson parses it, with equality and hashing by org code. The
 * signed-in user manages it only when their user id equals the owner field. Parcelling round-trips
 * the whole object as one JSON string through Gson, so every non-transient field survives without
 * being written one by one.
 */
package com.selnotro.atwork.infrastructure.model.orgization;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.manager.AppSessionManager;

/**
 * An organization of the domain.
 */
public class Organization implements Parcelable {

    @SerializedName("org_code")
    public String mOrgCode;

    @SerializedName("name")
    public String mName;

    /**
     * The user id of the organization's owner.
     */
    @SerializedName("owner")
    public String mOwner;

    @SerializedName("logo")
    public String mLogo;

    /**
     * Whether the signed-in user manages the organization: its owner does.
     */
    public boolean isManager(Context context) {
        // AppSessionManager supplies the signed-in id, and a null owner never matches.
        return null != mOwner && mOwner.equals(AppSessionManager.getInstance().getLoginUserId(context));
    }

    /**
     * Keeps list order and any duplicate codes.
     */
    public static java.util.ArrayList<String> toOrgCodes(java.util.List<Organization> organizations) {
        java.util.ArrayList<String> codes = new java.util.ArrayList<>();
        for (Organization organization : organizations) {
            codes.add(organization.mOrgCode);
        }
        return codes;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when this code is non-null and both codes match; hashCode uses the same code
        // so the two agree.
        return o instanceof Organization && null != mOrgCode && mOrgCode.equals(((Organization) o).mOrgCode);
    }

    @Override
    public int hashCode() {
        return null == mOrgCode ? 0 : mOrgCode.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new Gson writes the fields as JSON, and createFromParcel parses that same string back
        // into an Organization.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Organization> CREATOR = new Creator<Organization>() {
        @Override
        public Organization createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), Organization.class);
        }

        @Override
        public Organization[] newArray(int size) {
            return new Organization[size];
        }
    };
}
