/*
 * Owns the app's single encrypted SQLite database, built once from the application context and
 * opened writable with DB_KEY on each getDatabase call. onCreateTables creates the behaviour log
 * and repository tables, and clearUserData empties every user table except the behaviour log.
 */
package com.foreverht.db.service;

import android.content.Context;
import android.database.Cursor;

import com.foreverht.db.service.behaviorlog.BehaviorLogDao;
import com.foreverht.db.service.daoService.AppDaoService;
import com.foreverht.db.service.file.FileDbService;
import com.foreverht.db.service.repository.DiscussionDbService;
import com.foreverht.db.service.repository.WatermarkDbService;
import com.foreverht.db.service.repository.BingRepository;
import com.foreverht.db.service.repository.EmployeeRepository;
import com.foreverht.db.service.repository.MessageRepository;
import com.foreverht.db.service.repository.OrganizationRepository;
import com.foreverht.db.service.repository.RelationshipRepository;
import com.foreverht.db.service.repository.SessionDbService;
import com.foreverht.db.service.repository.UserRepository;
import com.foreverht.db.service.repository.VoipInfoRepository;
import com.foreverht.db.service.repository.WalletRecordRepository;
import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.db.EncryptedDatabase;
import com.selnotro.db.EncryptedDatabaseHelper;

/**
 * The app's one database, "atwork.db". The repositories in com.foreverht.db.service.* reach it
 * through {@link #getDatabase()}.
 */
public class AtworkDatabaseHelper extends EncryptedDatabaseHelper {

    /**
     * Passed to openWritable by getDatabase each time the database is opened.
     */
    public static final String DB_KEY = "atwork_db_key";

    private static final String DB_NAME = "atwork.db";
    private static final int DB_VERSION = 1;

    private static AtworkDatabaseHelper sInstance;

    private AtworkDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        EncryptedDatabase.loadLibs(context);
    }

    /**
     * Synchronized so that concurrent first calls build only one helper. It reads
     * BaseApplication.appContext, which must be set before the first call.
     */
    public static synchronized AtworkDatabaseHelper getInstance() {
        if (null == sInstance) {
            sInstance = new AtworkDatabaseHelper(BaseApplication.appContext);
        }
        return sInstance;
    }

    /**
     * Each call goes through openWritable. The repositories call this for every operation rather
     * than keeping the database.
     */
    public EncryptedDatabase getDatabase() {
        return openWritable(DB_KEY);
    }

    /**
     * Drops the stored data of the user who signs out: the rows of every table but the behaviour
     * log's, which wait for their upload.
     */
    public void clearUserData() {
        EncryptedDatabase db = getDatabase();
        // Lists the table names from sqlite_master, leaving out the behaviour log table (bound as
        // the parameter), android_metadata and SQLite's own sqlite-prefixed tables.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN (?, 'android_metadata') AND name NOT LIKE 'sqlite%'",
                new String[]{BehaviorLogDao.TABLE})) {
            while (cursor.moveToNext()) {
                // Deletes the rows but keeps each table, so the schema stays ready for the next
                // user.
                db.delete(cursor.getString(0), null, null);
            }
        }
    }

    /**
     * Only the behaviour log statement has IF NOT EXISTS, so BehaviorLogDao.prepare can run it
     * again. FileDbService, AppDaoService, BingRepository, DiscussionDbService and
     * EmployeeRepository use a plain CREATE TABLE.
     */
    @Override
    public void onCreateTables(EncryptedDatabase db) {
        // The repositories' tables are created here.
        db.execSQL(BehaviorLogDao.SQL_CREATE_TABLE);
        FileDbService.createTable(db);
        VoipInfoRepository.createTable(db);
        WatermarkDbService.createTable(db);
        SessionDbService.createTable(db);
        RelationshipRepository.createTable(db);
        UserRepository.createTable(db);
        EmployeeRepository.createTable(db);
        AppDaoService.createTable(db);
        OrganizationRepository.createTable(db);
        MessageRepository.createTable(db);
        BingRepository.createTable(db);
        WalletRecordRepository.createTable(db);
        DiscussionDbService.createTable(db);
    }

    @Override
    public void onUpgradeTables(EncryptedDatabase db, int oldVersion, int newVersion) {
        // Schema changes between versions go here.
    }
}
