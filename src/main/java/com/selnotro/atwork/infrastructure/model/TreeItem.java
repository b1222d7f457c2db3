package com.selnotro.atwork.infrastructure.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An item of the organization tree: a department or an employee.
 */
public abstract class TreeItem extends BaseTreeNode {

    public enum ItemType {
        Organization, Employee
    }

    @SerializedName("id")
    public String id;

    /**
     * Whether a department's children and employees have been fetched.
     */
    public transient boolean loaded;

    /**
     * This toggles the selection. selected and loaded are transient, so a JSON round trip resets
     * both.
     */
    public void select() {
        selected = !selected;
    }

    public abstract ItemType getItemType();

    /**
     * What shows below the item when it is expanded.
     */
    public abstract List<TreeItem> getChildren();
}
