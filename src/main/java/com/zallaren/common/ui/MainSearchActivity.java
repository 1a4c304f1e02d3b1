/*
 * Searches settings entries. Each query change filters PreferenceActivityWithToolbar.pendingItems
 * by a case-insensitive substring match on their titles, and the list shows the matches. A click
 * opens the matching item's class for a result. Titles are stored as "heading\nsummary" and split
 * into two text views per row. The static instance points at the live activity and is cleared on
 * destroy only if it still refers to this one.
 */
package com.zallaren.common.ui;

import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.ViewIds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.settings.AppHelper;
import app.settings.Logger2;

import app.timer.PreferenceItem;

import java.util.ArrayList;
import java.util.Locale;

public class MainSearchActivity extends AppCompatPreferenceActivity {

	public static MainSearchActivity instance;

	SearchView searchView;
	ArrayAdapter listAdapter ;
	ImageView closeButton;
	/**
	 * Backs listAdapter directly, so changes appear after notifyDataSetChanged. It holds title
	 * strings without duplicates, in the order they first matched.
	 */
	ArrayList matchedItems=new ArrayList();
	public void closeActivity() {
		try {
			finish();
		}
		catch (Throwable e) {
			Logger2.logError(e);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 1 is the one onListItemClick launches with, and a result code of 1 from
		// that screen finishes this search as well.
		if(requestCode==1 && resultCode==1){
			
			Intent intent=getIntent();
			overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			finish();
		}
	}
	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try{
			instance = this;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(LayoutIds.mainSearch);
			AppHelper.applyInsetsToContent(MainSearchActivity.this);
			Toolbar mToolbar = (Toolbar)findViewById(ViewIds.toolbar);
			
			TextView titleTextView = (TextView) findViewById(ViewIds.toolbarTitle);
			// Only packages whose name contains "surevideo" show the toolbar, titled SureVideo;
			// all others hide it.
			if (getPackageName().contains("surevideo")) {
				titleTextView.setText("SureVideo");
			}else{
				mToolbar.setVisibility(View.GONE);
			}
			
			matchedItems.clear();
			
			closeButton = (ImageView)findViewById(ViewIds.searchCloseButton);
			
			closeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			listAdapter = ( new ArrayAdapter(MainSearchActivity.this, LayoutIds.searchListItem, ViewIds.itemTitle, matchedItems) {
		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		        	View v = super.getView(position, convertView, parent);
		        	TextView main=(TextView)v.findViewById(ViewIds.itemTitle);
		        	TextView sub=(TextView)v.findViewById(ViewIds.itemSummary);
		        	// Each title must contain a newline, because otherwise indexOf returns -1 and
		        	// substring(0, -1) throws. For "Display\nBrightness" the row shows Display
		        	// above Brightness.
		        	main.setText(((String) matchedItems.get(position)).substring((int) 0, (int)(((String) matchedItems.get(position)).indexOf("\n"))));
		        	sub.setText(((String) matchedItems.get(position)).substring((int)(((String) matchedItems.get(position)).indexOf("\n")+1)));
		        	return v;
		        }
		    });

			setListAdapter(listAdapter);

			searchView = (SearchView)findViewById(ViewIds.searchView);
			
			// Opens the search field expanded instead of as an icon.
			searchView.setIconified(false);
			searchView.setFocusable(true);
			ListView listView=(ListView)findViewById(android.R.id.list);
						
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				
				@Override
				public boolean onQueryTextSubmit(String query) {
					return false;
				}
				
				@Override
				public boolean onQueryTextChange(String newText) {
					// Keeps the list in step with the query one item at a time: a match is
					// appended if absent and a non-match is removed. So typing "wi" then "wif"
					// drops only the items that stop matching.
					for(int i=0;i<PreferenceActivityWithToolbar.pendingItems.size();i++){
						if(((PreferenceItem) PreferenceActivityWithToolbar.pendingItems.get(i)).title.toLowerCase(Locale.ROOT).contains(newText.toLowerCase(Locale.ROOT))){
							if(!matchedItems.contains(((PreferenceItem) PreferenceActivityWithToolbar.pendingItems.get(i)).title)){
								matchedItems.add(((PreferenceItem) PreferenceActivityWithToolbar.pendingItems.get(i)).title);
							}
						}
						else{
							if(matchedItems.contains(((PreferenceItem) PreferenceActivityWithToolbar.pendingItems.get(i)).title)){
								matchedItems.remove(((PreferenceItem) PreferenceActivityWithToolbar.pendingItems.get(i)).title);
							}
						}
						// An empty query matches every title through contains(""), so the list is
						// cleared here instead, on every pass of the loop.
						if(AppHelper.isEmptyString(newText))
							matchedItems.clear();
						
						// While the entry built from searchSection and searchEntryShown is listed,
						// the two hidden entries with the same section are removed from the
						// results.
						if(matchedItems.contains(MainSearchActivity.this.getString(ResourceIds.searchSection)+"\n"+MainSearchActivity.this.getString(ResourceIds.searchEntryShown))){
							matchedItems.remove(MainSearchActivity.this.getString(ResourceIds.searchSection)+"\n"+MainSearchActivity.this.getString(ResourceIds.searchEntryHiddenFirst));
							matchedItems.remove(MainSearchActivity.this.getString(ResourceIds.searchSection)+"\n"+MainSearchActivity.this.getString(ResourceIds.searchEntryHiddenSecond));
						}
						
						listAdapter.notifyDataSetChanged();
						
					}
					
					return false;
				}
			});
			
			searchView.setOnCloseListener(new SearchView.OnCloseListener() {
				
				@Override
				public boolean onClose() {
					
					matchedItems.clear();
					listAdapter.notifyDataSetChanged();
					return false;
				}
			});
		}
		catch(Exception e){
			Logger2.logError(e);
		}
	}
	
	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		try{
			super.onListItemClick(l, v, position, id);
			String title=listAdapter.getItem(position).toString();
			int newPosition=0;
			// Finds the clicked title's index in pendingItems, ignoring case. If none matches,
			// newPosition ends equal to the size, the get below throws, and the exception is only
			// logged.
			for(newPosition=0;newPosition<PreferenceActivityWithToolbar.pendingItems.size();newPosition++){
				if(title.equalsIgnoreCase(((PreferenceItem) PreferenceActivityWithToolbar.pendingItems.get(newPosition)).title.toString()))
						break;
			}
			// The target settings screen reads LicenseKeyInfo.licenseManager, so it is set before the
			// launch.
			LicenseKeyInfo.licenseManager =ImportExportSettings.settingsStore;
			// Launches the class named by the item and passes its key extra. CLEAR_TOP removes
			// activities above an existing instance of the target, and an unknown class name
			// throws ClassNotFoundException, which is logged.
			startActivityForResult(new Intent(getApplicationContext(), Class.forName(((PreferenceItem) PreferenceActivityWithToolbar.pendingItems.get(newPosition)).className.toString())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).putExtra("key", ((PreferenceItem) PreferenceActivityWithToolbar.pendingItems.get(newPosition)).key), 1);			
		}
		catch(Exception e){
			Logger2.logError(e);
		}
	}
}
