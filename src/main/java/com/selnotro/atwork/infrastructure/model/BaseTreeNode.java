package com.selnotro.atwork.infrastructure.model;

import com.google.gson.annotations.SerializedName;

/**
 * A row of the organization tree as the rows bind it: its name and depth, and the states the tree
 * screen keeps on it (selected, expanded, at the top).
 */
public abstract class BaseTreeNode {

    @SerializedName("name")
    public String name;

    @SerializedName("level")
    public int level;

    /**
     * These states are transient, so Gson neither writes nor reads them. A parsed node starts
     * unselected, collapsed and not at the top.
     */
    public transient boolean selected;

    public transient boolean expand;

    public transient boolean top;

    /**
     * The count the row shows.
     */
    public abstract int num();
}
