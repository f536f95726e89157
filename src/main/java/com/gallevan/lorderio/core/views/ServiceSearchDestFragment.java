/*
 * Fragment form of the destination step. When buildAdapter is called it filters the sorted
 * DestList by service id. On a tap it hands the service and destination refs to the host
 * ServiceSearchFragmentActivity through destIsSelected instead of starting an activity. serviceId
 * is restored from the saved bundle after re-creation, and otherwise has to be set from outside
 * this class.
 */
package com.gallevan.lorderio.core.views;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.data.Dest;
import com.gallevan.lorderio.core.data.DestList;

import java.util.List;

public class ServiceSearchDestFragment extends ListFragment{

	private static final String SAVE_SERVICE_ID = "SERVICE_ID";
	
	String serviceId;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
         super.onCreate(savedInstanceState);
         
         if (savedInstanceState != null)
         {
 			this.serviceId = savedInstanceState.getString(SAVE_SERVICE_ID);
         }
     }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.bt_service_search_list, container, false);
		TextView title = (TextView)v.findViewById(R.id.serviceSearchTitle);
		title.setText(getActivity().getResources().getString(R.string.service_search_dests));
		
		TextView backTitle = (TextView)v.findViewById(R.id.serviceSearchBackTitle);
		backTitle.setText(getActivity().getResources().getString(R.string.service_search_services));
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
	
	public void buildAdapter()
	{
		DestList dl = DataProvider.getInstance().getDests();
		dl.sort();
	
		// Unlike the activity version, the destinations come from filtering the full sorted list
		// by service id, so the rows follow DestList's sort order.
		List<Dest> serviceDestList = dl.getListFromServiceId(serviceId);
		
		ArrayAdapter<Dest> listAdapter = new ArrayAdapter<Dest>(getActivity(), R.layout.bt_list1_row_with_cursor, R.id.text1, serviceDestList);
		setListAdapter(listAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		Dest selectedDest = (Dest)l.getItemAtPosition(position);
		// The host must be a ServiceSearchFragmentActivity, or this cast throws
		// ClassCastException.
		ServiceSearchFragmentActivity mainActivity = (ServiceSearchFragmentActivity)this.getActivity();
		mainActivity.destIsSelected(serviceId, selectedDest.getRef());
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) { 
       super.onSaveInstanceState(outState); 
       // Saving serviceId lets onCreate restore it after re-creation.
       outState.putString(SAVE_SERVICE_ID, serviceId);
	} 
	
}
