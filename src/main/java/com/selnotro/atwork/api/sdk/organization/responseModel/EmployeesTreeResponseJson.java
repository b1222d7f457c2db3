package com.selnotro.atwork.api.sdk.organization.responseModel;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.selnotro.atwork.api.sdk.net.BasicResponseJSON;
import com.selnotro.atwork.infrastructure.model.TreeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to an organization tree request: the requested node first, with its
 * departments and employees.
 */
public class EmployeesTreeResponseJson extends BasicResponseJSON {

    @SerializedName("result")
    public List<OrgNode> nodes;

    /**
     * A department.
     */
    public static class OrgNode extends TreeItem {

        /**
         * A missing key keeps the empty list, but an explicit JSON null replaces it with null.
         */
        @SerializedName("children")
        public List<OrgNode> children = new ArrayList<>();

        @SerializedName("employees")
        public List<Employee> employees = new ArrayList<>();

        /**
         * The employees of the department and all departments below it.
         */
        @SerializedName("all_employee_count")
        public int allEmployeeCount;

        /**
         * This is true when the server leaves the key out.
         */
        @SerializedName("counting")
        public boolean counting = true;

        /**
         * Whether the whole department is currently selected.
         */
        public boolean isSelected(Context context, boolean suggestiveHideMe) {
            // Only the node's own flag decides the result; context and suggestiveHideMe have no
            // effect.
            return selected;
        }

        @Override
        public int num() {
            // This is the server's count over all departments below, not the size of the lists
            // loaded here.
            return allEmployeeCount;
        }

        @Override
        public ItemType getItemType() {
            return ItemType.Organization;
        }

        @Override
        public List<TreeItem> getChildren() {
            // Departments come before employees. A new list is built on each call, so changes to
            // it do not reach the node.
            List<TreeItem> items = new ArrayList<>(children);
            items.addAll(employees);
            return items;
        }
    }

    /**
     * An employee in a department.
     */
    public static class Employee extends TreeItem {

        @SerializedName("user_id")
        public String userId;

        @SerializedName("domain_id")
        public String domainId;

        @SerializedName("org_code")
        public String orgCode;

        @SerializedName("mobile")
        public String mobile;

        @SerializedName("email")
        public String email;

        @SerializedName("avatar")
        public String avatar;

        public String getMobileDisplay() {
            // For display only: a missing mobile shows as empty while the field stays null.
            return null == mobile ? "" : mobile;
        }

        /**
         * The employee as the app's lists take it, with this row's select state.
         */
        public com.selnotro.atwork.infrastructure.model.Employee toEmployee() {
            com.selnotro.atwork.infrastructure.model.Employee employee = new com.selnotro.atwork.infrastructure.model.Employee();
            employee.mUserId = userId;
            employee.mDomainId = domainId;
            employee.mName = name;
            employee.mAvatar = avatar;
            employee.orgCode = orgCode;
            employee.mobile = mobile;
            employee.email = email;
            // The select state is copied now; later changes on either side are not shared.
            employee.select(selected);
            return employee;
        }

        @Override
        public int num() {
            // Each employee counts as one.
            return 1;
        }

        @Override
        public ItemType getItemType() {
            return ItemType.Employee;
        }

        @Override
        public List<TreeItem> getChildren() {
            return new ArrayList<>();
        }
    }
}
