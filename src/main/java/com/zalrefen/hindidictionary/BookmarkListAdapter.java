/*
 * Binds "word::meaning" strings to two-line rows styled from MainActivity's font settings. It also
 * keeps a position-keyed set of checked rows for the bookmark screen's multi-select. getView
 * splits each string on "::", and removeItem deletes from the list the caller passed in, so the
 * caller's list shrinks too.
 */
package com.zalrefen.hindidictionary;

import app.fendetro.DebugLog;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class BookmarkListAdapter extends ArrayAdapter {

	Context context;
	LayoutInflater inflater;
	List items;
	public static String TAG="TAG_BookmarkListViewAdapter";
	/*Used to store the checked item*/
	private SparseBooleanArray checkedItems = new SparseBooleanArray();

	public SparseBooleanArray getCheckedItems(){
		return checkedItems;
	}
	public void removeItem(String listitem){
		items.remove(listitem);
		notifyDataSetChanged();		
	}

	/*Clears the checked status of all items in the list*/
	public void clearChecked(){
		// Replaces the set rather than clearing it, so a reference obtained earlier from
		// getCheckedItems keeps its old contents.
		checkedItems = new SparseBooleanArray();
		notifyDataSetChanged();
	}
    
	public void setChecked(int position, boolean checked){
		// Only true values are stored and unchecking deletes the key, so size() equals the number
		// of checked rows.
		if(checked) 
			checkedItems.put(position, checked);
		else 
			checkedItems.delete(position);
		notifyDataSetChanged();
	}
    
	/*Toggles the checked state of the specified item*/
	public void toggleChecked(int position){
		setChecked(position, checkedItems.get(position) ? false : true);
	}

	public BookmarkListAdapter(Context context, int resource, List objects) {
		super(context, resource, objects);
		this.context			= context;
		this.items				= objects;
		this.inflater			= LayoutInflater.from(context);

	}

	private class ViewHolder {
		TextView wordView;
		TextView meaningView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder = null;

		if (view == null) {
			holder = new ViewHolder();

			// Styling below runs only when a row is first inflated; recycled rows keep the
			// colours, typeface and size they were created with.
			view = inflater.inflate(R.layout.list_item_new, null);

			TextView wordView 	= view.findViewById(R.id.item_title);
			TextView meaningView= view.findViewById(R.id.item_subtitle);

			// Distribute colors
			wordView.setTextColor(MainActivity.fontWordColor); 
			meaningView.setTextColor(MainActivity.fontSynonymColor); 

			// Distribute typefaces    		
			meaningView.setTypeface(MainActivity.typeface);

			// Distribute size
			wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP,	MainActivity.fontSize);
			meaningView.setTextSize(TypedValue.COMPLEX_UNIT_SP,	MainActivity.fontSize); // Default scaled pixels (sp) should be used as the unit

			holder.wordView 	= wordView;
			holder.meaningView 	= meaningView;

			view.setTag(holder);            
		} else {
			holder = (ViewHolder) view.getTag();
		}


		// get the positional data
		String listitem = items.get(position).toString();
		String word = "";
		String meaning = "";
		
		// With no "::" the array has one element, so index 1 throws and the row shows the word
		// with an empty meaning; parts after a second "::" are dropped.
		String []wordarray= listitem.split("::");
		// Catching the array exception:
		try{
			word	= wordarray[0] ;
			meaning	= wordarray[1] ;
		}
		catch(Exception e){
			DebugLog.log(TAG, "Error in getting bookmark_word or bookmark_meaning. "+e);
		}


		holder.wordView.setText(word);
		holder.meaningView.setText(meaning);

		return view;
	}

	@Override
	public void remove(Object object) {
		// Routes ArrayAdapter.remove through removeItem; a non-String argument fails the cast.
		removeItem((String) object);
	}
}
