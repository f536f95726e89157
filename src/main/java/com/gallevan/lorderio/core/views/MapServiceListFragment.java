/*
 * Lists every service DataProvider holds, one bt_map_service_row each, inside the
 * bt_map_service_list layout.
 */
package com.gallevan.lorderio.core.views;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.R;

/**
 * MapActivity's services panel (R.id.map_select_service). Its checkboxes call
 * MapActivity.serviceCheckClick and its OK button MapActivity.endServiceSelection.
 */
public class MapServiceListFragment extends ListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.bt_map_service_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter needs the activity as its context, which is available here; it takes the
		// services DataProvider holds at this moment.
		setListAdapter(new MapServiceListAdapter(getActivity(), R.layout.bt_map_service_row,
				DataProvider.getInstance().getServices().getList()));
	}
}
