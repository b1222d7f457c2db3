package com.selnotro.atwork.modules.contact.tree;

import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the organization tree needs from an activity that picks people through it (the user
 * picker): its modes, its limits and where the picks go. The picker implements it; the tree
 * browses without one.
 */
public interface TreeSelectHost {

    enum SelectMode implements Serializable {
        SELECT, SEND_MESSAGES, NO_SELECT
    }

    enum SelectAction implements Serializable {
        DISCUSSION, VOIP
    }

    /**
     * The picks handed back to the caller with RESULT_OK.
     */
    class SelectedContactHolder {

        private static final List<ShowListItem> sSelectedContacts = new ArrayList<>();

        public static void setSelectedContacts(List<? extends ShowListItem> selectedContacts) {
            sSelectedContacts.clear();
            sSelectedContacts.addAll(selectedContacts);
        }

        public static List<ShowListItem> getSelectedContacts() {
            return sSelectedContacts;
        }

        public static void clear() {
            sSelectedContacts.clear();
        }
    }

    boolean canSelectMore();

    boolean canSelectAll(List<? extends ShowListItem> items);

    boolean isSingleSelect();

    boolean isSingleSelectAndFull();

    /**
     * Adds or removes the item by its select state.
     */
    void updateSelectedItem(ShowListItem item);

    /**
     * Hands a batch of (de)selected items to all of the host's listeners.
     */
    void updateSearchFilter(List<? extends ShowListItem> items, boolean selected);

    List<String> getSelectedIds();

    List<String> getNotAllowedSelectedIds();
}
