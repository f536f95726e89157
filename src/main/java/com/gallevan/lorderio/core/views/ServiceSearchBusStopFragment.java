/*
 * Fragment form of the bus stop step, with the same row maps and BusTimeActivity launch as
 * ServiceSearchBusStopActivity. Inside this class, serviceId and destId are filled only when the
 * fragment is re-created, from the saved bundle. The list is built only when buildAdapter is
 * called, which must happen after the ids are set. onCreateView inflates a titled layout whose
 * back label names the destinations step.
 */
package com.gallevan.lorderio.core.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ServiceSearchBusStopFragment extends ListFragment {

	private static final String SAVE_SERVICE_ID = "SERVICE_ID";
	private static final String SAVE_DEST_ID = "DEST_ID";

	/**
	 * Package-private with no setter here, so code in the same package must assign them before
	 * buildAdapter runs unless onCreate restored them.
	 */
	String serviceId;
	String destId;

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
         super.onCreate(savedInstanceState);
         
         if (savedInstanceState != null)
         {
 			this.serviceId = savedInstanceState.getString(SAVE_SERVICE_ID);
 			this.destId = savedInstanceState.getString(SAVE_DEST_ID);
         }
     }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.bt_service_search_list, container, false);
		TextView title = (TextView)v.findViewById(R.id.serviceSearchTitle);
		// The title names this step and the back label names the previous one, both read from
		// resources through the host activity.
		title.setText(getActivity().getResources().getString(R.string.service_search_stops));
		
		TextView backTitle = (TextView)v.findViewById(R.id.serviceSearchBackTitle);
		backTitle.setText(getActivity().getResources().getString(R.string.service_search_dests));
		
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Same sorting, filtering and NAME/STOPID rows as the activity version, with getActivity() as
	 * the context, so it should be called only while the fragment is attached.
	 */
	public void buildAdapter()
	{
		BusStopList bsl = DataProvider.getInstance().getBusStops();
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
		
		SimpleAdapter listAdapter = new SimpleAdapter(getActivity(), dataMap, R.layout.bt_list2_row, 
				new String[] {"NAME", "STOPID"}, 
				new int[] {R.id.text1, R.id.text2});
		
		setListAdapter(listAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The clicked item is one of the maps built in buildAdapter.
		Map<String, String> curData = (Map<String, String>)l.getItemAtPosition(position);
		Intent intent = new Intent(getActivity(), BusTimeActivity.class);
		intent.putExtra(BusTimeActivity.EXTRA_BUS_STOP_CODE, curData.get("STOPID"));
		startActivity(intent);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) { 
       super.onSaveInstanceState(outState);
       // Saving both ids lets onCreate restore them after re-creation.
       outState.putString(SAVE_SERVICE_ID, serviceId);
       outState.putString(SAVE_DEST_ID, destId);
	} 
	
}
