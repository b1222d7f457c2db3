package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

/**
 * Told when one item's select state was flipped; the item carries the new state.
 */
public interface SelectionChangeListener {
    /**
     * Called after the flip, so read the new state from the item.
     */
    void onItemSelectionChanged(ShowListItem item);
}
