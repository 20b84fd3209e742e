/*
 * Prepares and queries a dictionary stored as a SQLCipher database that ships in the app's assets.
 * The constructor picks a writable directory and size thresholds. createDatabase copies the assets
 * into dbDirectory + dbFileName when no readable copy exists or the version code changed.
 * openDatabase then opens that file read-only into the database field the lookup methods share.
 * Words are routed to per-initial tables by getTableName, and lookupWord first translates words
 * whose table starts with "bn" through findTranslation. The order constructor, createDatabase,
 * openDatabase must hold before lookups, because findTranslation and searchSuggestions return null
 * while database is null.
 */
package app.fendetro;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.StatFs;
import android.widget.Toast;

import com.zalrefen.hindidictionary.MainActivity;
import com.zalrefen.hindidictionary.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;
import net.zetetic.database.sqlcipher.SQLiteQueryBuilder;

/**
 * Extends SQLiteOpenHelper but builds no schema in onCreate or onUpgrade: the tables arrive only
 * through the asset copy. When isFreeVersion is off, the helper's getReadableDatabase is used just
 * to touch the file before copying. Several fields are static, so constructing a new instance
 * rewrites the directory, file name and chunk count that existing instances read.
 */
public class DictDatabaseHelper extends SQLiteOpenHelper {
    static String logTag = "TAG_Dict_DB";

    /**
     * Directory of the database file, concatenated straight with dbFileName, so it must end in a
     * path separator. The dataDir and filesDir values assigned below do. Static, so the latest
     * constructor or selection call decides it for every instance.
     */
    private static String dbDirectory = null;
    /**
     * File name from R.string.db_name. It is both the on-disk name and, with isFreeVersion, the
     * name of the single asset that is copied.
     */
    private static String dbFileName = null;
    String folderName = null;
    /**
     * Free-space threshold in megabytes, compared with getAvailableSpaceMb before the files-dir
     * folder is chosen.
     */
    float minFreeSpace = 0;
    /**
     * Size threshold in bytes. A file counts as present only when File.length() exceeds it, and a
     * missing file has length 0, so a missing file never passes, even with a threshold of 0.
     */
    float minDbSize = 0;
    /**
     * Chunk asset names are chunkPrefix, a zero pad and the index, giving three digits up to 999.
     * For example, chunk 7 is db.db.007, chunk 42 is db.db.042 and chunk 100 is db.db.100.
     */
    private static String chunkPrefix = "db.db.";
    private static String chunkPadding = "00";
    /**
     * Number of chunk assets, read from the integer resource chosen in the constructor. A value of
     * 0 makes the non-free copy write an empty file.
     */
    private static int chunkCount = 0;
    /**
     * Allows exactly one fallback in createDatabase. It is never reset, so after one retry any
     * later copy failure on this instance goes straight to the Toast.
     */
    public int retryCount = 0;

    private SQLiteDatabase database;
    /**
     * Cast to MainActivity wherever decodedA1 or decodedA2 is read, so with isFreeVersion the
     * context passed in must be a MainActivity.
     */
    private final Context appContext;

