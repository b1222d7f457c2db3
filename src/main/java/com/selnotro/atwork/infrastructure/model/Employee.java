package com.selnotro.atwork.infrastructure.model;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.infrastructure.model.employee.EmployeePropertyRecord;
import com.selnotro.atwork.infrastructure.model.employee.Position;
import com.selnotro.atwork.infrastructure.model.user.User;

import java.util.List;

/**
 * A user as a member of one organization: the org, the user's positions in its departments, and
 * the profile fields kept there.
 */
public class Employee extends User implements ShowListItem {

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

    public void setOrgInfo(String orgName, String orgCode) {
        this.orgName = orgName;
        this.orgCode = orgCode;
    }
}
