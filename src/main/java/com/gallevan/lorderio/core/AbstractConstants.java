/*
 * Declares, as parameterless abstract methods, the configuration a concrete build must supply: the
 * web service address, key and timeout, error code strings, cache switches and file names, map
 * centers and zoom levels, and default sort and search modes. Code reads these through
 * Static.getConstants(), as DataProvider does for the cache version file name. A subclass must
 * therefore be registered with Static.setAbstractConstants before any of it is read.
 */
package com.gallevan.lorderio.core;

import com.gallevan.lorderio.core.data.DestSortMode;
import com.gallevan.lorderio.core.data.SearchMode;
import com.gallevan.lorderio.core.data.ServiceSortMode;
import com.gallevan.lorderio.core.data.StopSortMode;

/**
 * Every member is abstract, so a subclass only returns values. Constants has static fields with
 * many of the same names but does not extend this class.
 */
public abstract class AbstractConstants {
	// *******************************************************************************
	// WEB SERVICE
	// access & interpretation
	public abstract String WS_URL();

	public abstract int WS_CONNECT_TIMEOUT();

	public abstract String WS_KEY();

	// web service input / output
	public abstract String CONNECT_ERROR();

	public abstract String SYSTEM_ERROR();

	public abstract String WS_SYSTEM_OVERLOADED();

	public abstract String WS_SYSTEM_MAINTENANCE();

	public abstract String WS_PROCESSING_ERROR();

	public abstract String WS_INVALID_PARAMETER();

	public abstract String WS_INVALID_APP_KEY();

	// *******************************************************************************
	// CACHE
	public abstract boolean ACTIVE_CACHE();

	public abstract int TOPOID_VALIDITY();

	public abstract String CACHE_FILE_PREF();

	public abstract String CACHE_FILE_SUFF();

	public abstract String FAVORITES_FILE();

	/**
	 * Name of the one cache-directory file that DataProvider.resetAllCache leaves in place while
	 * it deletes every other file there.
	 */
	public abstract String CACHE_APP_VERSION();

	// *******************************************************************************
	// Display constants

	public abstract String TIME_DUE();

	public abstract String DISPLAY_MINUTES();

	// *******************************************************************************
	// Map constants

	public abstract double MAP_CENTER_LAT();

	public abstract double MAP_CENTER_LONG();

	public abstract double MAP_SEARCH_CENTER_LAT();

	public abstract double MAP_SEARCH_CENTER_LONG();

	public abstract double MAP_SEARCH_DELTA_NE();

	public abstract double MAP_SEARCH_DELTA_SW();

	public abstract String MAP_SEARCH_SUFIXE();

	public abstract int MAP_DEFAUT_ZOOM();

	public abstract int MAP_USER_DEFAUT_ZOOM();

	public abstract int MAP_BIG_BUSSTOP_ZOOM();

	public abstract int MAP_SELECTED_BUSSTOP_ZOOM();

	public abstract int MAP_BUSSTOP_GROUP_ZOOM_INCREASE();

	public abstract int MAP_BUSTOP_GROUP_NB();

	public abstract int MAP_SERVICE_SHOW_NB();

	// *******************************************************************************
	// UI defaults

	public abstract int AUTO_COMPLETE_LIMIT();

	public abstract SearchMode QUICK_SEARCH_MODE();

	public abstract StopSortMode BUS_STOP_SORT();

	public abstract DestSortMode DEST_SORT();

	public abstract ServiceSortMode SERVICE_SORT();

	/**
	 * These two sort defaults are plain int codes, while the other sort defaults above are enum
	 * values.
	 */
	public abstract int TIME_SORT_BY_ARRIVAL_TIME();

	public abstract int TIME_SORT_BY_SERVICE();

}