    public DictDatabaseHelper(Context context) {
        super(context, dbFileName, null, 1);
        this.appContext = context;
        // The SQLCipher native library has to be loaded before any SQLiteDatabase call in this
        // class.
        System.loadLibrary("sqlcipher");
        // Root of internal files storage, ending in a separator so folderName can be appended
        // directly.
        String storageRootPath = context.getFilesDir().toString() + File.separator;
        dbFileName = context.getResources().getString(R.string.db_name);
        // Picks the _en resources when the package name equals R.string.banglaenglish or differs
        // from R.string.english. Only a package matching english and not banglaenglish gets the
        // _bn_en values.
        if(ActivityHolder.activity.getPackageName().equalsIgnoreCase(ActivityHolder.activity.getString(R.string.banglaenglish))||!ActivityHolder.activity.getPackageName().equalsIgnoreCase(ActivityHolder.activity.getString(R.string.english))) {
            folderName = context.getResources().getString(R.string.folder_en);
            chunkCount = context.getResources().getInteger(R.integer.file_chunk_count_en);
            minFreeSpace = context.getResources().getInteger(R.integer.database_min_free_space_en);
            minDbSize = context.getResources().getInteger(R.integer.db_min_size_en);
        }
        else {
            folderName = context.getResources().getString(R.string.folder_bn_en);
            chunkCount = context.getResources().getInteger(R.integer.file_chunk_count_bn_en);
            minFreeSpace = context.getResources().getInteger(R.integer.database_min_free_space_bn_en);
            minDbSize = context.getResources().getInteger(R.integer.db_min_size_bn_en);
        }
        // Any exception during directory selection, for example StatFs rejecting an unusable path,
        // falls back to the app's databases directory.
        try {
            if (new File(storageRootPath).exists()) {
                File file = new File(storageRootPath + folderName + dbFileName);
                // An existing copy larger than minDbSize is reused in place, and no free-space
                // check is made.
                if (file.length() > minDbSize) {
                    dbDirectory = storageRootPath + folderName;
                    DebugLog.log(logTag, "db existed in storage " + file.length());
                } else {
                    DebugLog.log(logTag, "db NOT existed in storage");
                    // Only reached when no usable copy exists. The folder is used only if free
                    // space exceeds minFreeSpace: with a threshold of 60, 80 MB free qualifies,
                    // while 40 MB falls back to the databases directory.
                    float availableSpaceInMB = getAvailableSpaceMb(storageRootPath);
                    if (availableSpaceInMB > minFreeSpace) {
                        File newDir = new File(storageRootPath + folderName);
                        if (newDir.exists()) {
                            DebugLog.log(logTag, "ExampleDict folder existed");
                        } else {
                            // The folder has to exist before copyDatabaseFromAssets opens a
                            // FileOutputStream inside it.
                            newDir.mkdirs();
                            DebugLog.log(logTag, "ExampleDict folder NOT existed, now created");
                        }
                        dbDirectory = storageRootPath + folderName;
                        DebugLog.log(logTag, "Enough space available in StorageDirectory. Available space: " + availableSpaceInMB + " MB, DB Path: " + dbDirectory);
                    } else {
                        DebugLog.log(logTag, "NOT enough space in StorageDirectory");
                        // With too little space the database goes to the app's databases
                        // directory, including the trailing slash that the path concatenation
                        // needs.
                        dbDirectory = appContext.getApplicationInfo().dataDir + "/databases/";
                    }
                }
            } else
                selectDefaultDirectory("StorageDirectory not found");
        } catch (Exception e) {
            // If this fallback also throws, dbDirectory keeps its previous static value, which is
            // null on the first construction.
            try {
                selectDefaultDirectory("DataBaseHelper constructor - error occurred in the process of storage selection.... " +
                        "selecting DEFAULT DATABASES directory for this app");
            } catch (Exception e1) {
                DebugLog.log(logTag, "NO options succeeded in selecting storage");
            }
        }
    }

    /**
     * True only when the file is larger than minDbSize and actually opens read-only, with
     * MainActivity.decodedA1 passed when isFreeVersion is set. An SQLiteException counts as
     * absent, and an opened handle is closed before returning.
     */
    private boolean databaseExists() {
        SQLiteDatabase db = null;
        try {
            String myPath = dbDirectory + dbFileName;
            // The size gate skips the open attempt for missing or truncated files. A file at or
            // below minDbSize reports false without being opened.
            if (new File(myPath).length() > minDbSize) {
                if (MainActivity.isFreeVersion) {
                    db = SQLiteDatabase.openDatabase(myPath, ((MainActivity) appContext).decodedA1, null, SQLiteDatabase.OPEN_READONLY, null);
                } else {
                    db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
                }
            }
        } catch (SQLiteException e) {
        }
        if (db != null) db.close();
        return db != null;
    }

