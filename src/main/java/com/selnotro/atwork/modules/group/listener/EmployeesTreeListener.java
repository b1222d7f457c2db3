package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;

/**
 * Callback fired once the employee tree has finished loading.
 */
public interface EmployeesTreeListener {

    /**
     * 通讯录加载完成
     * @param treeNode 通讯录基础信息
     */
    void onEmployeesTreeLoaded(EmployeesTreeResponseJson.OrgNode treeNode);
}
