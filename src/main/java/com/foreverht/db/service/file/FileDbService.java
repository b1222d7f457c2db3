package com.foreverht.db.service.file;

import android.content.ContentValues;

import com.foreverht.db.service.AtworkDatabaseHelper;
import com.selnotro.atwork.infrastructure.model.file.FileInfo;
import com.selnotro.db.EncryptedDatabase;

/**
 * The records of files sent or received, one row per save, in the app database.
 */
public class FileDbService {

    public static final String TABLE = "file_record";

    public static final String ID = "id";
    public static final String FILE_PATH = "file_path";
    public static final String TITLE = "title";
    public static final String SIZE = "size";
    public static final String FILE_TYPE = "file_type";
    public static final String IS_DIR = "is_dir";
    public static final String DATE = "date";

    private static final FileDbService sInstance = new FileDbService();

    private FileDbService() {
    }

    public static FileDbService getInstance() {
        return sInstance;
    }

    /**
     * Called from AtworkDatabaseHelper.onCreateTables.
     */
    public static void createTable(EncryptedDatabase db) {
        // SQLite assigns id (AUTOINCREMENT), so saving the same path twice gives two rows.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FILE_PATH + " TEXT NOT NULL, "
                + TITLE + " TEXT, "
                + SIZE + " INTEGER NOT NULL DEFAULT 0, "
                + FILE_TYPE + " TEXT, "
                + IS_DIR + " INTEGER NOT NULL DEFAULT 0, "
                + DATE + " INTEGER NOT NULL DEFAULT 0)");
    }

    /**
     * The file type is stored by its enum name; the date is the record's own, or now when it has none.
     *
     * @return false when the record has no path or the insert fails
     */
    public boolean saveFileInfo(FileInfo fileInfo) {
        // A record without a path is refused before the insert, since file_path is NOT NULL.
        if (null == fileInfo || null == fileInfo.filePath) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(FILE_PATH, fileInfo.filePath);
        values.put(TITLE, fileInfo.title);
        values.put(SIZE, fileInfo.size);
        // A null type is stored as NULL.
        values.put(FILE_TYPE, null == fileInfo.fileType ? null : fileInfo.fileType.name());
        values.put(IS_DIR, fileInfo.isDir ? 1 : 0);
        // 0 counts as no date: a record with date 0 is stored with System.currentTimeMillis() at
        // save time.
        values.put(DATE, 0 == fileInfo.date ? System.currentTimeMillis() : fileInfo.date);
        EncryptedDatabase db = AtworkDatabaseHelper.getInstance().getDatabase();
        // An insert result of -1 means failure.
        return -1 != db.insert(TABLE, null, values);
    }
}