    // Copies the database out of the assets, either as one file or as numbered chunks.
    private void copyDatabaseFromAssets() throws IOException {
            // FileOutputStream truncates any existing file, so each copy replaces the whole
            // database rather than appending to it.
            String outFileName = dbDirectory + dbFileName;
            OutputStream outputStream = new FileOutputStream(outFileName);
            byte[] mBuffer = new byte[1024];
            int mLength;
            AssetManager assetManager = appContext.getAssets();
            int progress;
            // With isFreeVersion the single asset named dbFileName is copied whole and progress is
            // set to 50. Otherwise chunks 1..chunkCount are concatenated in order into the one
            // output file.
            if (MainActivity.isFreeVersion) {
                // MainActivity.progressDialog must be set before a copy, since both branches call
                // setProgress on it.
                MainActivity.progressDialog.setProgress(50);
                InputStream aesStream = assetManager.open(dbFileName);
                // read returns -1 at end of stream, which ends the loop. The same loop shape is
                // used for the chunk assets below.
                while ((mLength = aesStream.read(mBuffer)) > 0) {
                    outputStream.write(mBuffer, 0, mLength);
                }
                aesStream.close();
            } else {
                // Progress uses integer division after the multiply. With chunkCount 8, chunk 1
                // reports 12, chunk 4 reports 50 and chunk 8 reports 100.
                for (int i = 1; i <= chunkCount; i++) {
                    progress = (i * 100) / chunkCount;
                    MainActivity.progressDialog.setProgress(progress);
                    // Padding is chosen from the digit count of i. For four or more digits none of
                    // the three tests match and the previous value "" remains, so chunk 1000 is
                    // named db.db.1000.
                    if (String.valueOf(i).length() == 1)
                        chunkPadding = "00";
                    if (String.valueOf(i).length() == 2)
                        chunkPadding = "0";
                    if (String.valueOf(i).length() == 3)
                        chunkPadding = "";
                    // A missing chunk makes assetManager.open throw IOException, which leaves the
                    // copy early and reaches the caller's catch.
                    InputStream myInput = assetManager.open(chunkPrefix + chunkPadding + String.valueOf(i));
                    while ((mLength = myInput.read(mBuffer)) > 0) {
                        outputStream.write(mBuffer, 0, mLength);
                    }
                    myInput.close();
                }
            }
            outputStream.flush();
            outputStream.close();
    }

