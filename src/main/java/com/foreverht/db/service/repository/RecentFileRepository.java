/*
 * Lists the files recorded by FileDbService, newest first, as FileInfo objects. It reads
 * FileDbService's table through its public column names, so renaming those columns changes this
 * query too. Each row maps field by field with no grouping.
 */
package com.foreverht.db.service.repository;

import android.database.Cursor;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.foreverht.db.service.file.FileDbService;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The recent files: the file records that {@link FileDbService} keeps of the files sent or
 * received, newest first. A file recorded twice is listed twice.
 */
public class RecentFileRepository {

    private static final RecentFileRepository sInstance = new RecentFileRepository();

    public static RecentFileRepository getInstance() {
        return sInstance;
    }

    public List<FileInfo> queryRecentFiles() {
        List<FileInfo> files = new ArrayList<>();
        // Orders by the date column descending; rows with equal dates have no defined order among
        // themselves.
        try (Cursor cursor = AtworkDatabaseHelper.getInstance().getDatabase().rawQuery("SELECT "
                + FileDbService.FILE_PATH + ", " + FileDbService.TITLE + ", " + FileDbService.SIZE + ", "
                + FileDbService.FILE_TYPE + ", " + FileDbService.IS_DIR + ", " + FileDbService.DATE
                + " FROM " + FileDbService.TABLE + " ORDER BY " + FileDbService.DATE + " DESC", new String[0])) {
            while (cursor.moveToNext()) {
                FileInfo file = new FileInfo();
                file.filePath = cursor.getString(0);
                file.title = cursor.getString(1);
                file.size = cursor.getLong(2);
                // A NULL type becomes File_Unknown; any other stored value must be an exact
                // FileType constant name, or valueOf throws IllegalArgumentException.
                file.fileType = null == cursor.getString(3) ? FileInfo.FileType.File_Unknown : FileInfo.FileType.valueOf(cursor.getString(3));
                // The flag is stored as an integer: 1 means directory, anything else means not.
                file.isDir = 1 == cursor.getInt(4);
                file.date = cursor.getLong(5);
                files.add(file);
            }
        }
        return files;
    }
}
