/*
 * An alternative bookmark screen that binds rows straight to a database cursor instead of a string
 * list. loadBookmarks wraps the cursor from queryBookmarks in an adapter that maps the word and
 * meaning columns to the row's two text views. Tapping a row returns its word to the caller.
 * bookmark_remove, called with a view inside a row, deletes that row's word from the database and
 * swaps in a fresh cursor. Rows are shaded alternately by position.
 */
package com.zalrefen.hindidictionary;

import app.fendetro.ActivityHolder;
import app.fendetro.StringPair;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

public class BookmarkActivity_api_below_11 extends androidx.appcompat.app.AppCompatActivity{
	String title;
	RelativeLayout rootLayout;
	ListView listView;
	BookmarkCursorAdapter adapter;
	BookmarkDatabase database;
	String category = "bookmark";
	static ActionBar supportActionBar;
	
	private void loadBookmarks() {
		
		// queryBookmarks aliases id as _id, the column name a CursorAdapter requires.
		Cursor cursor = database.queryBookmarks(category); 
        
        String[] fromColumns = {"word", "meaning"};
        int[] toViews = {R.id.item_title, R.id.item_subtitle};
        // With flags 0 no content observer requeries the cursor, so the list changes only when
        // bookmark_remove swaps in a new one.
        adapter = new BookmarkCursorAdapter(this, R.layout.list_item_removable, cursor, fromColumns, toViews, 0);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int position,
					long id) {

				// get string value for bookmark_word
				String bookmark_word    = ((TextView) view.findViewById(R.id.item_title)).getText().toString();
        		// send the selected value for bookmark_word back to caller activity
        		Intent result = new Intent();
        	    result.putExtra("bookmark_word", bookmark_word);
        	    setResult(Activity.RESULT_OK,result);
        	    finish();
			}
        	    
        });
	}
	
	public void bookmark_remove(View view){
    	// get the sibling views
    	RelativeLayout row = ((RelativeLayout)(view.getParent())) ;
        // This local title hides the field of the same name, which is why the toast below uses
        // this.title.
        TextView title 	 = (TextView) row.getChildAt(0);
        TextView subtitle= (TextView) row.getChildAt(2);
        
        String title_text 		= title.getText().toString();
        String subtitle_text        = subtitle.getText().toString();
        // The cyan marks the affected row until the new cursor rebinds the list and getView sets
        // position-based colours again.
        row.setBackgroundColor	(Color.CYAN);
        row.refreshDrawableState();

        StringPair keyvaluepair = new StringPair(title_text, subtitle_text);
        database.deleteBookmark(keyvaluepair,category);
        Toast.makeText(getApplicationContext(), "Removed from "+this.title, Toast.LENGTH_LONG).show();  
        // changeCursor closes the old cursor and rebinds the list to the rows left after the
        // delete.
        adapter.changeCursor(database.queryBookmarks(category));
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark_list_api_below_11);
		
		// Set up the action bar.
		title = getString(R.string.title_bookmarks);
		supportActionBar = getSupportActionBar();
		supportActionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.headerColor));

		// Setup background
		rootLayout = findViewById(R.id.bookmark_root_layout);
		
		if(ActivityHolder.activity.isDrawableResource(MainActivity.backgroundColor))
			rootLayout.setBackgroundResource(MainActivity.backgroundColor);
		else
			rootLayout.setBackgroundColor	(MainActivity.backgroundColor);
			
        Intent myIntent 			= getIntent();
        String category_identifier 	= myIntent.getStringExtra("com.zalrefen.bangladictionary.CATEGORY");
		// An empty extra keeps the default "bookmark" table; any other value is used as the table
		// name.
		if(category_identifier.length() > 0)
			category = category_identifier;

		if(category_identifier.equalsIgnoreCase("history")){
			title = "History";
			supportActionBar.setTitle(title);		
		}
		
		database 	= new BookmarkDatabase(this);
		listView 	= findViewById(R.id.listView1);

		loadBookmarks();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the cursor that the adapter holds.
		adapter.changeCursor(null);
	}

	private class BookmarkCursorAdapter extends SimpleCursorAdapter{

		public BookmarkCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
			super(context, layout, c, from, to, flags);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);

			// change the row color based on position
			if (position % 2 == 0)
				view.setBackgroundColor(Color.rgb(25, 25, 25));
			else
				view.setBackgroundColor(Color.rgb(50, 50, 50));

			return view;
		}        
    }
}
