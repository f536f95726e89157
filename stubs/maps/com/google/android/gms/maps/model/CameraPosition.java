// Stand-in for Google Maps Android API (Play services): CameraPosition, where the camera looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	/** Tilt and bearing are not kept: the stand-in map is flat and north up. */
	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		this.target = target;
		this.zoom = zoom;
	}
}
