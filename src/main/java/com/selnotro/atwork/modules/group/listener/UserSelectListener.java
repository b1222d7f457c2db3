/*
 * Callbacks for changes to a selection of ShowListItem entries, with one pair of methods for
 * batches and one pair for single items.
 */
package com.selnotro.atwork.modules.group.listener;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.List;

public interface UserSelectListener {

    void onItemsSelected(List<? extends ShowListItem> items);
    void onItemsRemoved(List<? extends ShowListItem> items);


    void onItemSelected(ShowListItem item);
    void onItemRemoved(ShowListItem item);
}
