package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.List;

/**
 * A selection listener that speaks of deselecting; a removal is a deselection.
 */
public interface SelectionListener extends UserSelectListener {

    void onItemDeselected(ShowListItem item);

    void onItemsDeselected(List<? extends ShowListItem> items);

    @Override
    default void onItemRemoved(ShowListItem item) {
        onItemDeselected(item);
    }

    @Override
    default void onItemsRemoved(List<? extends ShowListItem> items) {
        onItemsDeselected(items);
    }
}
