// Stand-in for Google Maps Android API (Play services): Projection, the visible region of the camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	/** The stand-in map view is 480 x 800 px. */
	static final int WIDTH = 480;
	static final int HEIGHT = 800;

	private final CameraPosition camera;

	Projection(CameraPosition camera) {
		this.camera = camera;
	}

	/**
	 * Web Mercator, north up: the world is 256 * 2^zoom px wide, centred on the camera target.
	 */
	public VisibleRegion getVisibleRegion() {
		double world = 256 * Math.pow(2, camera.zoom);
		double halfLng = 360.0 * WIDTH / 2 / world;
		double halfY = 2 * Math.PI * HEIGHT / 2 / world;
		double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(camera.target.latitude) / 2));
		LatLng southwest = new LatLng(latitude(y - halfY), camera.target.longitude - halfLng);
		LatLng northeast = new LatLng(latitude(y + halfY), camera.target.longitude + halfLng);
		return new VisibleRegion(new LatLngBounds(southwest, northeast));
	}

	private static double latitude(double mercatorY) {
		return Math.toDegrees(Math.atan(Math.sinh(mercatorY)));
	}
}
