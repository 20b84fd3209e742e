/*
 * Shows the saved words of one table (bookmarks by default, or history when the launching intent
 * names it) and hands a tapped word back to the caller as the activity result. onCreate styles the
 * screen, picks the category and opens BookmarkDatabase. loadBookmarks then reads the
 * "word::meaning" strings on a pool thread, and back on the main thread setupList binds them to a
 * BookmarkListAdapter. A long press opens a contextual action mode whose checked positions are
 * mirrored in the adapter's checked set. The delete action reads that set to remove rows from both
 * the database and the list, which is the same object the adapter holds.
 */
package com.zalrefen.hindidictionary;

import app.fendetro.ActivityHolder;
import app.fendetro.DebugLog;
import app.fendetro.StringPair;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView.MultiChoiceModeListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.util.List;

@SuppressLint("NewApi")
public class BookmarkActivity extends androidx.appcompat.app.AppCompatActivity{
	String title;
	RelativeLayout rootLayout;
	ListView listView;
	BookmarkListAdapter adapter;
	BookmarkDatabase database;
	String category = "bookmark";
	/**
	 * Holds "word::meaning" strings, newest first; setupList passes this same object to the
	 * adapter, so removals through the adapter also shrink it.
	 */
	List bookmarks;
	static ActionBar supportActionBar;
	public static String TAG="TAG_BookmarkActivity";
	
