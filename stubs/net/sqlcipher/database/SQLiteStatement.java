// Stand-in for SQLCipher for Android's net.sqlcipher.database.SQLiteStatement, replaced because
// SQLCipher's native library can't load on the JVM. It hands each call on to the platform
// android.database.sqlite.SQLiteStatement (Robolectric's native SQLite); it does not encrypt.
package net.sqlcipher.database;

public class SQLiteStatement {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        this.statement = statement;
    }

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
