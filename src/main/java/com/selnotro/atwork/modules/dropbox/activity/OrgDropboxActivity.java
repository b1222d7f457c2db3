package com.selnotro.atwork.modules.dropbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;

/**
 * The file space of an owner (a discussion...), in its plainest form: it shows whose files they
 * are; this form lists no files.
 */
public class OrgDropboxActivity extends Activity {

    public static Intent createIntent(Context context, Dropbox.OwnerType ownerType, String ownerId, String domainId, String title, String name,
                                      Object folder, Object parent, Object selected, boolean noFolderRecord, boolean selectMode) {
        return new Intent(context, OrgDropboxActivity.class).putExtra("EXTRA_OWNER_TYPE", ownerType).putExtra("EXTRA_OWNER_ID", ownerId)
                .putExtra("EXTRA_DOMAIN_ID", domainId).putExtra("EXTRA_TITLE", title).putExtra("EXTRA_NAME", name)
                .putExtra("EXTRA_NO_FOLDER_RECORD", noFolderRecord);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setId(R.id.dropbox_owner);
        text.setText(getIntent().getStringExtra("EXTRA_TITLE") + ": " + getIntent().getStringExtra("EXTRA_NAME"));
        setContentView(text);
    }
}
