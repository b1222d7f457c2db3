/*
 * Holds a compiled SQLCipher statement and forwards binding, execution and closing to it.
 * clearBindings lets one statement be rebound and run again for each row.
 */
package com.selnotro.db;

import net.sqlcipher.database.SQLiteStatement;

/**
 * Wraps a compiled SQLCipher statement.
 *
 */
public class EncryptedStatement {
	
	public SQLiteStatement statement;
	
	public EncryptedStatement(SQLiteStatement statement) {
		this.statement = statement;
	}
	
	/**
	 * Parameter indexes start at 1, as in SQLite.
	 */
	public void bindString(int index, String value) {
		statement.bindString(index, value);
	}
	
	public void execute() {
		statement.execute();
	}
	
	public void clearBindings() {
		statement.clearBindings();
	}

	public void close() {
		statement.close();
	}
}
