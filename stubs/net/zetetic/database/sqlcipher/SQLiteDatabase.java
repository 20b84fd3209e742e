// Stand-in for SQLCipher for Android, whose classes need native Android libraries that cannot run
// here. Every call is handed on to android.database.sqlite. THE PASSWORD IS NOT APPLIED: the
// database is opened UNENCRYPTED.
package net.zetetic.database.sqlcipher;

import android.database.Cursor;

public class SQLiteDatabase {
    public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** The password is ignored: the file is opened unencrypted. factory and hook are ignored. */
    public static SQLiteDatabase openDatabase(String path, String password, Object factory, int flags,
                                              SQLiteDatabaseHook hook) {
        return openDatabase(path, factory, flags);
    }

    public static SQLiteDatabase openDatabase(String path, Object factory, int flags) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
    }

    /** The password is ignored: the file is opened/created unencrypted. */
    public static SQLiteDatabase openOrCreateDatabase(String path, String password, Object factory,
                                                      SQLiteDatabaseHook hook) {
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
    }

    public Cursor rawQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public void close() {
        db.close();
    }

    /** The wrapped platform database. */
    public android.database.sqlite.SQLiteDatabase getAndroidDatabase() {
        return db;
    }
}