	void loadBookmarks() {
		// Raw AsyncTask, so parameter and result types are Object; the typed helpers below are
		// reached through casts in doInBackground and onPostExecute.
		final class LoadBookmarksTask  extends AsyncTask {
			
			protected void onPreExecute() {
			}
			
			protected Void loadFromDatabase(String... params) {
				// read from database
				bookmarks = database.getBookmarkList(category);
				return null;
			}
			
			protected void showResult(Void result) {
				super.onPostExecute(null);
				
				if (bookmarks != null) {
					Context context = getApplicationContext();
					CharSequence text ;
					int duration;
					
					// For an empty table only a toast appears and the list is never given an
					// adapter.
					if (bookmarks.size() < 1) {
						text	 = "No words added in " + title + " !";
						duration = Toast.LENGTH_LONG;
					}
					else {
						setupList();
						text	 = "Long-press on any item to get DELETE option";
						duration = Toast.LENGTH_LONG;
					}
					Toast toast = Toast.makeText(context, text, duration);
					toast.show();
				}
			}
			
			@Override
			protected Void doInBackground(Object... params) {
				// The cast holds because executeOnExecutor below passes its String[] as the
				// varargs array itself.
				return loadFromDatabase((String[]) params);
			}
			
			@Override
			protected void onPostExecute(Object result) {
				showResult((Void) result);
			}
		        
		    }
		
		// The empty String[] arrives unchanged as params; loadFromDatabase ignores it and reads
		// the category field instead.
		new LoadBookmarksTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

	public void setupList() {

		adapter = new BookmarkListAdapter(this,R.layout.list_item_new,bookmarks);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView parent, View view, int position,
					long id) {

				// get string value for bookmark_word
				String bookmark_word	=((TextView) view.findViewById(R.id.item_title)).getText().toString();
				
        		// send the selected value for bookmark_word back to caller activity
        		Intent result = new Intent();
        	    result.putExtra("bookmark_word", bookmark_word);
        	    // The caller receives RESULT_OK with the extra "bookmark_word", and finish closes
        	    // this screen straight away.
        	    setResult(Activity.RESULT_OK,result);
        	    finish();
			}
        	    
        });
        /*Setup a selection mode which will provide multi-selection capability*/
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        listView.setMultiChoiceModeListener(new MultiChoiceModeListener() {

          // The ListView keeps its own checked state, and toggling here keeps the adapter's copy
          // in step; the delete action later reads that copy through getCheckedItems.
          @Override
          public void onItemCheckedStateChanged(ActionMode mode, int position,
              long id, boolean checked) {
            // Update the title in the CAB
            mode.setTitle(listView.getCheckedItemCount() + " Selected");

            // Store the state of the item when it is checked/un-checked
            adapter.toggleChecked(position);
          }

          @Override
          public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        	  // Respond to clicks on the actions in the CAB
              switch (item.getItemId()) {
                  // Rows are removed only after confirmation; "No" does nothing and leaves the
                  // action mode open.
                  case R.id.action_delete_list:
                      //Proceed to the AlertDialog
                 	 Builder builder = new AlertDialog.Builder(BookmarkActivity.this);
    
              		  builder.setMessage("Do you want to delete selected record(s)?");
    
        		  	  builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
              		  public void onClick(DialogInterface dialog,int id) {
        			  }
              		  });
        		  
        		// set positive button: Yes message
            		  builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            		    public void onClick(DialogInterface dialog,int id) {
            		    	// Keeps this set object because mode.finish below triggers
            		    	// onDestroyActionMode, which gives the adapter a new set; the old one
            		    	// is then cleared at the end.
            		    	SparseBooleanArray checkedItems = adapter.getCheckedItems();
            		    	int checkedItemsCount = checkedItems.size();
            		    	// Walks keys from the highest position down because removing a row
            		    	// shifts every later position; with positions 1 and 3 checked,
            		    	// removing 3 first leaves position 1 on the same item, whereas
            		    	// removing 1 first would make 3 point at the following row.
            		    	for (int i = checkedItemsCount - 1; i >= 0; i--) {
            		    		if (checkedItems.valueAt(i) == true) {
            		    			// get the string for the list item
            		    			String listitem = (String) adapter.getItem(checkedItems.keyAt(i));
            		    			
            		    			String bookmark_word	= "";
            		    			String bookmark_meaning	= "";
            		    			// A string without "::" gives a one-element array, so reading
            		    			// index 1 throws; the catch logs it and the meaning stays
            		    			// empty.
            		    			String []wordarray		= listitem.split("::");
                            		try{
                            			bookmark_word	= wordarray[0] ;
                            			bookmark_meaning= wordarray[1] ;
              		    			}
            		    			catch(Exception e){
            		    				DebugLog.log(TAG, "Error in getting bookmark_word or bookmark_meaning. "+e);
            		    			}
            		    			// remove item from database
            		    			removeBookmark(bookmark_word,bookmark_meaning);
            		                // Removes by value from the shared list and notifies the
            		                // adapter so the row disappears.
            		                adapter.removeItem(listitem);
            		    		}
            		    	}
            		    	// show removal message
                            Context context = getApplicationContext();
        	                CharSequence text ;
        	                int duration;
        		          	text	 = "Removed from "+title;
        		            duration = Toast.LENGTH_LONG;
        		            Toast toast = Toast.makeText(context, text, duration);
        		            toast.show();
        		            
            		    	// close action mode
            		    	mode.finish();
    		                // Free space back
                            checkedItems.clear();
            		    }
            		  });

            		// create alert dialog
            		  AlertDialog alertDialog = builder.create();
    
            		// show alert dialog
            		  alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            		  alertDialog.setTitle("Confirmation");
            		  alertDialog.show();
            		  return true;

                  // The adapter's set is emptied first, then every row is checked in the ListView;
                  // listCount comes from the shared list, so it already excludes rows deleted
                  // earlier.
                  case R.id.action_select_all:
                	  int listCount = bookmarks.size();
                	  
            		  adapter.clearChecked();
  
            		  // Select all
            		  for(int position = 0; position < listCount; position++)
              		      listView.setItemChecked(position, true);

            		  // Update the CAB title
            		  mode.setTitle(listCount + " Selected");
                	  
                      return true;
                  default:
                      return false;
              }
          }

          @Override
          public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate the menu for the CAB
            MenuInflater inflater = mode.getMenuInflater();
            // Returning true lets the action mode start with the inflated menu items.
            inflater.inflate(R.menu.menu_mainactivity, menu);
            return true;
          }

          @Override
          public void onDestroyActionMode(ActionMode mode) {
            // Selected items are deselected/unchecked when the CAB is removed.
        	  adapter.clearChecked();
          }

          @Override
          public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
          }
        });
    
    }
		
    public void removeBookmark(String bookmark_word,String bookmark_meaning){
        StringPair keyvaluepair = new StringPair(bookmark_word, bookmark_meaning);
        database.deleteBookmark(keyvaluepair,category);        
    }
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookmark_list);
		
		// Set up the action bar.
		title = getString(R.string.title_bookmarks);
		// Kept in a static field, so it refers to the action bar of whichever instance ran
		// onCreate last.
		supportActionBar = getSupportActionBar();
		supportActionBar.setBackgroundDrawable(new ColorDrawable(MainActivity.headerColor));

		// Setup background
		rootLayout = findViewById(R.id.RelativeLayout);
		
		// MainActivity.backgroundColor holds either a drawable resource id or a colour, and
		// isDrawableResource picks the matching setter.
		if(ActivityHolder.activity.isDrawableResource(MainActivity.backgroundColor))
			rootLayout.setBackgroundResource(MainActivity.backgroundColor);
		else
			rootLayout.setBackgroundColor	(MainActivity.backgroundColor);
		
        // A non-empty extra replaces the default "bookmark" and is then used directly as the table
        // name in every database call.
        Intent myIntent 			= getIntent();
        String category_identifier 	= myIntent.getStringExtra("com.zalrefen.bangladictionary.CATEGORY");
		if(category_identifier.length() > 0)
			category = category_identifier;

		// Only "history", compared ignoring case, gets its own title; any other category keeps the
		// bookmarks title from resources.
		if(category_identifier.equalsIgnoreCase("history")){
			title = "History";
			supportActionBar.setTitle(title);		
		}
		
		// Both database and listView must be assigned before loadBookmarks, since its task and
		// setupList use them.
		database 	= new BookmarkDatabase(this);
		listView 	= findViewById(R.id.listView1);

		loadBookmarks();
	}

}
