/*
 * Hosts the picker's pages in one container, starting with the recent-files page and pushing later
 * pages onto the back stack. Pages read the mode and limits through the getters below. The send
 * button's label and enabled state come from selectedFiles through onSelectedFilesChanged, which
 * has to run after each change to the list. completeSelection hands back a copy of the list and
 * closes the picker.
 */
package com.selnotro.atwork.modules.file.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.modules.file.fragment.RecentFileSelectFragment;
import com.selnotro.atwork.modules.file.listener.FragmentSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The file picker: it opens on the recent files and moves between its pages, which all add to and
 * remove from its one {@link #selectedFiles}. The send button, or the first pick in single-select
 * mode, returns the selection under {@link #RESULT_FILES}. The intent's extras set the mode, the
 * limits (-1: none) and whether the drive row shows.
 */
public class FileSelectActivity extends FragmentActivity implements FragmentSwitcher {

    public static final String EXTRA_MULTI_SELECT = "multi_select";
    public static final String EXTRA_MAX_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_MAX_SINGLE_FILE_SIZE = "max_single_file_size";
    public static final String EXTRA_MAX_TOTAL_FILE_SIZE = "max_total_file_size";
    public static final String EXTRA_SHOW_DROPBOX_ITEM = "show_dropbox_item";
    public static final String RESULT_FILES = "GET_FILE_LIST_FLAG";

    /**
     * Public and shared by the pages; the button does not update until onSelectedFilesChanged
     * runs.
     */
    public List<FileInfo> selectedFiles = new ArrayList<>();

    private TextView sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_select);
        sendButton = findViewById(R.id.file_select_send);
        sendButton.setOnClickListener(v -> completeSelection());
        // Called after sendButton is found, so the button starts as a disabled label with a count
        // of zero.
        onSelectedFilesChanged();
        // On recreation the fragment manager restores the page already in the container, so the
        // recent-files page is added only on a fresh start.
        if (null == getSupportFragmentManager().findFragmentById(R.id.fragment_container)) {
            Fragment fragment = new RecentFileSelectFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean(EXTRA_SHOW_DROPBOX_ITEM, getIntent().getBooleanExtra(EXTRA_SHOW_DROPBOX_ITEM, false));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment, RecentFileSelectFragment.TAG).commit();
        }
    }

    @Override
    public void switchFragment(Fragment fragment, String tag) {
        // The page is replaced and the step added to the back stack, so Back returns to the
        // previous page.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).addToBackStack(tag).commit();
    }

    public boolean isMultiSelectMode() {
        return getIntent().getBooleanExtra(EXTRA_MULTI_SELECT, true);
    }

    public int getMaxSelectCount() {
        // Nine files when the caller sets no count; the single-file and total size limits below
        // default to -1.
        return getIntent().getIntExtra(EXTRA_MAX_SELECT_COUNT, 9);
    }

    public long getMaxSingleFileSize() {
        return getIntent().getLongExtra(EXTRA_MAX_SINGLE_FILE_SIZE, -1);
    }

    public long getMaxTotalFileSize() {
        return getIntent().getLongExtra(EXTRA_MAX_TOTAL_FILE_SIZE, -1);
    }

    public void onSelectedFilesChanged() {
        sendButton.setText(getString(R.string.file_select_send, selectedFiles.size()));
        // An empty selection disables sending.
        sendButton.setEnabled(!selectedFiles.isEmpty());
    }

    public void completeSelection() {
        Intent data = new Intent();
        // A fresh ArrayList copy of the selection is put into the result.
        data.putExtra(RESULT_FILES, new ArrayList<>(selectedFiles));
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
