package com.zalrefen.hindidictionary;

import app.fendetro.StringPair;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds two same-shaped tables, "bookmark" and "history". Every category argument is used as the
 * table name, so it must name one of them.
 */
public class BookmarkDatabase extends SQLiteOpenHelper{

	/**
	 * Each call opens and closes its own connection.
	 */
	void insertBookmark (StringPair keyvaluepair,String category){
		// get reference to writable DB
		SQLiteDatabase db = this.getWritableDatabase();

		// create ContentValues to add key "column"/value
		ContentValues values = new ContentValues();
		values.put(KEY_title, 		keyvaluepair.getFirst()); 
		values.put(KEY_description, keyvaluepair.getSecond()); 

		// insert
		db.insert(category, 	// table
				null, 			//nullColumnHack
				values); 		// key/value -> keys = column names/ values = column values

		// close
		db.close(); 
	}

	/**
	 * Matches on word only, under NOCASE collation. Deleting "Cat" also removes "cat", whatever
	 * the meaning.
	 */
	public void deleteBookmark(StringPair keyvaluepair,String category) {        
		SQLiteDatabase db = this.getWritableDatabase();        
		db.delete(category, 			//table name
				KEY_title+" = ?",  	// selections
				new String[] { keyvaluepair.getFirst() }); 	//selections args

		// close
		db.close();
	}

	/**
	 * The caller owns the returned cursor, and the database stays open for it.
	 */
	public Cursor queryBookmarks(String category) {
		String query = "SELECT id as _id, word, meaning FROM "+category;
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);
		return cursor;
	}

	public List getBookmarkList(String category){
		List <String> bookmarkArray = new ArrayList<String>();
		String bookmark = "";

		// Highest id first.
		String query = "SELECT  * FROM " + category + " ORDER BY id DESC";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(query, null);

		// Breaking each bookmark record into corresponding key and value string and putting it into a list:
		if (cursor.moveToFirst()) {
			do {
				// Columns 1 and 2 are word and meaning, in CREATE TABLE order. A word containing
				// "::" would be split wrongly by the adapters.
				String word 	= cursor.getString(1);
				String meaning 	= cursor.getString(2);
				bookmark		= word+"::"+meaning; // concatenate strings of key and value
				bookmarkArray.add(bookmark);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return bookmarkArray;
	}

	Boolean existsBookmark(String title,String category){
		String[] columns = {"id", KEY_title, KEY_description
		};
		SQLiteDatabase db = this.getReadableDatabase();
		// query the database table for the first matching word
		Cursor cursor = db.query(category, columns, KEY_title + "=?", new String[] {title}, null, null, null, "1");
		Boolean returnState;
		if (cursor.moveToFirst()) {
			returnState = true;
		}
		else{
			returnState = false;
		}
		cursor.close();
		return returnState;
		}

	// Fields -> Properties of the database:
	private static final int    DATABASE_VERSION = 2;
	private static final String DATABASE_NAME    = "bookmarkManager";
	private static final String KEY_ID           = "id";
	private static final String KEY_title        = "word";
	private static final String KEY_description  = "meaning";

	// Constructor:
	public BookmarkDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// COLLATE NOCASE makes word comparisons case-insensitive for ASCII letters, including
		// delete and existsBookmark lookups.
		String CREATE_BOOKMARK_TABLE_bookmark = "CREATE TABLE IF NOT EXISTS bookmark(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_title + " TEXT COLLATE NOCASE," + KEY_description + " TEXT" + ")";
		db.execSQL(CREATE_BOOKMARK_TABLE_bookmark);
		String CREATE_HISTORY_TABLE_history = "CREATE TABLE IF NOT EXISTS history(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_title + " TEXT COLLATE NOCASE," + KEY_description + " TEXT" + ")";
		db.execSQL(CREATE_HISTORY_TABLE_history);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// create any missing tables
		this.onCreate(db);
	}

}
