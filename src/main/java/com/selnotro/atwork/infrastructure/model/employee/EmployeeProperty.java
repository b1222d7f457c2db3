package com.selnotro.atwork.infrastructure.model.employee;

import com.google.gson.annotations.SerializedName;

/**
 * A profile field an org defines for its employees.
 */
public class EmployeeProperty extends EmployeeInfo {

    /**
     * A numeric id here, while a record names its property by a string id.
     */
    @SerializedName("id")
    public long mId;

    @SerializedName("property")
    public String mProperty;
}
