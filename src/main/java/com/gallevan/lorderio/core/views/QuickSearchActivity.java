/*
 * Lets the user open bus times for a stop in one of two ways: by typing into an auto-complete
 * field, or by picking one of the saved favorites listed below it. onCreate loads the shared data
 * through DataProvider and wires the field's suggestions and the list's click and context-menu
 * handlers. onResume then rebuilds the favorites list, so changes made elsewhere show up. favList
 * and the adapter rows are built together from one getFavorites() result, so a row position can
 * index favList directly. Each successful path ends in showBusTimes, which opens BusTimeActivity
 * with the stop id.
 */
package com.gallevan.lorderio.core.views;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.data.BusStop;
import com.gallevan.lorderio.core.data.Favorite;
import com.gallevan.lorderio.core.utils.AutoCompleteAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickSearchActivity extends FragmentActivity implements FavoritePopup.IFavoriteDelegate, AdapterView.OnItemClickListener {

	AutoCompleteTextView textStopId;
	ListView viewFavList;
	/**
	 * Holds the favorites in the same order as the list rows; onContextItemSelected indexes it by
	 * row position, so it must be reassigned every time the adapter is rebuilt.
	 */
	List<Favorite> favList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_search);
		WSCommonViews.setDefaultActivityOptions(this);
				
		// Loads the data before the adapter below asks DataProvider for the bus stop search list.
		DataProvider.getInstance().checkAndLoadData(this);
		
		textStopId = (AutoCompleteTextView)findViewById(R.id.textStopId);
		viewFavList = (ListView)findViewById(R.id.favoritesList);
		
		// Keeps the soft keyboard hidden when the window takes focus, until the user taps the stop
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		viewFavList.setOnItemClickListener(this);
		registerForContextMenu(viewFavList);
		
		// Suggestions depend on QUICK_SEARCH_MODE, the same setting goBusTimes uses to turn the
		// typed text into a stop.
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, android.R.layout.simple_list_item_1,
				android.R.id.text1, 
				DataProvider.getInstance().getBusStops().getBusStopSearchListForMode(Static.getConstants().QUICK_SEARCH_MODE()));
		
		textStopId.setAdapter(adapter);
	}
	
	/**
	 * Rebuilds favList and the list adapter from DataProvider. Each row is a map whose NAME and
	 * STOPID keys feed the favName and favStopId views, and onItemClick reads STOPID back from
	 * that map. No favorites gives an empty list.
	 */
	public void initFavoriteListData()
	{
		favList = DataProvider.getInstance().getFavorites();

		List<Map<String, String>> dataMap = new ArrayList<Map<String, String>>();
		
		for(Favorite fav : favList)
		{
			Map<String, String> curMap = new HashMap<String, String>();
			curMap.put("NAME", fav.getName());
			curMap.put("STOPID", fav.getStopId());
			dataMap.add(curMap);
		}
		
		SimpleAdapter listAdapter = new SimpleAdapter(this, dataMap, R.layout.bt_list_fav_row, 
				new String[] {"NAME", "STOPID"}, 
				new int[] {R.id.favName, R.id.favStopId});
		
		viewFavList.setAdapter(listAdapter);
		viewFavList.refreshDrawableState();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		if (v.getId()==viewFavList.getId()) {
			menu.setHeaderTitle("Favorite");
			String[] menuItems = { 
					"Next departure",
					"Delete"
			};
			for (int i = 0; i<menuItems.length; i++) {
				// The item id is the array index, so onContextItemSelected treats id 0 as Next
				// departure and id 1 as Delete; reordering menuItems changes which action runs.
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		// info.position is the long-pressed row, and it is valid in favList only because both were
		// filled by the same initFavoriteListData call.
		Favorite fav = favList.get(info.position);
		if(menuItemIndex == 0) {
			this.showBusTimes(fav.getStopId());
		} else if(menuItemIndex == 1){
			DataProvider.getInstance().deleteFavorite(fav.getId());
			// Rebuilding after the delete drops the entry from the rows and from favList together,
			// so later positions still line up.
			this.initFavoriteListData();
		}
		
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return, so favorites added or removed on other screens
		// appear.
		this.initFavoriteListData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_quick_search, menu);
		
		// On Honeycomb and later the menu_home item is hidden, and onOptionsItemSelected still
		// handles android.R.id.home from the action bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
        	MenuItem item = menu.findItem(R.id.menu_home);
        	if(item != null){
        		item.setVisible(false);
        	}
        }
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		
		int itemId = item.getItemId();
        if (itemId == R.id.menu_home || itemId == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            retVal = true;
        } else {
        	retVal = super.onOptionsItemSelected(item);
        }
        
        return retVal;
		
	}
	
	/**
	 * Resolves the typed text to a BusStop according to QUICK_SEARCH_MODE and shows an error alert
	 * for empty input or when no stop matches.
	 */
	public void goBusTimes(View v)
	{
		String stopId = textStopId.getText().toString();
		if(stopId == null || stopId.isEmpty()){
			WSCommonViews.showAlert(this, this.getResources().getString(R.string.dialog_title_error), 
					this.getResources().getString(R.string.dialog_error_bus_stop_not_specified));
		} else {
			BusStop stop = null;
			switch (Static.getConstants().QUICK_SEARCH_MODE()) {
				case NAME:
					stop = DataProvider.getInstance().getBusStops().getBusStopFromName(stopId);
					break;
				
				case CODE:
					// In CODE mode only the text before the first " - " is the stop id: "1234 -
					// Main St" looks up "1234", and text without the separator is used whole.
					stop = DataProvider.getInstance().getBusStops().getBusStopFromStopId(stopId.split(" - ")[0]);
					break;
	
				// Any other mode leaves stop null, which ends in the invalid-stop alert.
				default:
					break;
			}
			
			if(stop == null)
			{
				WSCommonViews.showAlert(this, this.getResources().getString(R.string.dialog_title_error),
						this.getResources().getString(R.string.dialog_error_bus_stop_invalid));
			} else {
				this.showBusTimes(stop.getStopId());
			}
		}
	}

	public void goAddFavorite(View v)
	{
		FragmentManager fragmentManager = this.getSupportFragmentManager();
        FavoritePopup popup = new FavoritePopup();
        // The popup calls favoritesUpdated on this activity, which rebuilds the list.
        popup.setDelegate(this);
        popup.show(fragmentManager, "Favorite");
	}
	
	private void showBusTimes(String stopId)
	{
		Intent intent = new Intent(this, BusTimeActivity.class);
		intent.putExtra(BusTimeActivity.EXTRA_BUS_STOP_CODE, stopId);
		startActivity(intent);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Each row item is one of the maps built in initFavoriteListData.
		Map<String, String> curData = (Map<String, String>)viewFavList.getItemAtPosition(position);
		if (curData != null)
		{
			String stopId = curData.get("STOPID");
			this.showBusTimes(stopId);
		}	
	}

	@Override
	public void favoritesUpdated() {
		initFavoriteListData();
	}
}
