/*
 * Second step of the service search. It lists the destinations of the chosen service and passes
 * the service and destination ids to ServiceSearchBusStopActivity. The service id comes from the
 * intent on first creation and from the saved bundle after re-creation. Destinations come from
 * looking up the refs the Service holds, in that order, rather than from filtering the full list.
 */
package com.gallevan.lorderio.core.views;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.data.Dest;
import com.gallevan.lorderio.core.data.DestList;
import com.gallevan.lorderio.core.data.Service;

import java.util.List;

public class ServiceSearchDestActivity extends ListActivity {

	/**
	 * Read by ServiceSearchBusStopActivity together with ServiceSearchActivity.EXTRA_SERVICE_ID.
	 */
	public final static String EXTRA_DEST_ID = "com.gallevan.lorderio.DEST_ID";

	private static final String SAVE_SERVICE_ID = "SERVICE_ID";
	
	String serviceId;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_default_list);
		WSCommonViews.setDefaultActivityOptions(this);
		
		if (savedInstanceState != null)
        {
			this.serviceId = savedInstanceState.getString(SAVE_SERVICE_ID); 
        }
        else
        {
    		Intent intent = getIntent();
    		this.serviceId = intent.getStringExtra(ServiceSearchActivity.EXTRA_SERVICE_ID);
        }
		
		Service curService = DataProvider.getInstance().getServices().getObjectFromId(serviceId);
		
		DestList destList = DataProvider.getInstance().getDests();
		DestList serviceDestList = new DestList();
		
		// An unknown service id leaves serviceDestList empty, so the screen shows no rows.
		if(curService != null)
		{
			List<String> list = curService.getDests().getList();
			for(String destRef : list)
			{
				// Each ref is looked up in the full DestList, and the new list keeps the service's
				// ref order with no sort.
				Dest curDest = destList.getObjectFromId(destRef);
				serviceDestList.addObject(curDest);
			}
		}

		ArrayAdapter<Dest> listAdapter = new ArrayAdapter<Dest>(this, R.layout.bt_list1_row_with_cursor, R.id.text1, serviceDestList.getList());
		setListAdapter(listAdapter);
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		Dest selectedDest = (Dest)l.getItemAtPosition(position);
		
		Intent intent = new Intent(this, ServiceSearchBusStopActivity.class);
		intent.putExtra(ServiceSearchActivity.EXTRA_SERVICE_ID, serviceId);
		// The service id is passed on under ServiceSearchActivity's key, because the next screen
		// reads both extras.
		intent.putExtra(EXTRA_DEST_ID, selectedDest.getRef());
		startActivity(intent);
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) { 
       super.onSaveInstanceState(outState); 
       // Only the service id is saved, since the destination is chosen fresh on this screen.
       outState.putString(SAVE_SERVICE_ID, serviceId);
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_service_search_dest, menu);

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
