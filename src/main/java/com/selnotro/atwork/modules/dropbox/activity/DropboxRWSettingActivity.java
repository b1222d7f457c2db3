/*
 * Shows one disabled check box that reflects the read-only flag passed by createIntent; the owner
 * extras are stored in the intent, but this page reads only the flag.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;

/**
 * The read/write permission of an owner's files, in its plainest form: it shows whether members
 * may only read them.
 */
public class DropboxRWSettingActivity extends Activity {

    public static Intent createIntent(Context context, String ownerId, String domainId, Dropbox.OwnerType ownerType, boolean readOnly) {
        return new Intent(context, DropboxRWSettingActivity.class).putExtra("EXTRA_OWNER_ID", ownerId).putExtra("EXTRA_DOMAIN_ID", domainId)
                .putExtra("EXTRA_OWNER_TYPE", ownerType).putExtra("EXTRA_READ_ONLY", readOnly);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox readOnly = new CheckBox(this);
        readOnly.setId(R.id.dropbox_read_only);
        readOnly.setText(R.string.dropbox_read_only);
        // A missing flag reads as false, so the box shows unchecked.
        readOnly.setChecked(getIntent().getBooleanExtra("EXTRA_READ_ONLY", false));
        // Disabled so the box only displays the setting and cannot be toggled here.
        readOnly.setEnabled(false);
        setContentView(readOnly);
    }
}
