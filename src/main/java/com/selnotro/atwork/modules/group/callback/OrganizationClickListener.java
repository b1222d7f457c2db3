package com.selnotro.atwork.modules.group.callback;

import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;

/**
 * Told when a department's select icon is tapped.
 */
public interface OrganizationClickListener {
    void onOrganizationClick(EmployeesTreeResponseJson.OrgNode node);
}
