package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;

/**
 * Told when a department's select icon in the employee tree is tapped.
 */
public interface EmployeesTreeListener {

    /**
     * A department's select icon was tapped
     * @param treeNode the department
     */
    void onOrganizationClick(EmployeesTreeResponseJson.OrgNode treeNode);
}
