/*
 * Shows bus stops and chosen service routes on a Google map. Each camera change rebuilds the stop
 * markers, grouping crowded grid cells into one marker, and moves each service marker to the route
 * point nearest the map centre; the change that a marker tap causes is skipped through
 * markerClicked. Services checked in the selection fragment are drawn as coloured polylines when
 * the selection ends, and missing route points are requested from DataProvider one at a time,
 * whose loading callbacks drive a progress dialog and resume drawing. Address search goes through
 * MapSearchPopup and Geocoder and leaves a green marker.
 */
package com.gallevan.lorderio.core.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import com.gallevan.lorderio.core.DataProvider;
import com.gallevan.lorderio.core.IDataProviderDelegate;
import com.gallevan.lorderio.core.Logger;
import com.gallevan.lorderio.core.R;
import com.gallevan.lorderio.core.Static;
import com.gallevan.lorderio.core.data.BusStop;
import com.gallevan.lorderio.core.data.BusStopList;
import com.gallevan.lorderio.core.data.Service;
import com.gallevan.lorderio.core.data.ServiceList;
import com.gallevan.lorderio.core.data.ServicePoint;
import com.gallevan.lorderio.core.data.ServicePointList;
import com.gallevan.lorderio.core.utils.MapUtils;
import com.gallevan.lorderio.core.utils.WSError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class MapActivity extends FragmentActivity implements GoogleMap.OnMarkerClickListener,
		GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, IDataProviderDelegate,
		MapSearchPopup.IMapSearchDelegate {

	/**
	 * Intent extra holding a stop ID; onCreate resolves it to selectedStop, which sets the
	 * starting camera and gets the highlighted marker.
	 */
	public final static String EXTRA_SELECTED_BUS_STOP_CODE = "com.gallevan.lorderio.SELECTED_BUS_STOP_CODE";
	/**
	 * A new route gets the first of these colours that no route still selected uses, and red when
	 * all are used.
	 */
	public static final int[] lineColors = { Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.CYAN };
	/**
	 * Services checked in the selection list, at most MAP_SERVICE_SHOW_NB of them (enforced in
	 * serviceCheckClick); the map only catches up with this list in initServiceRoutes.
	 */
	private ServiceList selectedServices;
	/**
	 * Drawn routes by service ref, one polyline per run of equal chainage. addServiceRoute always
	 * stores at least one polyline, which isColorUsed relies on when it reads element 0.
	 */
	private Hashtable<String, List<Polyline>> shownServices;
	/**
	 * Stop and group markers from the last initStopMarker; all are removed at the start of each
	 * rebuild.
	 */
	private List<Marker> shownStopMarkers;
	/**
	 * One marker per drawn route by service ref. A route whose nearest point lookup returns null
	 * has no entry here.
	 */
	private Hashtable<String, Marker> shownServiceMarkers;
	private GoogleMap map;
	ProgressDialog loadingProgress;
	private SupportMapFragment mapFragment;
	private Marker searchMarker;
	/**
	 * Set by onMarkerClick and cleared by the next onCameraChange, so exactly one camera change is
	 * skipped per tap.
	 */
	private boolean markerClicked;
	private BusStop selectedStop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);

		selectedServices = new ServiceList();
		shownServices = new Hashtable<String, List<Polyline>>();
		shownStopMarkers = new ArrayList<Marker>();
		shownServiceMarkers = new Hashtable<String, Marker>();
		WSCommonViews.setDefaultActivityOptions(this);
		DataProvider.getInstance().checkAndLoadData(this);

		// The field is always null on a new activity instance, so this setup runs on every
		// onCreate.
		if (mapFragment == null) {
			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

			map = mapFragment.getMap();
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			map.setMyLocationEnabled(true);
			map.getUiSettings().setRotateGesturesEnabled(false);
			map.getUiSettings().setScrollGesturesEnabled(true);
			map.getUiSettings().setTiltGesturesEnabled(true);
			map.getUiSettings().setZoomControlsEnabled(false);
			map.getUiSettings().setZoomGesturesEnabled(true);
			map.getUiSettings().setCompassEnabled(false);

			// calcul current position
			Intent intent = getIntent();
			if (intent != null) {
				String stopCode = intent.getStringExtra(EXTRA_SELECTED_BUS_STOP_CODE);
				selectedStop = stopCode != null ? DataProvider.getInstance().getBusStops().getBusStopFromStopId(stopCode)
						: null;
			}
			CameraPosition position;
			// Starts on the passed stop at MAP_SELECTED_BUSSTOP_ZOOM, otherwise on the configured
			// centre at the default zoom.
			if (selectedStop != null) {
				position = new CameraPosition(selectedStop.getCoord(),
						Static.getConstants().MAP_SELECTED_BUSSTOP_ZOOM(), 0, 0);
			} else {
				position = new CameraPosition(new LatLng(Static.getConstants().MAP_CENTER_LAT(), Static.getConstants()
						.MAP_CENTER_LONG()), Static.getConstants().MAP_DEFAUT_ZOOM(), 0, 0);
			}
			// Stop markers are only built from onCameraChange, so the first ones appear once this
			// animation's camera change arrives.
			map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
			map.setOnCameraChangeListener(this);
			map.setOnInfoWindowClickListener(this);
			map.setOnMarkerClickListener(this);
		}
		markerClicked = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_map, menu);
		// From Honeycomb the action bar's up button (android.R.id.home) does the same job, so the
		// menu item is hidden there.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			MenuItem homeItem = menu.findItem(R.id.menu_home);
			if (homeItem != null) {
				homeItem.setVisible(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean allSet = true;

		// Handle item selection
		int id = item.getItemId();
		// The menu item and the action bar up button both return to the parent activity.
		if (id == R.id.menu_home || id == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
		} else if (id == R.id.menu_map_services) {
			// false means toggle: the list is shown if hidden and hidden if shown.
			showHideServiceSelect(false);
		} else if (id == R.id.menu_map_search) {
			goMapSearch();
		} else {
			allSet = super.onOptionsItemSelected(item);
		}
		return allSet;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The selection fragment comes from the layout and starts hidden; the menu item shows it.
		showHideServiceSelect(true);
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// A tap centres the camera on the marker (onMarkerClick returns false), and rebuilding
		// here would remove the tapped marker and close its info window.
		if (!markerClicked) {
			initStopMarker();
			updateServiceMarker();
		}
		markerClicked = false;
	}

	/**
	 * Splits the visible area into the cells from MapUtils.getMapRects and counts the visible
	 * stops in every cell that contains them. A cell with more than MAP_BUSTOP_GROUP_NB stops gets
	 * one group marker, otherwise one marker per stop; with a limit of 10, a cell with 11 stops
	 * shows a single "11 …" marker, while one with 10 shows ten.
	 */
	public void initStopMarker() {

		for (Marker marker : shownStopMarkers) {
			marker.remove();
		}
		shownStopMarkers.clear();

		VisibleRegion mapRegion = map.getProjection().getVisibleRegion();

		LatLngBounds[] rects = MapUtils.getMapRects(mapRegion);
		Hashtable<Integer, List<BusStop>> stopsRects = new Hashtable<Integer, List<BusStop>>();
		int i;
		for (i = 0; i < rects.length; i++) {
			stopsRects.put(i, new ArrayList<BusStop>());
		}

		BusStopList stopList = DataProvider.getInstance().getBusStops();
		for (BusStop stop : stopList.getList()) {
			LatLng coord = stop.getCoord();
			// The whole visible bounds are checked first, so stops off screen skip the per-cell
			// tests.
			if (MapUtils.isCoordInRegion(coord, mapRegion.latLngBounds)) {
				for (i = 0; i < rects.length; i++) {
					if (MapUtils.isCoordInRegion(coord, rects[i])) {
						stopsRects.get(i).add(stop);
					}
				}
			}
		}
		for (i = 0; i < rects.length; i++) {
			List<BusStop> curList = stopsRects.get(i);
			if (curList.size() > Static.getConstants().MAP_BUSTOP_GROUP_NB()) {
				addBusStopGroupMarker(MapUtils.getStopPositionNearestCenter(rects[i], curList), curList.size());
			} else {
				for (BusStop stop : curList) {
					addBusStopMarker(stop, false);
				}
			}
		}

		// current selected marker
		if (selectedStop != null && MapUtils.isCoordInRegion(selectedStop.getCoord(), mapRegion.latLngBounds)) {
			// Added after the cell markers even when its cell was grouped, so the passed stop
			// stays visible with its own icon.
			addBusStopMarker(selectedStop, true);
		}

	}

	/**
	 * Draws each selected service that has no route yet, then removes the routes and markers of
	 * services no longer selected. When a service's points are not loaded, they are requested and
	 * the loop stops; dataLoaded calls this method again, so routes are fetched and drawn one per
	 * load, and the removal pass still runs each time.
	 */
	public void initServiceRoutes() {
		DataProvider data = DataProvider.getInstance();
		ServicePointList points;
		for (Service selected : selectedServices.getList()) {
			if (shownServices.get(selected.getRef()) == null) {
				points = data.getServicePoints(selected.getRef());
				if (points == null) {
					data.requestServicePoints(this, selected.getRef());
					break;
				} else {
					// Takes the first colour free among selected routes; with routes in red and
					// green still selected, the next one is blue.
					int color = lineColors[0];
					for (int lineColor : lineColors) {
						if (!isColorUsed(lineColor)) {
							color = lineColor;
							break;
						}
					}
					addServiceRoute(selected, points, color);
					addServiceMarker(points, selected);
				}
			}
		}

		// Iterates over a copy of the keys, so entries can be removed from the table inside the
		// loop.
		for (String shown : Collections.list(shownServices.keys())) {
			if (selectedServices.getObjectFromId(shown) == null) {
				for (Polyline line : shownServices.get(shown)) {
					line.remove();
				}
				shownServices.remove(shown);
				// A route with no nearest point has no service marker.
				Marker serviceMarker = shownServiceMarkers.remove(shown);
				if (serviceMarker != null) {
					serviceMarker.remove();
				}
			}
		}
	}

	/**
	 * Routes of deselected services are removed after the new ones are drawn, so their colours
	 * count as free.
	 */
	private boolean isColorUsed(int color) {
		for (String shown : Collections.list(shownServices.keys())) {
			// Reads the first polyline only; addServiceRoute gives every polyline of a route the
			// same colour.
			if (selectedServices.getObjectFromId(shown) != null && shownServices.get(shown).get(0).getColor() == color) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves each service marker to the route point nearest the new camera centre by removing it
	 * and adding a new one. If a route's points are gone, they are requested and the loop stops,
	 * so markers later in the key order stay where they were until the next camera change.
	 */
	public void updateServiceMarker() {
		for (String serviceRef : Collections.list(shownServiceMarkers.keys())) {
			Marker serviceMarker = shownServiceMarkers.get(serviceRef);
			serviceMarker.remove();
			Service service = DataProvider.getInstance().getServices().getObjectFromId(serviceRef);
			ServicePointList points = DataProvider.getInstance().getServicePoints(serviceRef);
			// Points freed by DataProvider.tryFreeMemory are loaded again; the marker comes back
			// on the next camera move.
			if (points == null) {
				DataProvider.getInstance().requestServicePoints(this, serviceRef);
				break;
			}
			addServiceMarker(points, service);
		}
	}

	/**
	 * The snippet reads "<stopId> - <label> : " followed by the mnemonic and a space for each of
	 * the stop's services found in the service list, e.g. "1234 - <label> : A B ".
	 * onInfoWindowClick reads the stop ID back from this text, so the prefix format must stay.
	 */
	private void addBusStopMarker(BusStop stop, boolean selected) {
		int markerIcon;
		MarkerOptions options = new MarkerOptions();
		options.position(stop.getCoord());
		options.title(stop.getName());
		StringBuffer snippet = new StringBuffer();
		snippet.append(stop.getStopId());
		snippet.append(" - " + getResources().getString(R.string.service_search_service) + " : ");
		ServiceList services = DataProvider.getInstance().getServices();
		Service cur;
		for (String serviceRef : stop.getServices().getList()) {
			cur = services.getObjectFromId(serviceRef);
			if (cur != null) {
				snippet.append(cur.getMnemo() + " ");
			}
		}
		options.snippet(snippet.toString());

		// Selected stops use the current-stop icon; above MAP_BIG_BUSSTOP_ZOOM the big set is
		// used. capId 0 to 7 picks the icon, any other value falls back to icon 0.
		if (selected) {
			markerIcon = R.drawable.marker_current_icon;
		} else if (map.getCameraPosition().zoom > Static.getConstants().MAP_BIG_BUSSTOP_ZOOM()) {
			switch (stop.getCapId()) {
			case 0:
				markerIcon = R.drawable.marker_icon_big_0;
				break;
			case 1:
				markerIcon = R.drawable.marker_icon_big_1;
				break;
			case 2:
				markerIcon = R.drawable.marker_icon_big_2;
				break;
			case 3:
				markerIcon = R.drawable.marker_icon_big_3;
				break;
			case 4:
				markerIcon = R.drawable.marker_icon_big_4;
				break;
			case 5:
				markerIcon = R.drawable.marker_icon_big_5;
				break;
			case 6:
				markerIcon = R.drawable.marker_icon_big_6;
				break;
			case 7:
				markerIcon = R.drawable.marker_icon_big_7;
				break;
			default:
				markerIcon = R.drawable.marker_icon_big_0;
			}
		} else {
			switch (stop.getCapId()) {
			case 0:
				markerIcon = R.drawable.marker_icon_0;
				break;
			case 1:
				markerIcon = R.drawable.marker_icon_1;
				break;
			case 2:
				markerIcon = R.drawable.marker_icon_2;
				break;
			case 3:
				markerIcon = R.drawable.marker_icon_3;
				break;
			case 4:
				markerIcon = R.drawable.marker_icon_4;
				break;
			case 5:
				markerIcon = R.drawable.marker_icon_5;
				break;
			case 6:
				markerIcon = R.drawable.marker_icon_6;
				break;
			case 7:
				markerIcon = R.drawable.marker_icon_7;
				break;

			default:
				markerIcon = R.drawable.marker_icon_0;
			}
		}
		options.icon(BitmapDescriptorFactory.fromResource(markerIcon));
		shownStopMarkers.add(map.addMarker(options));
	}

	/**
	 * The snippet is the fixed group subtitle, which onInfoWindowClick matches to zoom in instead
	 * of opening a stop.
	 */
	private void addBusStopGroupMarker(LatLng position, int nbStops) {
		MarkerOptions options = new MarkerOptions();
		options.position(position);
		options.title(nbStops + " " + getString(R.string.map_stop_group_title));
		options.snippet(getString(R.string.map_stop_group_sstitle));
		options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_group_icon));
		shownStopMarkers.add(map.addMarker(options));
	}

	/**
	 * Places the marker on the route point closest to the camera target; put replaces any earlier
	 * marker stored for the same ref.
	 */
	private void addServiceMarker(ServicePointList points, Service service) {
		MarkerOptions options = new MarkerOptions();
		ServicePoint nearestPoint = points.getCloserPointForCoordinate(map.getCameraPosition().target);
		if (nearestPoint != null) {
			LatLng position = nearestPoint.getCoord();
			options.position(position);
			options.title(getString(R.string.map_service_marker_title) + " " + service);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_service_icon));
			shownServiceMarkers.put(service.getRef(), map.addMarker(options));
		}
	}

	/**
	 * Joins consecutive points with equal chainage into one polyline and starts a new one at each
	 * change, leaving the gap undrawn: chainages 1, 1, 2, 2 give two two-point lines. The -1 start
	 * value lets the first point in, and the final add stores a polyline even for an empty point
	 * list.
	 */
	private void addServiceRoute(Service service, ServicePointList points, int lineColor) {
		List<Polyline> list = new ArrayList<Polyline>();
		PolylineOptions rectOptions = new PolylineOptions();
		rectOptions.color(lineColor);
		rectOptions.width(3);
		int lastChainage = -1;
		for (ServicePoint point : points.getList()) {
			if (lastChainage == -1 || lastChainage == point.getChainage()) {
				rectOptions.add(point.getCoord());
			} else {
				list.add(map.addPolyline(rectOptions));
				rectOptions = new PolylineOptions();
				rectOptions.color(lineColor);
				rectOptions.width(3);
				rectOptions.add(point.getCoord());
			}
			lastChainage = point.getChainage();
		}
		list.add(map.addPolyline(rectOptions));
		shownServices.put(service.getRef(), list);
	}

	/**
	 * Title is the first address line plus the locality when present; snippet is the postal code
	 * when present and the country name. The marker is kept in searchMarker so the next search can
	 * remove it.
	 */
	private void addAddressSearchMarker(Address searchAddress) {
		MarkerOptions options = new MarkerOptions();
		options.position(new LatLng(searchAddress.getLatitude(), searchAddress.getLongitude()));
		String add1 = searchAddress.getAddressLine(0);
		if (searchAddress.getLocality() != null) {
			add1 += ", " + searchAddress.getLocality();
		}
		options.title(add1);
		String add2 = (searchAddress.getPostalCode() != null) ? searchAddress.getPostalCode() + ", " : "";
		add2 += searchAddress.getCountryName();
		options.snippet(add2);

		options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
		searchMarker = map.addMarker(options);
	}

	/**
	 * Dispatches on the snippet text: the group subtitle zooms in by
	 * MAP_BUSSTOP_GROUP_ZOOM_INCREASE, and text with a "-" after its first character is read as a
	 * stop snippet. For "1234 - …" the dash is at index 5, and substring(0, 4) drops the space to
	 * give "1234". Service markers set no snippet.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		String tag = marker.getSnippet();
		if (tag != null) {
			if (tag.compareTo(getString(R.string.map_stop_group_sstitle)) == 0) {
				map.animateCamera(CameraUpdateFactory.zoomBy(Static.getConstants().MAP_BUSSTOP_GROUP_ZOOM_INCREASE()));
			} else if (tag.indexOf("-") > 0) {
				// bus stop snippets start with "<stopId> - "
				String stopId = tag.substring(0, tag.indexOf("-") - 1);
				Intent intent = new Intent(this, BusTimeActivity.class);
				intent.putExtra(BusTimeActivity.EXTRA_BUS_STOP_CODE, stopId);
				startActivity(intent);
			}
		}
	}

	/**
	 * forceHide always hides; otherwise the fragment's visibility is toggled.
	 */
	public void showHideServiceSelect(boolean forceHide) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.map_select_service);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (forceHide || fragment.isVisible()) {
			ft.hide(fragment);
		} else {
			ft.show(fragment);
		}
		ft.commit();
	}

	/**
	 * Hides the list first, then applies the checked services to the map, which may start loading
	 * route points.
	 */
	public void endServiceSelection(View v) {
		showHideServiceSelect(true);
		initServiceRoutes();
	}

	/**
	 * The checkbox tag is the Service that MapServiceListAdapter set. Over the cap, the tick is
	 * undone with an alert: with a cap of 3 and three selected, a fourth check is reverted. The
	 * selected flag is mirrored on the Service so recycled rows show the right state.
	 */
	public void serviceCheckClick(View v) {
		CheckBox check = (CheckBox) v;
		Service cur = (Service) check.getTag();
		if (check.isChecked()) {
			if (selectedServices.size() >= Static.getConstants().MAP_SERVICE_SHOW_NB()) {
				WSCommonViews.showAlert(this, "", "Can't display more than "
						+ Static.getConstants().MAP_SERVICE_SHOW_NB() + " routes");
				check.setChecked(false);
			} else {
				cur.selected = true;
				selectedServices.addObject(cur);
			}
		} else {
			cur.selected = false;
			selectedServices.removeObjectFromId(cur.getRef());
		}
	}

	/**
	 * Sends the search text with MAP_SEARCH_SUFIXE appended, asks for up to 10 results and returns
	 * the first, or null when there are none. The corner coordinates go to the debug log.
	 * IOException propagates to searchIsSelected.
	 */
	public Address searchAdress(String search) throws IOException {

		double lat_NE = Static.getConstants().MAP_SEARCH_CENTER_LAT() + Static.getConstants().MAP_SEARCH_DELTA_NE();
		double long_NE = Static.getConstants().MAP_SEARCH_CENTER_LONG() + Static.getConstants().MAP_SEARCH_DELTA_NE();
		double lat_SW = Static.getConstants().MAP_SEARCH_CENTER_LAT() - Static.getConstants().MAP_SEARCH_DELTA_SW();
		double long_SW = Static.getConstants().MAP_SEARCH_CENTER_LONG() - Static.getConstants().MAP_SEARCH_DELTA_SW();

		Geocoder geoCoder = new Geocoder(this);
		Logger.log(Logger.DEBUG, "map search : " + search);
		Logger.log(Logger.DEBUG, "map search coordinate : " + lat_SW + "," + long_SW + " " + lat_NE + "," + long_NE);
		List<Address> results = geoCoder.getFromLocationName(search + "," + Static.getConstants().MAP_SEARCH_SUFIXE(), 10);

		for (Address add : results) {
			Logger.log(Logger.DEBUG, "Adress found : " + add);
		}

		return (results.size() >= 1) ? results.get(0) : null;
	}

	@Override
	public void startLoading(int dataId) {
		// An indeterminate dialog; startLoadingFromWeb only changes its message, so it needs this
		// dialog to exist already.
		loadingProgress = ProgressDialog.show(this, "", getResources().getString(
				R.string.map_activity_progress_dialog_load_route)
				+ " ...", true);
	}

	@Override
	public void startLoadingFromWeb(int dataId) {
		loadingProgress.setMessage(getResources().getString(R.string.map_activity_download_route) + " ...");
	}

	@Override
	public void dataLoaded(int dataId, String objectId) {
		// Drawing resumes after the dialog closes, and initServiceRoutes may request the next
		// missing route, opening a new dialog.
		loadingProgress.dismiss();
		initServiceRoutes();
	}

	@Override
	public void dataLoadedWithError(int dataId, WSError error) {
		loadingProgress.dismiss();
		error.showError(this);
	}

	@SuppressLint("NewApi")
	public void goMapSearch() {
		// Geocoder.isPresent exists from Gingerbread on; on older versions the popup opens without
		// this check.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD && !Geocoder.isPresent()) {
			WSCommonViews.showAlert(this, getResources().getString(R.string.dialog_title_address_search),
					"Google address search is not available for your device");
		} else {
			FragmentManager fragmentManager = this.getSupportFragmentManager();
			MapSearchPopup popup = new MapSearchPopup();
			popup.setDelegate(this);
			popup.show(fragmentManager, "MapSearch");
		}

	}

	/**
	 * Empty text does nothing. A found address replaces the previous search marker and moves the
	 * camera there, keeping the zoom. Any exception, including the geocoder's IOException, is
	 * logged and shown in an alert.
	 */
	@Override
	public void searchIsSelected(String search) {
		try {
			if (search.compareTo("") != 0) {
				Address resultAddress = searchAdress(search);
				if (resultAddress != null) {
					if (searchMarker != null) {
						searchMarker.remove();
					}
					addAddressSearchMarker(resultAddress);
					CameraPosition position = new CameraPosition(new LatLng(resultAddress.getLatitude(),
							resultAddress.getLongitude()), map.getCameraPosition().zoom, 0, 0);
					map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
				} else {
					WSCommonViews.showAlert(this,
							getResources().getString(R.string.dialog_title_address_search), getResources()
									.getString(R.string.map_activity_no_address_found));
				}
			}
		} catch (Exception e) {
			Logger.log(e);
			WSCommonViews.showAlert(this, getResources().getString(R.string.dialog_title_address_search),
					getResources().getString(R.string.map_activity_address_search_error) + " : " + e.getMessage());
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		markerClicked = true;
		// Returning false keeps the map's default tap handling, which centres on the marker and
		// opens its info window.
		return false;
	}

	/**
	 * true only when Play services report SUCCESS.
	 */
	public static boolean isGooglePlayAvailable(Context context) {
		return (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
	}
}
