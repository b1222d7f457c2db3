package com.selnotro.atwork.api.sdk.Employee.responseModel;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;

import java.util.List;

/**
 * The server's answer to a query of the signed-in user's organizations: each org with the user's
 * employee record in it.
 */
public class QueryOrgAndEmpListResponse extends BasicResponseJSON {

    /**
     * There is one entry per org. Gson leaves the list null when the answer has no result key.
     */
    @SerializedName("result")
    public List<OrgAndEmployee> orgAndEmpList;

    /**
     * One element of result: an org paired with the signed-in user's own employee record in it.
     */
    public static class OrgAndEmployee {

        @SerializedName("organization")
        public Organization organization;

        @SerializedName("employee")
        public Employee employee;
    }
}
