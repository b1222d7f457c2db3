package com.selnotro.atwork.api.sdk.organization;

import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.infrastructure.model.Employee;

import java.util.List;

/**
 * Answers of the organization calls, on the main thread.
 */
public class OrganizationCallbacks {

    public interface TreeCallback {
        void onSuccess(List<EmployeesTreeResponseJson.OrgNode> nodes);

        void onFailure(int errorCode, String error);
    }

    public interface EmployeeCallback {
        /**
         * These are the app's Employee model, not the tree answer's Employee rows.
         */
        void onSuccess(List<Employee> employees);

        void onFailure(int errorCode, String error);
    }
}
