/*
 * Shows search results as contact rows, reusing a recycled ContactListItemView when one is given
 * and setting the same select mode on every row.
 */
package com.selnotro.atwork.modules.contact.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;

/**
 * The employees a search found, as contact rows; with select icons in select mode.
 */
public class SearchAdapter extends ArrayAdapter<ShowListItem> {

    private final boolean selectMode;

    public SearchAdapter(Activity activity, boolean selectMode) {
        // Resource 0 is passed because getView builds its own rows instead of inflating one.
        super(activity, 0);
        this.selectMode = selectMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactListItemView view = convertView instanceof ContactListItemView ? (ContactListItemView) convertView : new ContactListItemView(getContext());
        view.setSelectedMode(selectMode);
        view.setData(getItem(position));
        return view;
    }
}
