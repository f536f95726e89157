// Stand-in for Google Maps Android API (Play services): Polyline, a line on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<Polyline> shown;
	private final List<LatLng> points;
	private final int color;

	/** Made by GoogleMap.addPolyline; shown is the map's list of polylines. */
	public Polyline(List<Polyline> shown, PolylineOptions options) {
		this.shown = shown;
		points = new ArrayList<LatLng>(options.points);
		color = options.color;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public void remove() {
		shown.remove(this);
	}
}
