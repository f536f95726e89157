/*
 * Lists bus stops from the shared DataProvider, filtered by the text in a search field, and opens
 * the departure screen for a tapped stop. Creation, the keyboard's search action, and the search
 * and clear buttons all lead to initStopList. That method rebuilds the adapter from scratch, so
 * the list matches the current field text after each trigger. Each row is a NAME/STOPID map;
 * onListItemClick reads STOPID back out of that map and passes it to BusTimeActivity as an intent
 * extra. checkAndLoadData is called before the first initStopList reads the stop list.
 */
package com.gallevan.lorderio.core.views;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.data.BusStop;
import com.gallevan.lorderio.core.data.BusStopList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusStopSearchActivity extends ListActivity
    						  implements TextView.OnEditorActionListener {

	EditText searchText;
	ImageButton clearSearchBtn;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bt_stop_search_list);
        
        WSCommonViews.setDefaultActivityOptions(this);
        
        // Data provider initialisation
        DataProvider.getInstance().checkAndLoadData(this);
        
        getListView().setTextFilterEnabled(true);
        
        searchText = (EditText)findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(this);
        
        clearSearchBtn = (ImageButton)findViewById(R.id.clearSearchBtn);
        // Starts hidden; initStopList shows it again whenever the field holds text.
        clearSearchBtn.setVisibility(View.INVISIBLE);
        
        initStopList();
    }

    /**
     * The item is the row map built in initStopList, so the STOPID key here must match the one
     * written there.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	@SuppressWarnings("unchecked")
    	Map<String, String> curData = (Map<String, String>)l.getItemAtPosition(position);
		// Start BusTimeActivity
		Intent intent = new Intent(this, BusTimeActivity.class);
		intent.putExtra(BusTimeActivity.EXTRA_BUS_STOP_CODE, curData.get("STOPID"));
		startActivity(intent);    
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_bus_stop_search, menu);
        // From Honeycomb on, the action bar's up button (android.R.id.home) takes this role, so
        // the duplicate menu_home entry is hidden.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
        	MenuItem item = menu.findItem(R.id.menu_home);
        	if (item != null) item.setVisible(false);
        }
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		boolean isFound = true;
		
		// Both the menu entry and the action-bar up button navigate to the parent activity; other
		// items fall through to the default handling.
		if (id == R.id.menu_home || id == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
		} else {
			isFound = super.onOptionsItemSelected(item);
		}
		
		return isFound;
	}
    
	/**
	 * Handle search button event of Android keyboard
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A new bus stop list is loaded when search button is touched
		initStopList();
		// Returning true for any action id consumes the event.
		return true;
	}
	
	public void initStopList() {
		
		// Hide keyboard
		WSCommonViews.hideKeyboard(this, searchText);
		
		String filter = searchText.getText().toString();
		// The clear button is visible only when there is text to clear.
		if (filter.compareTo("") == 0) {
			clearSearchBtn.setVisibility(View.INVISIBLE);
		} else {
			clearSearchBtn.setVisibility(View.VISIBLE);
		}
		
		BusStopList busStops = DataProvider.getInstance().getBusStops();
		
		// Creation and sorting of filtered bus stops
		busStops.sort();
		List<BusStop> stopList = busStops.getFilteredList(filter);
		List<Map<String, String>> dataMap = new ArrayList<Map<String, String>>();
		for (BusStop stop : stopList) {
			Map<String, String> curMap = new HashMap<String, String>();
			curMap.put("NAME", stop.getName());
			curMap.put("STOPID", stop.getStopId());
			dataMap.add(curMap);
		}
	
		// Pairs the from and to arrays by position: NAME goes to text1 and STOPID to text2 of each
		// row.
		SimpleAdapter listAdapter = new SimpleAdapter(
		    this,
			dataMap,
			R.layout.bt_list2_row,
			new String[] {"NAME", "STOPID"},
			new int[] {R.id.text1, R.id.text2}
	    );
		
		setListAdapter(listAdapter);
		getListView().refreshDrawableState();
	}
	
	/**
	 * Handle clear search button event
	 * @param v
	 */
	public void clearSearch(View v) {
		// Emptying the field first makes the rebuild use an empty filter and hide the clear
		// button.
		searchText.setText("");
		initStopList();
	}
	
	/**
	 * Handle search button event
	 * @param v
	 */
	public void doSearch(View v) {
		initStopList();
	}
}
