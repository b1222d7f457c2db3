package com.selnotro.atwork.api.sdk.Employee.responseModel;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.Employee;

/**
 * The server's answer to a query of one employee.
 */
public class QueryEmployeeResponseJson extends BasicResponseJSON {

    /**
     * Gson leaves this null when the answer has no result key.
     */
    @SerializedName("result")
    public Employee employee;
}
