// Stand-in for SQLCipher for Android, whose classes need native Android libraries that cannot run
// here. Every call is handed on to android.database.sqlite. THE PASSWORD IS NOT APPLIED: the
// database is opened UNENCRYPTED.
package net.zetetic.database.sqlcipher;

/** Empty marker standing in for SQLCipher's connection hook; hooks are never called here. */
public interface SQLiteDatabaseHook {
}
