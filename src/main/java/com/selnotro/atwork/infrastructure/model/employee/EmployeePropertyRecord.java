/*
 * Gson parses one custom field of an employee. Both value and values stay null when their key is
 * absent from the JSON.
 */
package com.selnotro.atwork.infrastructure.model.employee;

import com.google.gson.annotations.SerializedName;

/**
 * An employee's value of one custom profile field.
 */
public class EmployeePropertyRecord {

    @SerializedName("property_id")
    public String mPropertyId;

    @SerializedName("property")
    public String mProperty;

    @SerializedName("values")
    public String[] mValues;

    @SerializedName("value")
    public String mValue;
}
