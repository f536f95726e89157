package com.gallevan.lorderio.core.utils;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.gallevan.lorderio.core.Static;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stop names for an AutoCompleteTextView. The filter keeps at most AUTO_COMPLETE_LIMIT names that
 * match the typed text as the stop lists filter does: spaces removed, case ignored, prefix match.
 */
public class AutoCompleteAdapter extends ArrayAdapter<String> {

	private final List<String> allNames;

	private final Filter filter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<String> found = new ArrayList<String>();
			String filterL = (constraint == null ? "" : constraint.toString()).replace(" ", "").toLowerCase(Locale.getDefault());
			for (String name : allNames) {
				if (found.size() >= Static.getConstants().AUTO_COMPLETE_LIMIT()) {
					break;
				}
				if (name.replace(" ", "").toLowerCase(Locale.getDefault()).startsWith(filterL)) {
					found.add(name);
				}
			}
			FilterResults results = new FilterResults();
			results.values = found;
			results.count = found.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			clear();
			addAll((List<String>) results.values);
		}
	};

	public AutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
		// The shown list starts empty and is refilled by the filter; objects is kept whole.
		super(context, resource, textViewResourceId, new ArrayList<String>());
		allNames = objects;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
