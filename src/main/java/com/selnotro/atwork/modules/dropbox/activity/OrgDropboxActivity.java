/*
 * Builds a two-view layout in code: a header made of the title and name, and a list filled
 * asynchronously. The owner's type, id and domain from the intent are copied into a new Dropbox
 * object, which the drive service uses to fetch the files. On success the list shows one row per
 * file; on failure a toast appears and the list stays empty.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.dropbox.DropboxApi;
import com.selnotro.atwork.appservice.DropboxService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.List;

/**
 * The file space of an owner (a discussion...), in its plainest form: it shows whose files they
 * are and lists the files the server holds for that owner, by name and size; a refusal shows the
 * server's message.
 */
public class OrgDropboxActivity extends Activity {

    public static Intent createIntent(Context context, Dropbox.OwnerType ownerType, String ownerId, String domainId, String title, String name,
                                      Object folder, Object parent, Object selected, boolean noFolderRecord, boolean selectMode) {
        // The intent carries the owner type, owner id, domain id, title, name and the
        // no-folder-record flag; the owner type travels as a Serializable extra.
        return new Intent(context, OrgDropboxActivity.class).putExtra("EXTRA_OWNER_TYPE", ownerType).putExtra("EXTRA_OWNER_ID", ownerId)
                .putExtra("EXTRA_DOMAIN_ID", domainId).putExtra("EXTRA_TITLE", title).putExtra("EXTRA_NAME", name)
                .putExtra("EXTRA_NO_FOLDER_RECORD", noFolderRecord);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setId(R.id.dropbox_owner);
        text.setText(getIntent().getStringExtra("EXTRA_TITLE") + ": " + getIntent().getStringExtra("EXTRA_NAME"));
        ListView listView = new ListView(this);
        listView.setId(R.id.dropbox_list);
        layout.addView(text);
        layout.addView(listView);
        setContentView(layout);
        Dropbox dropbox = new Dropbox();
        // Read back as a Serializable and cast, matching how createIntent stored the enum.
        dropbox.mSourceType = (Dropbox.OwnerType) getIntent().getSerializableExtra("EXTRA_OWNER_TYPE");
        dropbox.mSourceId = getIntent().getStringExtra("EXTRA_OWNER_ID");
        dropbox.mDomainId = getIntent().getStringExtra("EXTRA_DOMAIN_ID");
        DropboxService.getInstance().fetchFiles(this, dropbox, new DropboxApi.FilesCallback() {
            @Override
            public void onSuccess(List<FileInfo> files) {
                // The row text comes from SaveToDropboxActivity.rows, so both pages show each file
                // as its name plus formatted size.
                listView.setAdapter(new ArrayAdapter<>(OrgDropboxActivity.this, android.R.layout.simple_list_item_1, SaveToDropboxActivity.rows(files)));
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Falls back to a generic network message when the server gave no text.
                ToastUtil.showToast(null == errorMsg ? getString(R.string.dropbox_network_error) : errorMsg);
            }
        });
    }
}
