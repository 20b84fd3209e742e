// Stand-in for SQLCipher for Android, whose classes need native Android libraries that cannot run
// here. Every call is handed on to android.database.sqlite. THE PASSWORD IS NOT APPLIED: the
// database is opened UNENCRYPTED.
package net.zetetic.database.sqlcipher;

import android.database.Cursor;

public class SQLiteQueryBuilder {
    private final android.database.sqlite.SQLiteQueryBuilder builder =
            new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String tables) {
        builder.setTables(tables);
    }

    /** Throws NullPointerException if db is null. */
    public Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder, String limit) {
        if (db == null) {
            throw new NullPointerException("db is null");
        }
        return builder.query(db.getAndroidDatabase(), projection, selection, selectionArgs,
                groupBy, having, sortOrder, limit);
    }
}