    /**
     * Line breaks are dropped, because readLine strips them and nothing is appended between lines.
     * A two-line text comes back as the two lines joined with nothing between them.
     */
    private String decompressGzip(byte[] compressedBytes) throws IOException {
        ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedBytes);
        GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
        // Decodes the decompressed bytes as UTF-8 regardless of the device's default charset.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gzipInputStream, StandardCharsets.UTF_8));
        StringBuilder decompressedString = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
            decompressedString.append(line);
        }
        bufferedReader.close();
        gzipInputStream.close();
        inputStream.close();
        return decompressedString.toString();
    }

    private byte[] decryptAes(byte[] encryptedData, String key) {
        try {
            // key.getBytes() uses the platform default charset. The resulting length must be a
            // valid AES key size of 16, 24 or 32 bytes; otherwise init throws and this method
            // returns null.
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            // A bare "AES" transformation leaves mode and padding to the security provider's
            // default, so the stored ciphertext must match that default.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(encryptedData);
        } catch (Exception e) {
            DebugLog.log(logTag, "decryptAES : " + e);
        }
        return null;
    }

    public static float getAvailableSpaceMb(String targetStorageDirectory) {
        StatFs stat = new StatFs(targetStorageDirectory);
        // The cast on the second operand makes this a long multiplication, so large volumes don't
        // overflow int. For example, 4096-byte blocks times 262144 free blocks is 1073741824
        // bytes, which divided by 1048576 gives 1024 MB.
        long availableBlocks = stat.getBlockSize() * (long) stat.getAvailableBlocks();
        return ((float) availableBlocks / 1048576F);
    }

    /**
     * Skips copying only when a readable database exists and MainActivity.currentVersionCode equals
     * MainActivity.savedVersionCode. Otherwise the assets are copied over the current file.
     */
    public void createDatabase() {
        boolean dbExist = databaseExists();
        // A version-code change forces a fresh copy even when the current file opens fine, so
        // updated assets replace the old database.
        if (dbExist && MainActivity.currentVersionCode == MainActivity.savedVersionCode) {
            DebugLog.log(logTag, "do nothing - database already exist");
        } else {
            try {
                SQLiteDatabase db = null;
                // Before copying, the file is opened or created through SQLCipher, with decodedA1
                // when isFreeVersion is set, and then released. Any failure here is only logged,
                // and the copy still runs.
                if (MainActivity.isFreeVersion) {
                    String myPath = dbDirectory + dbFileName;
                    db = SQLiteDatabase.openOrCreateDatabase(myPath, ((MainActivity) appContext).decodedA1, null, null);
                    if (db != null) db.close();
                } else this.getReadableDatabase();
            } catch (Exception e) {
                DebugLog.log(logTag, "Exception - " + e);
            }

            try {
                // The copy runs even when the pre-open failed. Its IOException, not the pre-open,
                // decides whether the fallback is taken.
                this.copyDatabaseFromAssets();
            } catch (Exception e) {
                // On the first failure, dbDirectory switches to the filesDir root and the method
                // recurses once. The recursive call re-checks databaseExists at the new path
                // before copying again.
                if (retryCount == 0) {
                    retryCount++;
                    selectFilesDirStorage();
                    this.createDatabase();
                } else {
                    DebugLog.log(logTag, "createDataBase - NO options succeeded in selecting storage");
                    // After the one retry the failure is only reported to the user, and
                    // dbDirectory stays at the filesDir root.
                    Toast.makeText(appContext, "Something went wrong. Please contact us.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Left empty because the tables come from the asset copy, not from SQL run at creation.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Left empty. With version 1 passed to the superclass, refreshed content comes from the
     * version-code check in createDatabase, which recopies the assets.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        // Closes the handle opened by openDatabase, which the superclass does not track, and then
        // whatever the helper itself opened.
        if (database != null) database.close();
        super.close();
    }

    /**
     * Returns column 2 (trans, or en_word aliased as trans) of the first row whose word matches
     * exactly, or null when none matches or the database is not open. table is spliced into the
     * SQL text, not bound as a parameter.
     */
    public String findTranslation(String word, String table) {
        Cursor iCursor = null;
        // An empty word skips the query and returns null; a null word throws NullPointerException
        // here.
        if (word.length() > 0) {
            String query;
            if (MainActivity.isFreeVersion) {
                query = " SELECT rowid as _id, word, trans  FROM " + table;
                query = query +
                        " WHERE word = ? ";
            } else {
                // Without isFreeVersion the columns are bn_word and en_word. The aliases keep the
                // translation at index 2, so the shared getString(2) below reads the right column.
                query = " SELECT rowid as _id, bn_word as word, en_word as trans  FROM " + table;
                query = query +
                        " WHERE bn_word = ? ";
            }
            // With LIMIT 1, duplicate words yield whichever matching row SQLite returns first.
            query = query + " LIMIT " + 1;
            if (database != null) iCursor = database.rawQuery(query, new String[]{word});
        }
        if (iCursor == null) return null;
        String translation = iCursor.moveToFirst() ? iCursor.getString(2) : null;
        iCursor.close();
        return translation;
    }

    /**
     * A word whose table name starts with "bn" is first translated, and the translation is then
     * looked up in its own table. Both MainActivity fields are reset to "" first; pendingQuery gets
     * the original word and pendingWord the translation. Returns null when no row is found, also
     * when the query fails again after the recopy.
     */
    public String lookupWord(String word) {

        // Both fields are cleared before any early return, so callers see empty strings rather
        // than stale values when nothing is found.
        MainActivity.pendingWord = "";
        MainActivity.pendingQuery = "";
        // getTableName throws on an empty word, since it takes the first character.
        String table = getTableName(word);

        Cursor iCursor = null;

        // Every table name getTableName returns has at least five characters, so substring(0, 2)
        // is always valid. For example, a Devanagari word starting with क maps to bndict5 and is
        // translated through findTranslation; a translation such as "lotus" is then read from
        // dictl.
        if (table.substring(0, 2).equalsIgnoreCase("bn")) {
            MainActivity.pendingQuery = word;
            word = findTranslation(word, table);
            if (word == null) return null;
            MainActivity.pendingWord = word;
            // The table is recomputed from the translation. If the translation is itself
            // non-ASCII, the table starts with "bn" again, but no second translation is done and
            // the word column is queried directly.
            table = getTableName(word);
        }

        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        // trans is placed at index 2 so the getBlob(2) or getString(2) read below finds it.
        String[] sqlSelect = {"rowid _id", "word", "trans"};
        sqLiteQueryBuilder.setTables(table);
        try {
            iCursor = sqLiteQueryBuilder.query(database, sqlSelect, "word=?", new String[]{word}, null, null, null, "1");
        } catch (Exception e) {
            DebugLog.log(logTag, "qb.query - Exception - " + e);
            try {
                DebugLog.log(logTag, "copying db again...");
                this.copyDatabaseFromAssets();
                iCursor = sqLiteQueryBuilder.query(database, sqlSelect, "word=?", new String[]{word}, null, null, null, "1");
            } catch (Exception e1) {
                DebugLog.log(logTag, "qb.query - copyDataBase() - Exception - " + e1);
            }
        }
        if (iCursor == null) return null;
        String result = null;
        if (iCursor.moveToFirst()) {
            if (MainActivity.isFreeVersion) {
                // With isFreeVersion the trans column is an encrypted blob. decodeEncryptedJson
                // returns null if it cannot be decrypted or unpacked.
                result = decodeEncryptedJson(iCursor.getBlob(2));
            } else result = iCursor.getString(2);
        }
        iCursor.close();
        return result;
    }

    public Cursor searchSuggestions(String query) {
        String selectQuery = null;
        // Null or empty input returns null without touching the database.
        if (query != null && query.length() > 0) {
            // Lower-casing with Locale.ENGLISH keeps the ASCII mapping fixed on any device locale,
            // so "I" becomes "i" even under a Turkish locale. The table name is then derived from
            // the lowered text.
            query = query.toLowerCase(Locale.ENGLISH);
            String table = getTableName(query);
            if (MainActivity.isFreeVersion){
                // With isFreeVersion both scripts use the same column names, so these two branches
                // build identical SQL.
                if (table.substring(0,2).equalsIgnoreCase("bn")) {
                    selectQuery = " SELECT rowid as _id, word, trans  FROM " + table;
                    selectQuery = selectQuery +
                            " WHERE word LIKE ? ";
                    selectQuery = selectQuery +
                            " ORDER BY length(word) LIMIT 5";
                } else {
                    selectQuery = " SELECT rowid as _id, word, trans  FROM " + table;
                    selectQuery = selectQuery +
                            " WHERE word LIKE ? ";
                    selectQuery = selectQuery +
                            " ORDER BY length(word) LIMIT 5";
                }
            }
            else {
                // Without isFreeVersion, the "bn" tables store the word in bn_word. Aliasing it as
                // word and en_word as trans gives the returned cursor the same column names as the
                // other tables.
                if (table.substring(0,2).equalsIgnoreCase("bn")) {
                    selectQuery = " SELECT rowid as _id, bn_word as word, en_word as trans  FROM " + table;
                    selectQuery = selectQuery +
                            " WHERE bn_word LIKE ? ";
                    selectQuery = selectQuery +
                            " ORDER BY length(bn_word) LIMIT 5";
                } else {
                    selectQuery = " SELECT rowid as _id, word, trans  FROM " + table;
                    selectQuery = selectQuery +
                            " WHERE word LIKE ? ";
                    selectQuery = selectQuery +
                            " ORDER BY length(word) LIMIT 5";
                }
            }

            if (database != null) {
                try {
                    // Prefix match: input "ab" becomes "ab%", the shortest matching words come
                    // first, and at most 5 are returned. Any % or _ typed by the user acts as a
                    // LIKE wildcard. The caller owns the returned cursor and must close it.
                    return database.rawQuery(selectQuery, new String[]{query + "%"});
                } catch (SQLiteException e) {
                    DebugLog.log(logTag, "Exception occurred: " + e.getMessage());
                    try {
                        // On a query failure the assets are recopied so that a later call can
                        // succeed, but this call still returns null.
                        copyDatabaseFromAssets();
                    } catch (Exception e1) {
                        DebugLog.log(logTag, "Exception occurred: " + e1.getMessage());
                    }
                    return null;
                }
            }
        }
        // Reached for empty input, or when openDatabase has not yet set database.
        return null;
    }

    /**
     * The blob is AES ciphertext of gzip-compressed UTF-8 text, decrypted with
     * MainActivity.decodedA2. Any failure, including a null from decryptAes, is logged and yields
     * null.
     */
    public String decodeEncryptedJson(byte[] encryptedJson) {
        String jsonData = null;
        try {
            String key = ((MainActivity) appContext).decodedA2;
            byte[] compressedBytes = decryptAes(encryptedJson, key);
            jsonData = decompressGzip(compressedBytes);
        } catch (Exception e) {
            DebugLog.log(logTag, "getOriginalJson : " + e);
        }
        return jsonData;
    }

    // Picks the table that holds words starting with the first letter of nextWord.
    public String getTableName(String nextWord) {
        // Only the first UTF-16 char decides the table. An empty string throws
        // StringIndexOutOfBoundsException.
        String str = nextWord.substring(0, 1);
        if (!isNonAscii(str)) {
            // ASCII letters keep their original case in the name, so "Apple" gives dictA. SQLite
            // table names are case-insensitive, so that resolves to the same table as dicta.
            if (str.equalsIgnoreCase("a")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("b")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("c")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("d")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("e")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("f")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("g")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("h")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("i")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("j")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("k")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("l")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("m")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("n")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("o")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("p")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("q")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("r")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("s")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("t")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("u")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("v")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("w")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("x")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("y")) {
                return "dict" + str;
            }
            if (str.equalsIgnoreCase("z")) {
                return "dict" + str;
            }
            // Digits, punctuation and other ASCII characters, as in "3d", go to dictother.
            return "dictother";
        } else { //Non ascii char

            // Bengali initial letters
            if (ActivityHolder.activity.getPackageName().equalsIgnoreCase(ActivityHolder.activity.getString(R.string.banglaenglish))) {
                if (str.equalsIgnoreCase("অ")) {
                    return "bndict" + "o";
                }
                if (str.equalsIgnoreCase("আ")) {
                    return "bndict" + "o";
                }
                if (str.equalsIgnoreCase("ই")) {
                    return "bndict" + "o";
                }
                if (str.equalsIgnoreCase("ঈ")) {
                    return "bndict" + "ii";
                }
                if (str.equalsIgnoreCase("উ")) {
                    return "bndict" + "ii";
                }
                if (str.equalsIgnoreCase("ঊ")) {
                    return "bndict" + "ii";
                }
                if (str.equalsIgnoreCase("ঋ")) {
                    return "bndict" + "rri";
                }
                if (str.equalsIgnoreCase("এ")) {
                    return "bndict" + "rri";
                }
                if (str.equalsIgnoreCase("ঐ")) {
                    return "bndict" + "rri";
                }
                if (str.equalsIgnoreCase("ও")) {
                    return "bndict" + "oo";
                }
                if (str.equalsIgnoreCase("ঔ")) {
                    return "bndict" + "oo";
                }
                if (str.equalsIgnoreCase("ক")) {
                    return "bndict" + "k";
                }
                if (str.equalsIgnoreCase("খ")) {
                    return "bndict" + "k";
                }
                if (str.equalsIgnoreCase("গ")) {
                    return "bndict" + "k";
                }
                if (str.equalsIgnoreCase("ঘ")) {
                    return "bndict" + "gh";
                }
                if (str.equalsIgnoreCase("ঙ")) {
                    return "bndict" + "gh";
                }
                if (str.equalsIgnoreCase("চ")) {
                    return "bndict" + "gh";
                }
                if (str.equalsIgnoreCase("ছ")) {
                    return "bndict" + "ch";
                }
                if (str.equalsIgnoreCase("জ")) {
                    return "bndict" + "ch";
                }
                if (str.equalsIgnoreCase("ঝ")) {
                    return "bndict" + "ch";
                }
                if (str.equalsIgnoreCase("ঞ")) {
                    return "bndict" + "ng";
                }
                if (str.equalsIgnoreCase("ট")) {
                    return "bndict" + "ng";
                }
                if (str.equalsIgnoreCase("ঠ")) {
                    return "bndict" + "ng";
                }
                if (str.equalsIgnoreCase("ড")) {
                    return "bndict" + "d";
                }
                if (str.equalsIgnoreCase("ঢ")) {
                    return "bndict" + "d";
                }
                if (str.equalsIgnoreCase("ণ")) {
                    return "bndict" + "d";
                }
                if (str.equalsIgnoreCase("ত")) {
                    return "bndict" + "t";
                }
                if (str.equalsIgnoreCase("থ")) {
                    return "bndict" + "t";
                }
                if (str.equalsIgnoreCase("দ")) {
                    return "bndict" + "t";
                }
                if (str.equalsIgnoreCase("ধ")) {
                    return "bndict" + "dh";
                }
                if (str.equalsIgnoreCase("ন")) {
                    return "bndict" + "dh";
                }
                if (str.equalsIgnoreCase("প")) {
                    return "bndict" + "dh";
                }
                if (str.equalsIgnoreCase("ফ")) {
                    return "bndict" + "f";
                }
                if (str.equalsIgnoreCase("ব")) {
                    return "bndict" + "f";
                }
                if (str.equalsIgnoreCase("ভ")) {
                    return "bndict" + "f";
                }
                if (str.equalsIgnoreCase("ম")) {
                    return "bndict" + "m";
                }
                if (str.equalsIgnoreCase("য")) {
                    return "bndict" + "m";
                }
                if (str.equalsIgnoreCase("র")) {
                    return "bndict" + "m";
                }
                if (str.equalsIgnoreCase("ল")) {
                    return "bndict" + "l";
                }
                if (str.equalsIgnoreCase("শ")) {
                    return "bndict" + "l";
                }
                if (str.equalsIgnoreCase("ষ")) {
                    return "bndict" + "l";
                }
                if (str.equalsIgnoreCase("স")) {
                    return "bndict" + "s";
                }
                if (str.equalsIgnoreCase("হ")) {
                    return "bndict" + "s";
                }
                if (str.equalsIgnoreCase("\u09dc")) {
                    return "bndict" + "s";
                }
                if (str.equalsIgnoreCase("\u09dd")) {
                    return "bndict" + "rh";
                }
                if (str.equalsIgnoreCase("\u09df")) {
                    return "bndict" + "rh";
                }
                if (str.equalsIgnoreCase("ৎ")) {
                    return "bndict" + "rh";
                }
                if (str.equalsIgnoreCase("ং")) {
                    return "bndict" + "onus";
                }
                if (str.equalsIgnoreCase("ঃ")) {
                    return "bndict" + "onus";
                }
                if (str.equalsIgnoreCase("ঁ")) {
                    return "bndict" + "onus";
                } else {
                    return "bndict" + "other";
                }
            }

            // Devanagari initial letters
            else if (ActivityHolder.activity.getPackageName().equalsIgnoreCase(ActivityHolder.activity.getString(R.string.english))) {
                if (str.equalsIgnoreCase("अ")) {
                    return "bndict" + "1";
                }
                if (str.equalsIgnoreCase("आ")) {
                    return "bndict" + "1";
                }
                if (str.equalsIgnoreCase("इ")) {
                    return "bndict" + "1";
                }
                if (str.equalsIgnoreCase("ई")) {
                    return "bndict" + "2";
                }
                if (str.equalsIgnoreCase("उ")) {
                    return "bndict" + "2";
                }
                if (str.equalsIgnoreCase("ऊ")) {
                    return "bndict" + "2";
                }
                if (str.equalsIgnoreCase("ऋ")) {
                    return "bndict" + "3";
                }
                if (str.equalsIgnoreCase("ए")) {
                    return "bndict" + "3";
                }
                if (str.equalsIgnoreCase("ऐ")) {
                    return "bndict" + "3";
                }
                if (str.equalsIgnoreCase("ओ")) {
                    return "bndict" + "4";
                }
                if (str.equalsIgnoreCase("औ")) {
                    return "bndict" + "4";
                }
                if (str.equalsIgnoreCase("\u0905\u0902")) {
                    return "bndict" + "4";
                }
                if (str.equalsIgnoreCase("\u0905\u0901")) {
                    return "bndict" + "4";
                }
                if (str.equalsIgnoreCase("क")) {
                    return "bndict" + "5";
                }
                if (str.equalsIgnoreCase("ख")) {
                    return "bndict" + "5";
                }
                if (str.equalsIgnoreCase("ग")) {
                    return "bndict" + "5";
                }
                if (str.equalsIgnoreCase("घ")) {
                    return "bndict" + "6";
                }
                if (str.equalsIgnoreCase("ङ")) {
                    return "bndict" + "6";
                }
                if (str.equalsIgnoreCase("च")) {
                    return "bndict" + "6";
                }
                if (str.equalsIgnoreCase("छ")) {
                    return "bndict" + "7";
                }
                if (str.equalsIgnoreCase("ज")) {
                    return "bndict" + "7";
                }
                if (str.equalsIgnoreCase("झ")) {
                    return "bndict" + "7";
                }
                if (str.equalsIgnoreCase("ञ")) {
                    return "bndict" + "8";
                }
                if (str.equalsIgnoreCase("ट")) {
                    return "bndict" + "8";
                }
                if (str.equalsIgnoreCase("ठ")) {
                    return "bndict" + "8";
                }
                if (str.equalsIgnoreCase("ड")) {
                    return "bndict" + "9";
                }
                if (str.equalsIgnoreCase("ढ")) {
                    return "bndict" + "9";
                }
                if (str.equalsIgnoreCase("ण")) {
                    return "bndict" + "9";
                }
                if (str.equalsIgnoreCase("त")) {
                    return "bndict" + "10";
                }
                if (str.equalsIgnoreCase("थ")) {
                    return "bndict" + "10";
                }
                if (str.equalsIgnoreCase("द")) {
                    return "bndict" + "10";
                }
                if (str.equalsIgnoreCase("ध")) {
                    return "bndict" + "11";
                }
                if (str.equalsIgnoreCase("न")) {
                    return "bndict" + "11";
                }
                if (str.equalsIgnoreCase("प")) {
                    return "bndict" + "11";
                }
                if (str.equalsIgnoreCase("फ")) {
                    return "bndict" + "12";
                }
                if (str.equalsIgnoreCase("ब")) {
                    return "bndict" + "12";
                }
                if (str.equalsIgnoreCase("भ")) {
                    return "bndict" + "12";
                }
                if (str.equalsIgnoreCase("म")) {
                    return "bndict" + "13";
                }
                if (str.equalsIgnoreCase("य")) {
                    return "bndict" + "13";
                }
                if (str.equalsIgnoreCase("र")) {
                    return "bndict" + "13";
                }
                if (str.equalsIgnoreCase("ल")) {
                    return "bndict" + "14";
                }
                if (str.equalsIgnoreCase("व")) {
                    return "bndict" + "14";
                }
                if (str.equalsIgnoreCase("श")) {
                    return "bndict" + "14";
                }
                if (str.equalsIgnoreCase("ष")) {
                    return "bndict" + "15";
                }
                if (str.equalsIgnoreCase("स")) {
                    return "bndict" + "15";
                }
                if (str.equalsIgnoreCase("ह")) {
                    return "bndict" + "15";
                }

                // Any other initial under this package, Bengali letters included, maps to
                // bndictother.
                return "bndict" + "other";
            }
        }
        // Reached for non-ASCII input when the package matches neither resource string, so such
        // words also go to bndictother.
        return "bndict" + "other";

    }

    /**
     * Throws unless given exactly one char. The test looks at a single UTF-16 unit, so the high
     * surrogate of a supplementary character also counts as non-ASCII.
     */
    public boolean isNonAscii(String s) {
        if (s.length() != 1) throw new IllegalArgumentException("Input should be a single character.");
        char c = s.charAt(0); // Get the first character
        return c > 0x7F; // Check if the character is outside the ASCII range
    }

    /**
     * database stays null until this runs. The file is opened read-only, with
     * MainActivity.decodedA1 passed when isFreeVersion is set.
     */
    public void openDatabase() {
        // Must follow createDatabase, since it opens the file at dbDirectory + dbFileName as the
        // last directory selection left it.
        String path = dbDirectory + dbFileName;
        if (MainActivity.isFreeVersion) {
            database = SQLiteDatabase.openDatabase(path, ((MainActivity) appContext).decodedA1, null, SQLiteDatabase.OPEN_READONLY, null);
        } else {
            database = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        }
    }

    public void selectDefaultDirectory(String message) {
        DebugLog.log(logTag, message);
        // Points at the app's databases directory. The trailing slash lets dbFileName be appended
        // directly.
        dbDirectory = appContext.getApplicationInfo().dataDir + "/databases/";
    }

    public void selectFilesDirStorage() {
        DebugLog.log(logTag, "selectDefaultStorageWithoutWritePermission - error occurred in process of storage selection.... " +
                "selecting DEFAULT DATABASES directory (without write permission) for this app");
        // Uses the root of filesDir, not the folderName subfolder, so no extra folder has to be
        // created for the copy.
        dbDirectory = appContext.getFilesDir().toString() + File.separator;
    }
}
