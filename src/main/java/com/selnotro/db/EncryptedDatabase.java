/*
 * Forwards every query, write, transaction and version call to a held SQLCipher database, so
 * callers use one type in place of the library's. The static factories open or create the
 * encrypted file with a key and wrap the result. SQLCipher needs its native libraries, so loadLibs
 * must run before any open. compileStatement returns its statements wrapped in EncryptedStatement.
 */
package com.selnotro.db;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class EncryptedDatabase {

	/**
	 * Public and mutable, so outside code can reach or replace the underlying database; each
	 * wrapper method reads this field at call time.
	 */
	public SQLiteDatabase database;

	public EncryptedDatabase(SQLiteDatabase database) {
		this.database = database;
	}

	public void execSQL(String sql) {
		database.execSQL(sql);
	}
	
	public void execSQL(String sql, Object[] args) {
		database.execSQL(sql, args);
	}

	public Cursor query(
			String table, 
			String[] columns,
			String selection, 
			String[] selectionArgs, 
			String groupBy,
			String having, 
			String orderBy) {
		return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}
	
	public long insert(String tableName, String nullColumnHack, ContentValues values) {
		return database.insert(tableName, nullColumnHack, values);
	}
	
	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return database.update(table, values, whereClause, whereArgs);
	}
	
	public int delete(String table, String whereClause, String[] whereArgs) {
		return database.delete(table, whereClause, whereArgs);
	}
	
	public long replace(String table, String nullColumnHack, ContentValues initialValues) {
		return database.replace(table, nullColumnHack, initialValues);
	}
	
	public long insertWithOnConflict(String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
		return database.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
	}
	
	public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
		return database.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return database.rawQuery(sql, selectionArgs);
	}
	
	/**
	 * Follows the SQLite pattern: begin, do the work, call setTransactionSuccessful, then
	 * endTransaction in a finally block. Without the success mark, endTransaction rolls the work
	 * back.
	 */
	public void beginTransaction() {
		database.beginTransaction();
	}
	
	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}
	
	public void endTransaction() {
		database.endTransaction();
	}
	
	public void close() {
		database.close();
	}
	
	/**
	 * Reads the SQLite user_version value, which open helpers compare with their own version to
	 * decide between create and upgrade.
	 */
	public int getVersion() {
		return database.getVersion();
	}
	
	public void setVersion(int version) {
		database.setVersion(version);
	}
	
	public EncryptedStatement compileStatement(String sql) {
		return new EncryptedStatement(database.compileStatement(sql));
	}
	
	public static void loadLibs(Context context) {
		SQLiteDatabase.loadLibs(context);
	}
	
	public static EncryptedDatabase openOrCreate(Context context, String name, String key, SQLiteDatabase.CursorFactory cursorFactory) {
		// Creates any missing parent folders first, because opening a file in a folder that does
		// not exist fails; the mkdirs result is ignored since the folders may already exist.
		context.getDatabasePath(name).getParentFile().mkdirs();
		return new EncryptedDatabase(SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), key, cursorFactory));
	}
	
	/**
	 * Unlike the Context overload, this creates no parent folders, so the file's folder must
	 * already exist.
	 */
	public static EncryptedDatabase openOrCreate(File file, String key, SQLiteDatabase.CursorFactory cursorFactory) {
		return new EncryptedDatabase(SQLiteDatabase.openOrCreateDatabase(file, key, cursorFactory));
	}

	/**
	 * Uses the platform SQLite class rather than SQLCipher's; it removes the database file
	 * together with its journal and related side files, and the annotation marks it as needing API
	 * 16.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean deleteDatabase(File file){
		return android.database.sqlite.SQLiteDatabase.deleteDatabase(file);
	}
	
}
