/*
 * Lists services with a checkbox per row for the map's selection fragment. Each row's checkbox is
 * set from the Service's selected flag and tagged with the Service, which
 * MapActivity.serviceCheckClick reads when it is ticked.
 */
package com.gallevan.lorderio.core.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.data.Service;

import java.util.List;

public class MapServiceListAdapter extends ArrayAdapter<Service> {

	public MapServiceListAdapter(Context context, int resource,
			int textViewResourceId, List<Service> objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public MapServiceListAdapter(Context context, int resource,
			int textViewResourceId, Service[] objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public MapServiceListAdapter(Context context, int resource,
			int textViewResourceId) {
		super(context, resource, textViewResourceId);
	}

	public MapServiceListAdapter(Context context, int textViewResourceId,
			List<Service> objects) {
		super(context, textViewResourceId, objects);
	}

	public MapServiceListAdapter(Context context, int textViewResourceId,
			Service[] objects) {
		super(context, textViewResourceId, objects);
	}

	public MapServiceListAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	/**
	 * Rows are recycled, so the check state is reset from the Service every time instead of being
	 * kept by the view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		Service service = getItem(position);
		CheckBox check = (CheckBox) v.findViewById(R.id.map_service_check);
		check.setChecked(service.selected);
		check.setTag(service);
		return v;
	}

}
