/*
 * Lists one storage folder in the file picker and works on the picker activity's own selection
 * list. initViews builds the adapter over an empty list, then showFolder reads the folder named by
 * the "SDCARD_PATH" argument and hands its entries to the adapter, which ticks those already
 * picked. A tap on a folder replaces the list with that folder's entries. A tap on a file flips
 * its isSelect, its row's check box and its place in the shared list, then tells the activity.
 * selectedFiles is taken in onAttach, which runs before any view exists, so it is set before the
 * adapter is built.
 */
package com.selnotro.atwork.modules.file.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileBrowser;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.modules.file.activity.FileSelectActivity;
import com.selnotro.atwork.modules.file.adapter.FileListAdapter;
import com.selnotro.atwork.modules.file.component.FileItemLinearLayoutView;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses a storage folder (the "SDCARD_PATH" argument): a folder opens in place, a file toggles
 * in the picker's selection within its limits.
 */
public class StorageFolderFragment extends BaseFileSelectFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "f";

    private List<FileInfo> selectedFiles;
    private List<FileInfo> files = new ArrayList<>();
    private FileListAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FileSelectActivity. The fragment keeps the activity's list itself,
        // not a copy, so changes made here are seen by the activity.
        selectedFiles = ((FileSelectActivity) context).selectedFiles;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_file_traversal, container, false);
    }

    @Override
    protected void initViews(View view) {
        ListView listView = view.findViewById(R.id.file_list_view);
        adapter = new FileListAdapter(mActivity, files, selectedFiles, isMultiSelectMode());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        showFolder(getArguments().getString("SDCARD_PATH"));
    }

    private void showFolder(String path) {
        // A new list is built rather than the old one cleared, because the adapter copies whatever
        // it is given. onItemClick reads positions from this same list.
        files = new ArrayList<>();
        for (FileBrowser.FileEntry entry : new FileBrowser(null, null, path).entries) {
            files.add(entry.toFileInfo(entry));
        }
        adapter.refreshData(files);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions match because refreshData keeps the order of the list it copies.
        FileInfo file = files.get(position);
        if (file.isDir) {
            showFolder(file.filePath);
            return;
        }
        // Deselecting is always allowed. Only a new pick is checked against the base class's
        // limits through cannotSelectFile.
        if (!file.isSelect && cannotSelectFile(file)) {
            return;
        }
        file.isSelect = !file.isSelect;
        ((FileItemLinearLayoutView) view).setChecked(file.isSelect);
        toggleFileSelection(file);
    }

    @Override
    protected void toggleFileSelection(FileInfo file) {
        // Same path (ignoring case) and same type count as the same file, matching the adapter's
        // own check. Returning right after the remove stops the loop from going on over the
        // changed list.
        for (FileInfo item : selectedFiles) {
            if (item.filePath.equalsIgnoreCase(file.filePath) && item.fileType == file.fileType) {
                selectedFiles.remove(item);
                ((FileSelectActivity) mActivity).onSelectedFilesChanged();
                return;
            }
        }
        selectedFiles.add(file);
        ((FileSelectActivity) mActivity).onSelectedFilesChanged();
    }

    @Override
    protected List<FileInfo> getSelectedFiles() {
        return selectedFiles;
    }
}
