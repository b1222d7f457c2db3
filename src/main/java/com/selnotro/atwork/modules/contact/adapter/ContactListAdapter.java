package com.selnotro.atwork.modules.contact.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.modules.contact.component.ContactListItemView;

/**
 * Contacts as contact rows; in select mode with select icons, unless only one may be picked.
 */
public class ContactListAdapter extends ArrayAdapter<ShowListItem> {

    private final boolean selectMode;

    private boolean singleSelect;

    private boolean readMode;

    /**
     * Resource 0 is never inflated: getView builds its own rows.
     */
    public ContactListAdapter(Context context, boolean selectMode) {
        super(context, 0);
        this.selectMode = selectMode;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    /**
     * In read mode each row shows when the contact read, instead of the job title.
     */
    public void setReadMode(boolean readMode) {
        this.readMode = readMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only contact rows are reused. Any other view is replaced.
        ContactListItemView view = convertView instanceof ContactListItemView ? (ContactListItemView) convertView : new ContactListItemView(getContext());
        // Select icons show only when picking several. A single pick is made by tapping.
        view.setSelectedMode(selectMode && !singleSelect);
        view.setData(getItem(position));
        if (readMode) {
            view.showReadTime();
        }
        return view;
    }
}
