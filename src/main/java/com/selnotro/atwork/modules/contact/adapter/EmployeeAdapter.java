/*
 * Supplies the organization tree's rows from a list that callers fill with add and empty with
 * clear, and each call refreshes the list. Employee items get employee rows, and every other item
 * type gets an organization row. Organization rows also receive the current organization, the
 * hide-me flag and the department listener. Both kinds are bound with one select-icon flag worked
 * out from the mode fields.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.api.sdk.organization.responseModel.EmployeesTreeResponseJson;
import com.selnotro.atwork.infrastructure.model.TreeItem;
import com.selnotro.atwork.infrastructure.model.orgization.Organization;
import com.selnotro.atwork.modules.contact.component.EmployeeTreeItemView;
import com.selnotro.atwork.modules.contact.component.OrganizationTreeItemView;
import com.selnotro.atwork.modules.group.listener.EmployeesTreeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the organization tree: departments and employees, with select icons when the tree
 * picks (in contact mode, one tap picks, so no icons).
 */
public class EmployeeAdapter extends BaseAdapter {

    private final Activity activity;
    private final boolean selectable;
    private final EmployeesTreeListener clickListener;
    private final List<TreeItem> items = new ArrayList<>();
    /**
     * This field is not final because setOrganization swaps it; organization rows pick up the new
     * one when they are next bound.
     */
    private Organization organization;
    private boolean contactMode;
    private boolean suggestiveHideMe;
    private boolean selectedMode;

    public EmployeeAdapter(Activity activity, boolean selectable, Organization organization, EmployeesTreeListener clickListener) {
        this.activity = activity;
        this.selectable = selectable;
        this.organization = organization;
        this.clickListener = clickListener;
    }

    /**
     * This setter and the next two don't refresh the list, so the new value shows only once rows
     * are bound again, unlike setSelectedMode.
     */
    public void setContactMode(boolean contactMode) {
        this.contactMode = contactMode;
    }

    public void setSuggestiveHideMe(boolean suggestiveHideMe) {
        this.suggestiveHideMe = suggestiveHideMe;
    }

    public void setSelectedMode(boolean selectedMode) {
        this.selectedMode = selectedMode;
        notifyDataSetChanged();
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void add(TreeItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TreeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two row kinds, matching getItemViewType: 0 for employees and 1 for everything
        // else, so a recycled view fits the row's kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return TreeItem.ItemType.Employee == getItem(position).getItemType() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TreeItem item = getItem(position);
        // && binds before ||, so icons show when the tree is selectable outside contact mode, or
        // whenever selected mode is on. For example, selectable and contactMode true with
        // selectedMode false gives false.
        boolean checkState = selectable && !contactMode || selectedMode;
        if (TreeItem.ItemType.Employee == item.getItemType()) {
            EmployeeTreeItemView view = convertView instanceof EmployeeTreeItemView ? (EmployeeTreeItemView) convertView : new EmployeeTreeItemView(activity);
            view.bind(item, checkState);
            return view;
        }
        OrganizationTreeItemView view = convertView instanceof OrganizationTreeItemView ? (OrganizationTreeItemView) convertView : new OrganizationTreeItemView(activity, organization);
        // These are set on every bind because a recycled row keeps whatever organization, flag and
        // listener it had before.
        view.setOrganization(organization);
        view.setSuggestiveHideMe(suggestiveHideMe);
        view.setDeptSelectedListener(clickListener);
        view.bind(item, checkState);
        return view;
    }
}
