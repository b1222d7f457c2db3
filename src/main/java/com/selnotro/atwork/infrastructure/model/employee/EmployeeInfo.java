package com.selnotro.atwork.infrastructure.model.employee;

import com.google.gson.annotations.SerializedName;

/**
 * A kind of information shown on an employee's profile; {@link #type} is one of
 * {@link com.selnotro.atwork.infrastructure.model.Employee.FieldType}.
 */
public class EmployeeInfo {

    /**
     * A plain string, so any type value the server sends still parses.
     */
    @SerializedName("type")
    public String type;
}
