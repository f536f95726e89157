package com.gallevan.lorderio.core.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.gallevan.lorderio.core.R;

import java.util.List;
import java.util.Map;

/**
 * Departures by service. Besides the bound texts, it marks the time (textMin) of a low floor bus
 * and of a time read from the timetable, from the maps' HAS_LOW_FLOOR and IS_FROM_TIMETABLE.
 */
public class BusTimeListAdapter extends SimpleExpandableListAdapter {

	public BusTimeListAdapter(Context context, List<Map<String, String>> groupData, int groupLayout,
			String[] groupFrom, int[] groupTo, List<List<Map<String, String>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, groupLayout, groupFrom, groupTo, childData, childLayout, childFrom, childTo);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View v = super.getGroupView(groupPosition, isExpanded, convertView, parent);
		addMarks(v, (Map<String, String>) getGroup(groupPosition));
		return v;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		addMarks(v, (Map<String, String>) getChild(groupPosition, childPosition));
		return v;
	}

	private void addMarks(View v, Map<String, String> data) {
		// The super call has just set the plain time, so the marks are never added twice.
		TextView textMin = (TextView) v.findViewById(R.id.textMin);
		String text = textMin.getText().toString();
		// A wheelchair sign for a low floor bus, a star for a timetable time.
		if (Boolean.parseBoolean(data.get("HAS_LOW_FLOOR"))) {
			text += " \u267F";
		}
		if (Boolean.parseBoolean(data.get("IS_FROM_TIMETABLE"))) {
			text += " *";
		}
		textMin.setText(text);
	}
}
