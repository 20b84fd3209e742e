/*
 * A borderless dialog for picking colours. It previews the current word and meaning colours,
 * typeface, font size and background from MainActivity's static settings, and fills two rows with
 * colour buttons. Each button carries its hex string as its tag and is passed to
 * MainActivity.chooseBackground when tapped. The OK button re-runs the search when the search box
 * has text, then closes the dialog. The activity given to the constructor must be a MainActivity,
 * because onCreate and both listeners cast to it.
 */
package com.zalrefen.hindidictionary;

import app.fendetro.ActivityHolder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ThemeDialog extends Dialog {
	
	LinearLayout.LayoutParams buttonParams;
	public LinearLayout primaryColorLayout, paletteLayout;
	Button 		okButton, actionButton;
	/**
	 * These are static, so each dialog's onCreate overwrites them with its own views, and code
	 * outside the dialog reaches the most recent preview.
	 */
	public static TextView titleView, subtitleView, sizeView;
	public static LinearLayout backgroundLayout;
	public  boolean isShown=false;
	public  Activity ownerActivity;
	public  Activity hostActivity;
	/**
	 * Each entry goes through Color.parseColor when its button is added, so it must be a valid
	 * colour string; paletteColors ends with the same sequence as this array.
	 */
	String[] primaryColors = new String[]{"#F44336","#E91E63","#9C27B0","#673AB7","#3F51B5","#2196F3","#03A9F4","#00BCD4","#009688","#4CAF50","#8BC34A","#CDDC39","#FFEB3B","#FFC107","#FF9800","#FF5722","#795548","#9E9E9E","#607D8B","#000000"};
	String[] paletteColors = new String[]{"#FFFFFF","#000000","#FFEBEE","#FCE4EC","#F3E5F5","#EDE7F6","#E8EAF6","#E3F2FD","#E1F5FE","#E0F7FA","#E0F2F1","#E8F5E9","#F1F8E9","#F9FBE7","#FFFDE7","#FFF8E1","#FFF3E0","#FBE9E7","#EFEBE9","#FAFAFA","#ECEFF1","#F44336","#E91E63","#9C27B0","#673AB7","#3F51B5","#2196F3","#03A9F4","#00BCD4","#009688","#4CAF50","#8BC34A","#CDDC39","#FFEB3B","#FFC107","#FF9800","#FF5722","#795548","#9E9E9E","#607D8B","#000000"};
	
	public static int dpToPixels(float dp, Context context) {
		// Scales by the display density and truncates: 70dp at density 2.0 gives 140 px, and 5dp
		// at density 1.5 gives 7 px (7.5 cut down).
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
	
	public void addPrimaryColorButton(String backgroundColor, Context context){
		 View button = new Button(context);
		 button.setBackgroundColor(Color.parseColor(backgroundColor));
		 // The hex string travels on the tag because the click listener passes on only the view.
		 button.setTag(backgroundColor);
		 // Every button shares the single buttonParams object, so onCreate builds it before adding
		 // any button.
		 button.setLayoutParams(buttonParams);
		 button.setOnClickListener(colorClickListener);
		 primaryColorLayout.addView(button);
	}
	
	public void addPaletteColorButton(String backgroundColor, Context context){
		 View button = new Button(context);
		 button.setBackgroundColor(Color.parseColor(backgroundColor));
		 button.setTag(backgroundColor);
		 button.setLayoutParams(buttonParams);
		 button.setOnClickListener(colorClickListener);
		 paletteLayout.addView(button);
	}

	View.OnClickListener okClickListener = new View.OnClickListener() {
		public void onClick(View v) {
	            // Redraws only when searchBox has non-blank text; the dialog closes either way.
	            if(v.getId()==R.id.okButton){
	            	// refresh only when a word has been entered
		        	if(((MainActivity) hostActivity).searchBox.getText().toString().trim().length()>0)
		        		((MainActivity) hostActivity).searchWord();
	                dismiss();
	            }
            }
        };
	
	/**
	 * ownerActivity is read at click time, so this field initializer can create the listener
	 * before the constructor assigns that field.
	 */
	View.OnClickListener colorClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			((MainActivity) ownerActivity).chooseBackground(v);

            }
        };
	
	    /**
	     * In this constructor, the activity (Activity) should be a MainActivity
	     */
		public ThemeDialog(Activity activity) {
			super(activity);

			this.hostActivity=activity;
			this.ownerActivity=activity; // to be able to call the chooseBackground method
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);	        
	        
	        // Must come before setContentView, because window features cannot be requested once
	        // content is set.
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

			LayoutInflater l = LayoutInflater.from(hostActivity);
			ScrollView dialogLayout = (ScrollView) l.inflate(R.layout.dialog, null);
			setContentView(dialogLayout);
			
			okButton = findViewById(R.id.okButton);			
			okButton.setOnClickListener(okClickListener);
			
		    titleView     		=findViewById(R.id.titleView);
		    subtitleView     	=findViewById(R.id.subtitleView);
		    backgroundLayout	= findViewById(R.id.backgroundLayout);
		    sizeView	= findViewById(R.id.sizeView);
		    titleView.setTextColor(MainActivity.fontWordColor); 
		    subtitleView.setTextColor(MainActivity.fontSynonymColor); 
		    subtitleView.setTypeface(MainActivity.typeface);
		    titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,	MainActivity.fontSize);
		    subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,	MainActivity.fontSize); // Default scaled pixels (sp) should be used as the unit
		    sizeView.setText(""+MainActivity.fontSize);
		    actionButton = findViewById(R.id.actionButton);
			// texts depend on which package this build was installed as
			if(ActivityHolder.activity.getPackageName().equalsIgnoreCase(ActivityHolder.activity.getString(R.string.application_package_in_new_format))){
		    	titleView.setText(ActivityHolder.activity.getString(R.string.theme_title_new_format));
		    	actionButton.setText(ActivityHolder.activity.getString(R.string.japtey_asun_plus_text));
			}
			else if(ActivityHolder.activity.getPackageName().equalsIgnoreCase(ActivityHolder.activity.getString(R.string.application_package_in_old_format))){
		    	titleView.setText(ActivityHolder.activity.getString(R.string.theme_title_old_format));
		    	actionButton.setText(ActivityHolder.activity.getString(R.string.japtey_juro_plus_text));
			}

			// backgroundColor holds either a drawable resource id or a colour value, and
			// isDrawableResource picks the matching setter.
			if(((MainActivity) hostActivity).isDrawableResource(MainActivity.backgroundColor))
				backgroundLayout.setBackgroundResource	(MainActivity.backgroundColor);
			else 
				backgroundLayout.setBackgroundColor	(MainActivity.backgroundColor);
			
			primaryColorLayout = findViewById(R.id.primarycolorLayout);
			paletteLayout = findViewById(R.id.palettecolorLayout);
			
			// size and margins of each color button
            buttonParams = new LinearLayout.LayoutParams(dpToPixels(70f, hostActivity), 
            													  dpToPixels(40f, hostActivity)
            													  );
            // Only the left (10dp) and top (5dp) margins are set; right and bottom stay zero.
            buttonParams.setMargins(dpToPixels(10f, hostActivity),
            			dpToPixels(5f, hostActivity), 0, 0);      
            
            // Now add the buttons
            for(int i=0;i<primaryColors.length;++i){
            	// Buttons are added in array order, each to its own row's layout.
            	addPrimaryColorButton(primaryColors[i].toString(),hostActivity);
            }
            for(int i=0;i<paletteColors.length;++i){
            	addPaletteColorButton(paletteColors[i].toString(),hostActivity);
            }

	}
	
}
