package com.selnotro.atwork.api.sdk.Employee.responseModel;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.Employee;

import java.util.List;

/**
 * The server's answer to an employee search or a query of employees by ids.
 */
public class QueryEmployeeListResponse extends BasicResponseJSON {

    /**
     * Gson leaves this null when the answer has no result key, so read it only after a successful
     * request.
     */
    @SerializedName("result")
    public List<Employee> employeeList;
}
