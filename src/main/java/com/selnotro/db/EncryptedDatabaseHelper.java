/*
 * Bridges SQLCipher's open helper to EncryptedDatabase. The openers pass the password to the
 * helper and wrap the database it returns. The create and upgrade callbacks wrap the raw database
 * before handing it to the subclass's onCreateTables and onUpgradeTables.
 */
package com.selnotro.db;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class EncryptedDatabaseHelper extends SQLiteOpenHelper {

	public EncryptedDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * The password goes with each call; the helper opens the database, creating or upgrading it as
	 * needed, before it is wrapped.
	 */
	public EncryptedDatabase openReadable(String password) {
		return new EncryptedDatabase(super.getReadableDatabase(password));
	}
	
	public EncryptedDatabase openWritable(String password) {
		return new EncryptedDatabase(super.getWritableDatabase(password));
	}
	
	public abstract void onCreateTables(EncryptedDatabase db);
	
	public abstract void onUpgradeTables(EncryptedDatabase db, int oldVersion, int newVersion);
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		EncryptedDatabase encryptedDb = new EncryptedDatabase(db);
		onCreateTables(encryptedDb);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		EncryptedDatabase encryptedDb = new EncryptedDatabase(db);
		onUpgradeTables(encryptedDb, oldVersion, newVersion);
	}

}
