/*
 * Heads a contact picker with a row of picked names and a search box. Typing runs an async
 * employee search in the organizations set by setSearchModeAndOrgCodes and hands the results, with
 * their user ids, to the SearchListener; clearing the box reports onBackTapped. Each picked item
 * gets one chip in selectedLayout, added in the same order as selectedContacts, so a list index is
 * also a chip index. Tapping a chip deselects the item and tells both listeners, so the lists
 * below can untick it. Locked contacts in notAllowedSelectedItems count toward the total but get
 * no chips.
 */
package com.selnotro.atwork.modules.group.component;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.appservice.DomainManager;
import com.selnotro.atwork.appservice.EmployeeSearchManager;
import com.selnotro.atwork.appservice.option.SearchOption;
import com.selnotro.atwork.infrastructure.model.Employee;
import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.listener.SimpleTextWatcher;
import com.selnotro.atwork.modules.group.activity.UserSelectActivity;
import com.selnotro.atwork.modules.group.listener.SelectionChangeListener;
import com.selnotro.atwork.modules.group.listener.UserSelectListener;
import com.selnotro.atwork.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The head of a picking list: the names picked so far, and a search box over the employees of
 * the organizations in scope. A tap on a picked name removes it.
 */
public class SelectUserHead extends LinearLayout implements UserSelectListener {

    public interface SearchListener {
        /**
         * The employees found for the typed text, and their user ids.
         */
        void onSearchChanged(List<? extends ShowListItem> resultItems, List<String> searchedContactIds);

        /**
         * The search text was cleared.
         */
        void onBackTapped();

        /**
         * A picked item was removed from the head.
         */
        void onItemDeselected(ShowListItem item);
    }

    public static class SearchScope {
        /**
         * Every organization the scope names.
         */
        public static ArrayList<String> allOrgs() {
            ArrayList<String> scope = new ArrayList<>();
            scope.add("organization");
            return scope;
        }
    }

    public EditText searchInput;

    /** The contacts that stay picked: counted, but not removable here. */
    public List<ShowListItem> notAllowedSelectedItems = new ArrayList<>();

    /**
     * Boxed: null and false both keep seniors in the results; only TRUE filters them out.
     */
    private Boolean filterSenior;

    private LinearLayout selectedLayout;
    private final List<ShowListItem> selectedContacts = new ArrayList<>();
    /**
     * Empty until setSearchModeAndOrgCodes is called.
     */
    private List<String> orgCodes = new ArrayList<>();
    private SearchListener searchListener;
    private SelectionChangeListener syncActionListener;

    public SelectUserHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.component_select_user_head, this);
        selectedLayout = findViewById(R.id.select_user_selected_layout);
        searchInput = findViewById(R.id.select_user_search_input);
        // Every edit runs a search, so each keystroke may start a query.
        searchInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    private void search(String keyword) {
        // With no listener there is nowhere to show results, so no search is run.
        if (null == searchListener) {
            return;
        }
        // An empty box ends the search view instead of querying.
        if (keyword.isEmpty()) {
            searchListener.onBackTapped();
            return;
        }
        EmployeeSearchManager.getInstance().queryEmployeesFromDbListAsync(getContext(), orgCodes, null, keyword, (searchId, employees) -> {
            // Results for a keyword the box no longer holds are dropped, so a slow earlier query
            // can't overwrite a newer one. Example: the user types "an", then "ann", and the reply
            // for "an" arrives last; that reply is ignored.
            if (!keyword.equals(searchInput.getText().toString())) {
                return;
            }
            if (Boolean.TRUE.equals(filterSenior)) {
                // The list is copied before filtering, so the one handed back by the search
                // manager is left as it was.
                employees = new ArrayList<>(employees);
                employees.removeIf(employee -> employee.senior);
            }
            // One id per result, in the same order as the employees.
            List<String> ids = new ArrayList<>();
            for (Employee employee : employees) {
                ids.add(employee.mUserId);
            }
            searchListener.onSearchChanged(employees, ids);
        });
    }

    public void setSearchModeAndOrgCodes(List<String> orgCodes, List<String> scope) {
        // Without codes (all organizations), the signed-in user's organizations are searched.
        this.orgCodes = new ArrayList<>(null == orgCodes ? DomainManager.getInstance().getOrgCodes() : orgCodes);
    }

    /**
     * With {@code filterSenior} true, senior employees are left out of the results.
     */
    public void setSelectMode(UserSelectActivity.SelectMode selectMode, Boolean filterSenior) {
        this.filterSenior = filterSenior;
    }

    public void setNotAllowedSelectedContacts(List<ShowListItem> items) {
        // Copied, so the caller's list can change without changing the locked set.
        notAllowedSelectedItems = new ArrayList<>(items);
    }

    public boolean isNotAllowedSelected(ShowListItem item) {
        // Matched by id, not by object.
        for (ShowListItem locked : notAllowedSelectedItems) {
            if (locked.getId().equals(item.getId())) {
                return true;
            }
        }
        return false;
    }

    public int getSelectedAndNotAllowedSelectedNum() {
        // Example: 2 picked plus 1 locked gives 3.
        return selectedContacts.size() + notAllowedSelectedItems.size();
    }

    public void setSelectUserSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public void setSyncActionListener(SelectionChangeListener listener) {
        syncActionListener = listener;
    }

    public int getSelectedNum() {
        return selectedContacts.size();
    }

    /**
     * The live list of the picked items.
     */
    public List<ShowListItem> getSelectedContact() {
        // This is not a copy: callers see later picks and removals. Changing it directly leaves
        // the chips out of step with it.
        return selectedContacts;
    }

    public boolean containsEmployee(Employee employee) {
        // Found by id among the picked items.
        return indexOf(employee) >= 0;
    }

    private int indexOf(ShowListItem item) {
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (selectedContacts.get(i).getId().equals(item.getId())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onItemSelected(ShowListItem item) {
        // A duplicate id is ignored, so each contact has at most one chip.
        if (indexOf(item) < 0) {
            selectedContacts.add(item);
            TextView chip = new TextView(getContext());
            chip.setText(item.getTitle());
            // The padding values are pixels, not dp.
            chip.setPadding(8, 4, 8, 4);
            chip.setOnClickListener(v -> {
                // The flag is cleared first, so the listeners below see the item already
                // deselected.
                item.select(false);
                // Removes the item and its chip before the listeners run.
                onItemRemoved(item);
                if (null != syncActionListener) {
                    syncActionListener.onItemSelectionChanged(item);
                }
                if (null != searchListener) {
                    searchListener.onItemDeselected(item);
                }
            });
            selectedLayout.addView(chip);
        }
    }

    @Override
    public void onItemRemoved(ShowListItem item) {
        // The chip is removed by the item's list index, which relies on selectedLayout holding
        // only these chips, in list order. An id that was never picked does nothing.
        int index = indexOf(item);
        if (index >= 0) {
            selectedContacts.remove(index);
            selectedLayout.removeViewAt(index);
        }
    }

    @Override
    public void onItemsSelected(List<? extends ShowListItem> items) {
        // Items are added one by one, so duplicates within the batch, or ones already picked, get
        // no second chip.
        for (ShowListItem item : items) {
            onItemSelected(item);
        }
    }

    @Override
    public void onItemsRemoved(List<? extends ShowListItem> items) {
        for (ShowListItem item : items) {
            onItemRemoved(item);
        }
    }
}
