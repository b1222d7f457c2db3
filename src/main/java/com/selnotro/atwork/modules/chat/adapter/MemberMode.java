package com.selnotro.atwork.modules.chat.adapter;

/**
 * Which action cells lead the member grid: none, add, or add and remove.
 */
public enum MemberMode {
    Noting(0),
    OnlyCanAdd(1),
    CanAddAndRemove(2);

    /**
     * How many action cells lead the grid, from 0 to 2.
     */
    public final int actionCount;

    MemberMode(int actionCount) {
        this.actionCount = actionCount;
    }
}
