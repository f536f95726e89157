// Stand-in for Google Maps Android API (Play services): CameraUpdate, a camera move for GoogleMap.animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	/** The new position, or null for a zoom change of zoomBy. */
	private final CameraPosition position;
	private final float zoomBy;

	CameraUpdate(CameraPosition position, float zoomBy) {
		this.position = position;
		this.zoomBy = zoomBy;
	}

	CameraPosition apply(CameraPosition from) {
		return position != null ? position : new CameraPosition(from.target, from.zoom + zoomBy, 0, 0);
	}
}
