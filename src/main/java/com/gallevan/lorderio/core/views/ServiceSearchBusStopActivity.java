/*
 * Third step of the service search. It shows the bus stops for the service and destination picked
 * on the two earlier screens and opens BusTimeActivity for the tapped stop. The ids come from the
 * launching intent on first creation and from the saved bundle after re-creation, and
 * onSaveInstanceState writes them back under the same keys. Rows are maps with NAME and STOPID
 * keys, and the click handler reads STOPID back.
 */
package com.gallevan.lorderio.core.views;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.data.BusStop;
import com.gallevan.lorderio.core.data.BusStopList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceSearchBusStopActivity extends ListActivity {

	/**
	 * Bundle keys for this screen's own saved state, separate from the intent extra keys.
	 */
	private static final String SAVE_SERVICE_ID = "SERVICE_ID";
	private static final String SAVE_DEST_ID = "DEST_ID";

	String serviceId;
	String destId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_default_list);
		WSCommonViews.setDefaultActivityOptions(this);
		
		// After re-creation the saved bundle is used instead of the intent, so the ids survive
		// even if the intent is not redelivered.
		if (savedInstanceState != null)
        {
			this.serviceId = savedInstanceState.getString(SAVE_SERVICE_ID); 
			this.destId = savedInstanceState.getString(SAVE_DEST_ID);
        }
        else
        {
    		Intent intent = getIntent();
    		this.serviceId = intent.getStringExtra(ServiceSearchActivity.EXTRA_SERVICE_ID);
    		// Both extras are set by ServiceSearchDestActivity, which forwards the service id
    		// under ServiceSearchActivity's key.
    		this.destId = intent.getStringExtra(ServiceSearchDestActivity.EXTRA_DEST_ID);
        }
		
		BusStopList bsl = DataProvider.getInstance().getBusStops();
		// Sorting happens before filtering, so the filtered stops keep the sorted order.
		bsl.sort();
		
		List<BusStop> list = bsl.getListFromServiceAndDestId(serviceId, destId);
		
		List<Map<String, String>> dataMap = new ArrayList<Map<String, String>>();
		
		for (BusStop bs:list)
		{
			Map<String, String> curMap = new HashMap<String, String>();
			curMap.put("NAME", bs.getName());
			curMap.put("STOPID", bs.getStopId());
			dataMap.add(curMap);
		}
		
		SimpleAdapter listAdapter = new SimpleAdapter(this, dataMap, R.layout.bt_list2_row, 
				new String[] {"NAME", "STOPID"}, 
				new int[] {R.id.text1, R.id.text2});
		
		setListAdapter(listAdapter);
		
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The clicked item is one of the NAME/STOPID maps built in onCreate.
		Map<String, String> curData = (Map<String, String>)l.getItemAtPosition(position);
		Intent intent = new Intent(this, BusTimeActivity.class);
		intent.putExtra(BusTimeActivity.EXTRA_BUS_STOP_CODE, curData.get("STOPID"));
		startActivity(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) { 
       super.onSaveInstanceState(outState); 
       // Saved after super so that onCreate can restore both ids from the bundle.
       outState.putString(SAVE_SERVICE_ID, serviceId);
       outState.putString(SAVE_DEST_ID, destId);

	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_service_search_bus_stop, menu);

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

}
