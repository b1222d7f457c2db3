package com.selnotro.atwork.modules.dropbox.activity;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;

import java.util.ArrayList;

/**
 * The drive page in its plainest form: it shows whose drive it is and what it was opened for, and
 * its done button returns the chosen drive items under {@link #RESULT_ITEMS}. This form lists no
 * drive content, so nothing is chosen.
 */
public class SaveToDropboxActivity extends DropboxBaseActivity {

    public static final String EXTRA_DROPBOX = "KEY_INTENT_DROPBOX";
    public static final String EXTRA_ACTION = "KEY_INTENT_DROPBOX_ACTION";
    public static final String EXTRA_PICK_FILES = "KEY_INTENT_PICK_FILES";
    public static final String RESULT_ITEMS = "KEY_INTENT_SELECT_DROPBOX_SEND_EMAIL";

    private final ArrayList<FileInfo> chosenItems = new ArrayList<>();

    public static Intent createIntent(Context context, Dropbox dropbox, DropboxAction action, boolean pickFiles) {
        return new Intent(context, SaveToDropboxActivity.class)
                .putExtra(EXTRA_DROPBOX, dropbox)
                .putExtra(EXTRA_ACTION, action)
                .putExtra(EXTRA_PICK_FILES, pickFiles);
    }

    public static final String EXTRA_FILE_MESSAGE = "KEY_INTENT_FILE_MESSAGE";

    /**
     * The drive, to save the chat's file in.
     */
    public static Intent createIntent(Context context, Dropbox dropbox, ChatFileMessage message) {
        return createIntent(context, dropbox, null, false).putExtra(EXTRA_FILE_MESSAGE, message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_to_dropbox);
        Dropbox dropbox = (Dropbox) getIntent().getSerializableExtra(EXTRA_DROPBOX);
        DropboxAction action = (DropboxAction) getIntent().getSerializableExtra(EXTRA_ACTION);
        ((TextView) findViewById(R.id.dropbox_title)).setText(DropboxAction.Send == action
                ? R.string.dropbox_send_title : R.string.dropbox_title);
        ((TextView) findViewById(R.id.dropbox_owner)).setText(null == dropbox ? ""
                : getString(R.string.dropbox_owner, dropbox.mSourceType, dropbox.mSourceId, dropbox.mDomainId));
        findViewById(R.id.dropbox_done).setOnClickListener(v -> {
            setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_ITEMS, chosenItems));
            finish();
        });
    }
}
