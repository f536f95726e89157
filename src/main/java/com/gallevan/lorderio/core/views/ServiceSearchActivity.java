/*
 * Lists the services in sorted order as the first step of a service search. Choosing one opens
 * ServiceSearchDestActivity with the service's ref under EXTRA_SERVICE_ID.
 * ServiceSearchDestActivity and ServiceSearchBusStopActivity both read that key from this class.
 */
package com.gallevan.lorderio.core.views;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.data.Service;
import com.gallevan.lorderio.core.data.ServiceList;

public class ServiceSearchActivity extends ListActivity {

	public final static String EXTRA_SERVICE_ID = "com.gallevan.lorderio.SERVICE_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_default_list);
		WSCommonViews.setDefaultActivityOptions(this);
		
		DataProvider.getInstance().checkAndLoadData(this);

		ServiceList sl = DataProvider.getInstance().getServices();
		// Sorted before the adapter wraps getList(), so the rows follow the list's sorted order.
		sl.sort();

		ArrayAdapter<Service> listAdapter = new ArrayAdapter<Service>(this, R.layout.bt_list1_row_with_cursor, R.id.text1, sl.getList());
		setListAdapter(listAdapter);
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Items are the Service objects themselves; ArrayAdapter shows each one through its
		// toString().
		Service selectedService = (Service)l.getItemAtPosition(position);
		
		Intent intent = new Intent(this, ServiceSearchDestActivity.class);
		intent.putExtra(EXTRA_SERVICE_ID, selectedService.getRef());
		startActivity(intent);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_service_search, menu);
		
		// On Honeycomb and later the menu_home item is hidden, and the action bar's up button
		// reaches the same handler through android.R.id.home.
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
        // NavUtils goes to the parent activity declared in the manifest, not simply back.
        if (itemId == R.id.menu_home || itemId == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            retVal = true;
        } else {
        	retVal = super.onOptionsItemSelected(item);
        }
        
        return retVal;
		
	}
	
}
