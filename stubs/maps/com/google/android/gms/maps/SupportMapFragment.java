// Stand-in for Google Maps Android API (Play services): SupportMapFragment, the map fragment on support-v4 fragments.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	/** No tiles are drawn: the map is a plain light view. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(0xFFE8E4DA);
		return view;
	}

	public final GoogleMap getMap() {
		return map;
	}
}
