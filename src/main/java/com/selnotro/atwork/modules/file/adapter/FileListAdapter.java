package com.selnotro.atwork.modules.file.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.modules.file.component.FileItemLinearLayoutView;

import java.util.ArrayList;
import java.util.List;

/**
 * The file rows of the pickers. It keeps its own copy of the files, so a list that a loader is
 * still filling can't change under the list view, and marks each file selected when the shared
 * selection holds it (same path, ignoring case, and type).
 */
public class FileListAdapter extends BaseAdapter {

    /**
     * Each file's isSelect is overwritten from this list on every refresh, so the shared
     * selection, not the flag, decides what shows as checked.
     */
    private final Activity activity;
    private final List<FileInfo> selectedFiles;
    private final boolean multiSelect;
    private List<FileInfo> files = new ArrayList<>();

    public FileListAdapter(Activity activity, List<FileInfo> files, List<FileInfo> selectedFiles, boolean multiSelect) {
        this.activity = activity;
        this.selectedFiles = selectedFiles;
        this.multiSelect = multiSelect;
        refreshData(files);
    }

    /**
     * Copies the list and recomputes isSelect on every call. Null entries are kept as rows but
     * never marked.
     */
    public void refreshData(List<FileInfo> files) {
        this.files = new ArrayList<>(files);
        for (FileInfo file : this.files) {
            if (null != file) {
                file.isSelect = isSelected(file);
            }
        }
        notifyDataSetChanged();
    }

    private boolean isSelected(FileInfo file) {
        for (FileInfo selected : selectedFiles) {
            // Same path ignoring case and same type. StorageFolderFragment.toggleFileSelection
            // matches by the same rule, so change both together.
            if (null != selected && selected.filePath.equalsIgnoreCase(file.filePath) && selected.fileType == file.fileType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Only the position, so an id does not follow its file across refreshData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a row of this class is reused. Any other recycled view is dropped for a new row.
        FileItemLinearLayoutView row = convertView instanceof FileItemLinearLayoutView
                ? (FileItemLinearLayoutView) convertView : new FileItemLinearLayoutView(activity);
        row.setFileInfo(files.get(position), multiSelect);
        return row;
    }
}
