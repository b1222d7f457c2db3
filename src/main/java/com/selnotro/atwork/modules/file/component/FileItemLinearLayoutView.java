/*
 * Builds one picker row from item_file_select and fills it from a FileInfo. Rows are reused, so
 * setFileInfo rewrites every field each time, and setChecked lets a tap update the box without
 * rebinding the whole row.
 */
package com.selnotro.atwork.modules.file.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnotro.atwork.R;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.atwork.utils.FileSizeUtil;

/**
 * One file row of the pickers: its name, its size and, when several files may be picked, a check
 * box.
 */
public class FileItemLinearLayoutView extends LinearLayout {

    private final TextView titleView;
    private final TextView sizeView;
    private final CheckBox checkBox;

    public FileItemLinearLayoutView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_file_select, this);
        titleView = findViewById(R.id.file_title);
        sizeView = findViewById(R.id.file_size);
        checkBox = findViewById(R.id.file_select);
    }

    public void setFileInfo(FileInfo file, boolean checkable) {
        titleView.setText(file.title);
        // Folders show no size. A file's byte count is formatted by FileSizeUtil.
        sizeView.setText(file.isDir ? "" : FileSizeUtil.formatFileSize(file.size));
        // The box shows only for files, and only when several may be picked. It is still set from
        // isSelect on the next line, so a reused row never keeps an old tick.
        checkBox.setVisibility(checkable && !file.isDir ? View.VISIBLE : View.GONE);
        checkBox.setChecked(file.isSelect);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
