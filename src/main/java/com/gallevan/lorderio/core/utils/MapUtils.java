/*
 * Geometry helpers for map views built on Google Maps types: splitting a visible region into a
 * grid of cells, finding a bounds' center, picking the stop coordinate closest to that center, and
 * testing whether a point lies inside bounds. getStopPositionNearestCenter combines
 * getCenterPosition with isCoordNearest.
 */
package com.gallevan.lorderio.core.utils;

import com.gallevan.lorderio.core.data.BusStop;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.List;

/**
 * Classe offrant des méthodes utiles dans le cadre de la gestion des maps
 *
 */
public class MapUtils {
	
	/**
	 * Splits the visible bounds into a 4-row by 3-column grid, with rows running north to south
	 * and columns west to east, so the cell at row r and column c is at index r*3+c. Example: SW
	 * (0,0) and NE (4,3) give cells 1 unit square; rects[0] spans (3,0)-(4,1) and rects[3] spans
	 * (2,0)-(3,1).
	 */
	public static final LatLngBounds[] getMapRects(VisibleRegion region) {
		LatLngBounds curBounds = region.latLngBounds;
		LatLng NE = curBounds.northeast;
		LatLng SW = curBounds.southwest;
		double latWidth = (NE.latitude-SW.latitude)/4.0;
		double longWidth = (NE.longitude-SW.longitude)/3.0;
		LatLngBounds[] rects = new LatLngBounds[12];
		
		rects[0] = new LatLngBounds(
				new LatLng(NE.latitude-latWidth,SW.longitude),
				new LatLng(NE.latitude,SW.longitude+longWidth));
		
		rects[1] = new LatLngBounds(
				new LatLng(rects[0].southwest.latitude,rects[0].southwest.longitude+longWidth),
				new LatLng(rects[0].northeast.latitude,rects[0].northeast.longitude+longWidth));

		rects[2] = new LatLngBounds(
				new LatLng(rects[1].southwest.latitude,rects[1].southwest.longitude+longWidth),
				new LatLng(rects[1].northeast.latitude,rects[1].northeast.longitude+longWidth));
		
		// Starting a new row: its southwest corner steps one latWidth south of the row above, and
		// its northeast corner reuses the southwest corner of the cell above and one column east.
		rects[3] = new LatLngBounds(
				new LatLng(rects[0].southwest.latitude-latWidth,rects[0].southwest.longitude),
				rects[1].southwest);
		
		rects[4] = new LatLngBounds(
				new LatLng(rects[3].southwest.latitude,rects[3].southwest.longitude+longWidth),
				new LatLng(rects[3].northeast.latitude,rects[3].northeast.longitude+longWidth));
		
		rects[5] = new LatLngBounds(
				new LatLng(rects[4].southwest.latitude,rects[4].southwest.longitude+longWidth),
				new LatLng(rects[4].northeast.latitude,rects[4].northeast.longitude+longWidth));
		
		rects[6] = new LatLngBounds(
				new LatLng(rects[3].southwest.latitude-latWidth,rects[3].southwest.longitude),
				rects[4].southwest);
		
		rects[7] = new LatLngBounds(
				new LatLng(rects[6].southwest.latitude,rects[6].southwest.longitude+longWidth),
				new LatLng(rects[6].northeast.latitude,rects[6].northeast.longitude+longWidth));
		
		rects[8] = new LatLngBounds(
				new LatLng(rects[7].southwest.latitude,rects[7].southwest.longitude+longWidth),
				new LatLng(rects[7].northeast.latitude,rects[7].northeast.longitude+longWidth));
		
		rects[9] = new LatLngBounds(
				new LatLng(rects[6].southwest.latitude-latWidth,rects[6].southwest.longitude),
				rects[7].southwest);
		
		rects[10] = new LatLngBounds(
				new LatLng(rects[9].southwest.latitude,rects[9].southwest.longitude+longWidth),
				new LatLng(rects[9].northeast.latitude,rects[9].northeast.longitude+longWidth));
		
		rects[11] = new LatLngBounds(
				new LatLng(rects[10].southwest.latitude,rects[10].southwest.longitude+longWidth),
				new LatLng(rects[10].northeast.latitude,rects[10].northeast.longitude+longWidth));
		
		return rects;
	}
	
	/**
	 * Takes half the span on each axis from the northeast corner. Example: NE (4,3) and SW (0,0)
	 * give (2,1.5).
	 */
	public static final LatLng getCenterPosition(LatLngBounds bounds) {
		final double lat = (bounds.northeast.latitude-bounds.southwest.latitude)/2.0;
		final double lng = (bounds.northeast.longitude-bounds.southwest.longitude)/2.0;
		return new LatLng(bounds.northeast.latitude-lat,bounds.northeast.longitude-lng);
	}
	
	/**
	 * Returns null for an empty list. On ties the earlier stop is kept, because isCoordNearest is
	 * strict.
	 */
	public static final LatLng getStopPositionNearestCenter(LatLngBounds bounds, List<BusStop> stopList) {
		final LatLng center = getCenterPosition(bounds);
		LatLng bestCoord = null;
		for(BusStop cur : stopList) {
			final LatLng curCoord = cur.getCoord();
			if(bestCoord==null || isCoordNearest(curCoord, bestCoord, center)) {
				bestCoord = curCoord;
			}
		}
		return bestCoord;
	}
	
	/**
	 * True only when A is strictly closer to the center than B on both latitude and longitude,
	 * each compared separately. Example: with center (0,0), A (1,5) is not nearer than B (2,2),
	 * because A's longitude is farther.
	 */
	public static final boolean isCoordNearest(LatLng coordA, LatLng coordB, LatLng center) {
		return Math.abs(coordA.latitude-center.latitude)<Math.abs(coordB.latitude-center.latitude) &&
			   Math.abs(coordA.longitude-center.longitude)<Math.abs(coordB.longitude-center.longitude);
	}
	
	public static final boolean isCoordInRegion(LatLng coord, LatLngBounds region) {
		return region.contains(coord);
	}

}
