/*
 * Holds fixed configuration as static fields: the web service location, key and connection
 * timeout, the error code strings, cache file naming, map center coordinates, search area deltas
 * and zoom levels, and the UI sort and search defaults. Its field names mirror AbstractConstants
 * accessors, but the class does not extend it. It also has no values for DISPLAY_MINUTES or for
 * the stop, destination and service sort modes.
 */
package com.gallevan.lorderio.core;

import com.gallevan.lorderio.core.data.SearchMode;

public class Constants {
	// *******************************************************************************
	// WEB SERVICE
	// access & interpretation
	public static final String WS_URL = "http://ws.transit-tracker.example/ws.php?module=BTWSPublicJson";
	public static final int WS_CONNECT_TIMEOUT = 30;
	public static final String WS_KEY = "YOUR_WS_KEY";

	// web service input / output
	public static final String CONNECT_ERROR = "CONNECT_ERROR";
	public static final String SYSTEM_ERROR = "SYSTEM_ERROR";

	public static final String WS_SYSTEM_OVERLOADED = "SYSTEM_OVERLOADED";
	public static final String WS_SYSTEM_MAINTENANCE = "SYSTEM_MAINTENANCE";
	public static final String WS_PROCESSING_ERROR = "PROCESSING_ERROR";
	public static final String WS_INVALID_PARAMETER = "INVALID_PARAMETER";
	public static final String WS_INVALID_APP_KEY = "INVALID_APP_KEY";

	// *******************************************************************************
	// CACHE
	public static final boolean ACTIVE_CACHE = true;
	/**
	 * Unlike the other fields here this one is not final, so code can change it at run time.
	 */
	public static int TOPOID_VALIDITY = 20;

	public static final String CACHE_FILE_PREF = "object_";
	public static final String CACHE_FILE_SUFF = ".cache";
	public static final String FAVORITES_FILE = "favorites.list";
	public static final String CACHE_APP_VERSION = "app.version";

	// *******************************************************************************
	// Display constants

	public static final String TIME_DUE = "DUE";

	// *******************************************************************************
	// Map constants

	public static final double MAP_CENTER_LAT = 55.548834;
	public static final double MAP_CENTER_LONG = -2.826691;

	/**
	 * The search center is the same point as the map center, but the two are separate fields, so
	 * changing one does not move the other.
	 */
	public static final double MAP_SEARCH_CENTER_LAT = 55.548834;
	public static final double MAP_SEARCH_CENTER_LONG = -2.826691;
	public static final double MAP_SEARCH_DELTA_NE = 0.6;
	public static final double MAP_SEARCH_DELTA_SW = 1;

	public static final String MAP_SEARCH_SUFIXE = "Scotland, UK";

	public static final int MAP_DEFAUT_ZOOM = 8;
	public static final int MAP_USER_DEFAUT_ZOOM = 10;
	public static final int MAP_BIG_BUSSTOP_ZOOM = 15;
	public static final int MAP_SELECTED_BUSSTOP_ZOOM = 10;
	public static final int MAP_BUSSTOP_GROUP_ZOOM_INCREASE = 2;
	public static final int MAP_BUSTOP_GROUP_NB = 20;
	public static final int MAP_SERVICE_SHOW_NB = 5;

	// *******************************************************************************
	// UI defaults

	public static final int TIME_SORT_BY_ARRIVAL_TIME = 1;
	public static final int TIME_SORT_BY_SERVICE = 2;

	public static final SearchMode QUICK_SEARCH_MODE = SearchMode.NAME;

}
