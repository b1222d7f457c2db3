package com.selnotro.atwork.modules.contact.component;

import com.selnotro.atwork.infrastructure.model.BaseTreeNode;

/**
 * A row of the organization tree.
 */
public interface TreeItem {

    /**
     * @param checkState whether the row shows its select icon
     */
    void bind(BaseTreeNode itemData, boolean checkState);
}
