/*
 * Runs in one of two modes chosen by the intent. A non-null file message means save mode: the done
 * button hands the message and drive to the drive service and waits for its answer. Otherwise,
 * when the pick flag is set, the drive's files are fetched and kept in driveFiles, and the done
 * button maps the list's checked positions back to that same list.
 */
package com.selnotro.atwork.modules.dropbox.activity;

import com.selnotro.atwork.infrastructure.newmessage.post.chat.ChatFileMessage;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.api.sdk.dropbox.DropboxApi;
import com.selnotro.atwork.appservice.DropboxService;
import com.selnotro.atwork.infrastructure.model.Dropbox;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.utils.FileSizeUtil;
import com.selnotro.atwork.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The drive page in its plainest form: it shows whose drive it is and what it was opened for.
 * Opened with a chat's file, its done button saves the file into the drive and returns RESULT_OK
 * once the server has taken it; opened to pick files, it lists the drive's files to check, and its
 * done button returns the checked ones under {@link #RESULT_ITEMS}.
 */
public class SaveToDropboxActivity extends DropboxBaseActivity {

    public static final String EXTRA_DROPBOX = "KEY_INTENT_DROPBOX";
    public static final String EXTRA_ACTION = "KEY_INTENT_DROPBOX_ACTION";
    public static final String EXTRA_PICK_FILES = "KEY_INTENT_PICK_FILES";
    /**
     * The result key under which the picked files come back as an ArrayList.
     */
    public static final String RESULT_ITEMS = "KEY_INTENT_SELECT_DROPBOX_SEND_EMAIL";

    /**
     * Starts empty and is replaced by the fetched list. Row positions in the list view match its
     * indices because the rows are built from it in order.
     */
    private List<FileInfo> driveFiles = new ArrayList<>();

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
        // Passes no action and no pick flag, so this page shows the plain drive title and fetches
        // no file list.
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
        // Null unless the page was opened through the message overload, and that decides which
        // branch the done button takes.
        ChatFileMessage message = (ChatFileMessage) getIntent().getSerializableExtra(EXTRA_FILE_MESSAGE);
        ListView listView = findViewById(R.id.dropbox_list);
        // Multiple choice is set in both modes, but only pick mode has a list to check.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        if (getIntent().getBooleanExtra(EXTRA_PICK_FILES, false)) {
            DropboxService.getInstance().fetchFiles(this, dropbox, new DropboxApi.FilesCallback() {
                @Override
                public void onSuccess(List<FileInfo> files) {
                    driveFiles = files;
                    listView.setAdapter(new ArrayAdapter<>(SaveToDropboxActivity.this, android.R.layout.simple_list_item_multiple_choice, rows(files)));
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    ToastUtil.showToast(null == errorMsg ? getString(R.string.dropbox_network_error) : errorMsg);
                }
            });
        }
        findViewById(R.id.dropbox_done).setOnClickListener(v -> {
            // Save mode returns here without finishing; the page closes only when the save
            // callback succeeds.
            if (null != message) {
                save(dropbox, message);
                return;
            }
            ArrayList<FileInfo> chosenItems = new ArrayList<>();
            // With no fetch, or before it answers, driveFiles is empty and the result is an empty
            // list. With files a, b and c and rows 0 and 2 checked, the result is a and c.
            for (int i = 0; i < driveFiles.size(); i++) {
                if (listView.isItemChecked(i)) {
                    chosenItems.add(driveFiles.get(i));
                }
            }
            setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_ITEMS, chosenItems));
            finish();
        });
    }

    /**
     * The drive's files as their rows show them: name and size.
     */
    static List<String> rows(List<FileInfo> files) {
        List<String> rows = new ArrayList<>();
        for (FileInfo file : files) {
            // Each row is the title, a space, and the formatted size in parentheses.
            rows.add(file.title + " (" + FileSizeUtil.formatFileSize(file.size) + ")");
        }
        return rows;
    }

    /**
     * The page answers RESULT_OK once the server has taken the file; a refusal shows its message.
     */
    private void save(Dropbox dropbox, ChatFileMessage message) {
        DropboxService.getInstance().saveToDropbox(this, dropbox, message, new DropboxApi.FilesCallback() {
            @Override
            public void onSuccess(List<FileInfo> files) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // On refusal the page stays open and no result is set.
                ToastUtil.showToast(null == errorMsg ? getString(R.string.dropbox_network_error) : errorMsg);
            }
        });
    }
}
