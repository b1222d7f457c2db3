package com.selnotro.atwork.infrastructure.model;

import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as a member of one organization: the org, the user's positions in its departments, and
 * the profile fields kept there.
 */
public class Employee extends User implements ShowListItem {

    /**
     * The types of the profile fields.
     */
    public interface FieldType {
        String TEXT = "TEXT";
        String DATE = "DATE";
        String MOBILE_PHONE = "MOBILE_PHONE";
        String TEL_PHONE = "TEL_PHONE";
        String EMAIL = "EMAIL";
    }

    @SerializedName("org_code")
    public String orgCode;

    @SerializedName("org_name")
    public String orgName;

    /**
     * A senior employee is one the org's VPN rules restrict others from talking to.
     */
    @SerializedName("senior")
    public boolean senior;

    @SerializedName("positions")
    public List<Position> positions;

    @SerializedName("properties")
    public List<EmployeePropertyRecord> properties;

    @SerializedName("email")
    public String email;

    @SerializedName("mobile")
    public String mobile;

    @SerializedName("tel")
    public String tel;

    /**
     * The account name the user signs in with.
     */
    @SerializedName("username")
    public String username;

    /**
     * Whether a list has the employee selected.
     */
    public transient boolean mSelect;

    public void setOrgInfo(String orgName, String orgCode) {
        this.orgName = orgName;
        this.orgCode = orgCode;
    }

    /**
     * The first position's job title, or "" without one.
     */
    public String getSearchShowJobTitle() {
        // Only the first position counts. A null or empty list, or a first position without a
        // title, gives "".
        if (null == positions || positions.isEmpty() || null == positions.get(0).jobTitle) {
            return "";
        }
        return positions.get(0).jobTitle;
    }

    /**
     * The job titles of the first three positions, joined by ", ".
     */
    public String getPositionThreeShowStr() {
        List<String> titles = new ArrayList<>();
        if (null != positions) {
            // Math.min keeps the view inside the list: with two positions both are taken, and with
            // five the first three.
            for (Position position : positions.subList(0, Math.min(3, positions.size()))) {
                titles.add(position.jobTitle);
            }
        }
        // With no positions the result is "".
        return String.join(", ", titles);
    }

    /**
     * This toggles the selection, while select(boolean) sets it.
     */
    public void select() {
        mSelect = !mSelect;
    }

    @Override
    public void select(boolean selected) {
        mSelect = selected;
    }

    @Override
    public boolean isSelect() {
        return mSelect;
    }

    @Override
    public String getTitle() {
        return mName;
    }

    @Override
    public String getId() {
        return mUserId;
    }

    @Override
    public String getDomainId() {
        return mDomainId;
    }

    @Override
    public String getAvatar() {
        return mAvatar;
    }

    /**
     * Lists match employees by user id.
     */
    @Override
    public boolean equals(Object o) {
        // Only the user id counts, so the same user read from two organizations is one employee.
        // An employee without a user id matches no employee.
        return o instanceof Employee && null != mUserId && mUserId.equals(((Employee) o).mUserId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the same user id gives the same hash, and a null id hashes to 0.
        return null == mUserId ? 0 : mUserId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole employee goes in as JSON. mSelect is transient, so Gson skips it and it
        // follows as a separate byte. CREATOR reads in the same order.
        dest.writeString(new Gson().toJson(this));
        dest.writeByte(mSelect ? (byte) 1 : 0);
    }

    public static final Creator<Employee> CREATOR = new Creator<Employee>() {
        @Override
        public Employee createFromParcel(Parcel source) {
            // Read in write order: the JSON string first, then the selection byte.
            Employee employee = new Gson().fromJson(source.readString(), Employee.class);
            employee.mSelect = source.readByte() != 0;
            return employee;
        }

        @Override
        public Employee[] newArray(int size) {
            return new Employee[size];
        }
    };
}
