package com.selnotro.atwork.infrastructure.model.employee;

import com.google.gson.annotations.SerializedName;

/**
 * An employee's position in a department.
 */
public class Position {

    /**
     * The department's place in the org tree: org code and department ids joined by "/".
     */
    @SerializedName("path")
    public String path;

    @SerializedName("job_title")
    public String jobTitle;

    /**
     * The org's name, next to the org code that starts path.
     */
    @SerializedName("org_name")
    public String orgName;
}
