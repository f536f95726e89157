// Stand-in for Google Maps Android API (Play services): Marker, a marker on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> shown;
	private final LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;

	/** Made by GoogleMap.addMarker; shown is the map's list of markers. */
	public Marker(List<Marker> shown, MarkerOptions options) {
		this.shown = shown;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Stand-in only: the icon the marker was added with. */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void remove() {
		shown.remove(this);
	}
}
