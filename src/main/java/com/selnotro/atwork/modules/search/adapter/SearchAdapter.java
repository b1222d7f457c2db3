/*
 * Holds a search dialog's results in five lists: contacts, discussions, apps, messages and bing
 * results. It shows them in that order as one flat list. Each add call appends to its own list and
 * refreshes the view, and clearData empties all five before a new search. Positions count over the
 * joined list, which is rebuilt on each getCount and getItem. Every row is drawn by a
 * SearchListItemView bound with the current key.
 */
package com.selnotro.atwork.modules.search.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.app.App;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.modules.search.component.SearchListItemView;
import com.selnotro.atwork.modules.search.dialog.SearchDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The search dialog's rows: contacts, then discussions, apps, messages and bings.
 */
public class SearchAdapter extends BaseAdapter {

    /**
     * The employees and users found, each once.
     */
    public List<ShowListItem> userItems = new ArrayList<>();

    private final List<ShowListItem> mDiscussionItems = new ArrayList<>();
    private final List<ShowListItem> mAppItems = new ArrayList<>();
    private final List<ShowListItem> mMessageItems = new ArrayList<>();
    private final List<ShowListItem> mBingItems = new ArrayList<>();

    private final Activity mActivity;
    private final SearchDialogFragment.SearchAction mSearchAction;
    /**
     * The search text handed to each row when it binds; it is empty until setKey is called, and a
     * new key shows only as rows are bound again.
     */
    private String mKey = "";

    public SearchAdapter(Activity activity, SearchDialogFragment.SearchAction searchAction) {
        mActivity = activity;
        mSearchAction = searchAction;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void clearData() {
        userItems.clear();
        mDiscussionItems.clear();
        mAppItems.clear();
        mMessageItems.clear();
        mBingItems.clear();
        notifyDataSetChanged();
    }

    public void addEmployees(List<ShowListItem> employees, SearchDialogFragment.SearchAction searchAction) {
        // Employees go into the same de-duplicated contact list as users.
        addUsers(employees, searchAction);
    }

    /**
     * Adds the contacts not shown yet (by id).
     */
    public void addUsers(List<ShowListItem> users, SearchDialogFragment.SearchAction searchAction) {
        for (ShowListItem user : users) {
            boolean shown = false;
            // Linear scan over the contacts already shown; a user whose id is already present is
            // dropped, even one added earlier in the same batch.
            for (ShowListItem item : userItems) {
                shown |= item.getId().equals(user.getId());
            }
            if (!shown) {
                userItems.add(user);
            }
        }
        // Refreshes once per batch, even when nothing new was added.
        notifyDataSetChanged();
    }

    public void addDiscussions(List<Discussion> discussions) {
        add(mDiscussionItems, discussions);
    }

    public void addApps(List<App> apps) {
        add(mAppItems, apps);
    }

    public void addMessages(List<ShowListItem> messages) {
        add(mMessageItems, messages);
    }

    public void addBingResults(List<? extends ShowListItem> results) {
        add(mBingItems, results);
    }

    private void add(List<ShowListItem> list, List<? extends ShowListItem> items) {
        list.addAll(items);
        notifyDataSetChanged();
    }

    private List<ShowListItem> allItems() {
        // Example: with 2 contacts and 3 discussions, the first discussion sits at position 2 and
        // the first app at position 5.
        List<ShowListItem> items = new ArrayList<>(userItems);
        items.addAll(mDiscussionItems);
        items.addAll(mAppItems);
        items.addAll(mMessageItems);
        items.addAll(mBingItems);
        return items;
    }

    @Override
    public int getCount() {
        return allItems().size();
    }

    @Override
    public ShowListItem getItem(int position) {
        return allItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so an item's id changes whenever the lists above
        // it change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only if it is a SearchListItemView; new rows take the search
        // action given to the constructor, not the ones passed to addUsers.
        SearchListItemView view = convertView instanceof SearchListItemView ? (SearchListItemView) convertView
                : new SearchListItemView(mActivity, mSearchAction);
        view.bind(getItem(position), mKey);
        return view;
    }
}
