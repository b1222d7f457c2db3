/*
 * Shows the colleagues that failed to copy to the phone's contacts. newIntent reduces each item to
 * its title, and onCreate lists those titles in a plain ListView under a fixed title.
 */
package com.selnotro.atwork.modules.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.ShowListItem;

import java.util.ArrayList;

/**
 * The colleagues that could not be copied to the phone's contacts, by name.
 */
public class SyncContactFailedActivity extends Activity {

    /**
     * This key is private, so newIntent is the way to pass the names in.
     */
    private static final String EXTRA_NAMES = "EXTRA_NAMES";

    public static Intent newIntent(Context context, ArrayList<ShowListItem> failedItems) {
        ArrayList<String> names = new ArrayList<>();
        for (ShowListItem item : failedItems) {
            names.add(item.getTitle());
        }
        return new Intent(context, SyncContactFailedActivity.class).putStringArrayListExtra(EXTRA_NAMES, names);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.sync_check_fail_record);
        ListView listView = new ListView(this);
        // The built-in one-line row layout shows each name in the order of the failed items.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getIntent().getStringArrayListExtra(EXTRA_NAMES)));
        setContentView(listView);
    }
}
