// Stand-in for Google Maps Android API (Play services): PolylineOptions, what GoogleMap.addPolyline adds.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	final List<LatLng> points = new ArrayList<LatLng>();
	int color;

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	/** Nothing is drawn, so the width is not kept. */
	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions add(LatLng point) {
		points.add(point);
		return this;
	}
}
