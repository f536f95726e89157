// Stand-in for Google Maps Android API (Play services): BitmapDescriptor, a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	/** Stand-in only: the drawable of fromResource (0 otherwise) and the hue of defaultMarker (-1 otherwise). */
	public final int resourceId;
	public final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
