/*
 * Drives MapActivity under Robolectric to check stop markers, service route polylines and address
 * search on the GoogleMap held by the map fragment, using the inherited launch, follow, waitFor
 * and newProcess helpers. HostGeocoder replaces Geocoder for every test in the class through
 * @Config. A test sets its static found list before a search and reads query back after it, so a
 * search sees whatever an earlier step left there. The private helpers locate the map, the
 * services panel, markers by title, service checkboxes and views by text. Most steps end with
 * idle(), so work posted to the main looper runs before the assertions.
 */
package com.gallevan.lorderio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.gallevan.lorderio.core.data.Service;
import com.gallevan.lorderio.core.views.BusTimeActivity;
import com.gallevan.lorderio.core.views.MainActivity;
import com.gallevan.lorderio.core.views.MapActivity;
import com.gallevan.lorderio.wsstub.WSStandIn;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map of stops and routes, with address search. */
@Config(shadows = MapTest.HostGeocoder.class)
public class MapTest extends AppTestCase {

	/** The host's geocoder: Robolectric 4.18.1's ShadowGeocoder answers only the listener form. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Addresses returned by the next lookup; null makes the lookup throw an IOException with
		 * the message "offline", which addressSearchAlerts expects appended to its error alert.
		 */
		static List<Address> found;
		/**
		 * The last name passed to getFromLocationName, so a test can check the exact text the
		 * activity sent to the geocoder.
		 */
		static String query;

		@Implementation
		protected static boolean isPresent() {
			// Always reports a geocoder as present under the test runtime.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) throws IOException {
			query = name;
			if (found == null) {
				throw new IOException("offline");
			}
			return found;
		}
	}

	/**
	 * Opens the map the way a user does, from the main screen's button, then goes through service
	 * selection and address search. Service 40 alone yields two polylines because it runs over two
	 * chainages, as routesFollowServiceSelection shows.
	 */
	@Test
	public void mapFromMainScreen() throws Exception {
		MainActivity main = launch();
		find(main.getWindow().getDecorView(), main.getString(R.string.main_map)).performClick();
		MapActivity map = follow(main, MapActivity.class);
		idle();
		// At the opening camera all 28 stops fall into one group marker; marker() matches the
		// title by prefix or suffix.
		assertNotNull(marker(map, "28 bus stops"));
		assertFalse(panel(map).isVisible());
		shadowOf(map).clickMenuItem(R.id.menu_map_services);
		idle();
		assertTrue(panel(map).isVisible());
		check(map, "40");
		find(panel(map).getView(), map.getString(android.R.string.ok)).performClick();
		waitFor(() -> map(map).getPolylines().size() == 2);
		assertNotNull(marker(map, "Service 4"));

		Address address = new Address(Locale.FRANCE);
		address.setLatitude(47.75);
		address.setLongitude(7.34);
		address.setAddressLine(0, "1 rue du Sauvage");
		address.setLocality("Mulhouse");
		address.setCountryName("France");
		HostGeocoder.found = Collections.singletonList(address);
		shadowOf(map).clickMenuItem(R.id.menu_map_search);
		idle();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) find(popup.getWindow().getDecorView(), null)).setText("rue du Sauvage");
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The activity sends the typed text with ",Mulhouse" appended.
		assertEquals("rue du Sauvage,Mulhouse", HostGeocoder.query);
		// The result marker's title joins the address line and the locality with ", ", its snippet
		// is the country, and the camera moves to the address's latitude.
		assertEquals("France", marker(map, "1 rue du Sauvage, Mulhouse").getSnippet());
		assertEquals(47.75, map(map).getCameraPosition().target.latitude, 0);
	}

	@Test
	public void stopMarkersGroupedByCell() throws Exception {
		launch();
		MapActivity map = openMap("1001");
		// zoom 10 on stop 1001: 25 stops share one of the 12 cells, 3 stops lie in another
		assertNotNull(marker(map, "25 bus stops"));
		// Three single-stop markers, one group marker for the 25, and one marker for the selected
		// stop.
		assertEquals(3 + 1 + 1, map(map).getMarkers().size());
		assertEquals(R.drawable.marker_current_icon, marker(map, "Gare Centrale").getIcon().resourceId);
		Marker single = marker(map, "Zone Industrielle Sud");
		assertEquals(R.drawable.marker_icon_7, single.getIcon().resourceId);

		// A single stop's info window starts BusTimeActivity with that stop's code.
		map.onInfoWindowClick(single);
		Intent times = shadowOf(map).getNextStartedActivity();
		assertEquals(BusTimeActivity.class.getName(), times.getComponent().getClassName());
		assertEquals("1026", times.getStringExtra(BusTimeActivity.EXTRA_BUS_STOP_CODE));

		// A group's info window zooms to 12, and the stops are regrouped at that zoom, leaving a
		// group of 24.
		map.onInfoWindowClick(marker(map, "25 bus stops"));
		idle();
		assertEquals(12, map(map).getCameraPosition().zoom, 0);
		assertNotNull(marker(map, "24 bus stops"));

		// At zoom 16 no group is left, and single stops switch to the big icon set.
		map(map).animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(47.9896, 7.316), 16, 0, 0)));
		idle();
		assertNull(marker(map, "bus stops"));
		assertEquals(R.drawable.marker_icon_big_2, marker(map, "Hôtel de Ville").getIcon().resourceId);
		// the stop markers kept are those on the map, whatever the number of moves
		Field kept = MapActivity.class.getDeclaredField("shownStopMarkers");
		// The private list is read through reflection; its size must equal the marker count, so
		// markers removed by earlier moves must also leave the list.
		kept.setAccessible(true);
		assertEquals(map(map).getMarkers().size(), ((List<?>) kept.get(map)).size());
	}

	@Test
	public void routesFollowServiceSelection() throws Exception {
		launch();
		MapActivity map = openMap(null);
		check(map, "40");
		check(map, "10");
		map.endServiceSelection(null);
		// endServiceSelection(null) closes the selection; the routes load in the background, hence
		// the wait for 2 + 1 lines.
		waitFor(() -> map(map).getPolylines().size() == 3);
		List<Polyline> lines = map(map).getPolylines();
		// service 40 runs over two chainages: two lines, both in the first colour
		assertEquals(Color.RED, lines.get(0).getColor());
		assertEquals(Color.RED, lines.get(1).getColor());
		// The two chainages of service 40 have 4 and 5 points.
		assertEquals(4, lines.get(0).getPoints().size());
		assertEquals(5, lines.get(1).getPoints().size());
		assertEquals(Color.GREEN, lines.get(2).getColor());
		// the service marker follows the camera to the nearest route point
		map(map).animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(48.001, 7.3296), 14, 0, 0)));
		// The camera centre sits near a point of service 40, so the marker lands on that point's
		// longitude to within 1e-5.
		idle();
		assertEquals(7.3296, marker(map, "Service 4").getPosition().longitude, 1e-5);

		// Clicking an already checked box unchecks it: only service 10's line and marker stay.
		check(map, "40");
		map.endServiceSelection(null);
		assertEquals(1, map(map).getPolylines().size());
		assertNull(marker(map, "Service 4"));
		assertNotNull(marker(map, "Service 1"));
	}

	@Test
	public void routeReloadsFromCache() throws Exception {
		launch();
		MapActivity map = openMap(null);
		check(map, "40");
		map.endServiceSelection(null);
		waitFor(() -> map(map).getPolylines().size() == 2);
		// with the web service gone, the route can only come from the cache
		ws.stop();
		DataProvider.getInstance().tryFreeMemory();
		// a camera move after the trim loads the points again, the next one puts the marker back
		map.onCameraChange(map(map).getCameraPosition());
		// The first camera change only starts loading the points; the wait lets that load finish
		// before the second change places the marker.
		waitFor(() -> DataProvider.getInstance().getServicePoints("40").size() > 0);
		map.onCameraChange(map(map).getCameraPosition());
		assertNotNull(marker(map, "Service 4"));
		DataProvider.getInstance().tryFreeMemory();
		// Unchecking then checking again redraws the route from the cache while the service is
		// still down.
		check(map, "40");
		map.endServiceSelection(null);
		check(map, "40");
		map.endServiceSelection(null);
		waitFor(() -> map(map).getPolylines().size() == 2);

		ws = startWebService(WSStandIn.defaultData());
		// A fresh process reads the persistent cache, not memory: launch fills it while the
		// service runs, then the map is opened with the service stopped.
		newProcess();
		launch();
		ws.stop();
		MapActivity again = openMap(null);
		check(again, "40");
		again.endServiceSelection(null);
		waitFor(() -> map(again).getPolylines().size() == 2);
		ws = startWebService(WSStandIn.defaultData()); // the base stops it
	}

	@Test
	public void fiveRoutesAtMost() throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		ObjectNode data = (ObjectNode) mapper.readTree(WSStandIn.defaultData());
		ArrayNode services = (ArrayNode) data.get("services");
		for (String ref : new String[] { "50", "60" }) {
			ObjectNode copy = services.get(0).deepCopy();
			// put returns the copy itself, so the modified copy is what gets added.
			services.add(copy.put("ref", ref));
		}
		((ObjectNode) services.get(4)).putArray("points");
		ws.stop();
		ws = startWebService(mapper.writeValueAsString(data));
		launch();
		MapActivity map = openMap(null);
		for (String ref : new String[] { "10", "20", "30", "40", "50" }) {
			check(map, ref);
		}
		CheckBox sixth = check(map, "60");
		// The sixth checkbox is refused: neither the box nor the Service in its tag stays
		// selected, and an alert explains why.
		assertFalse(sixth.isChecked());
		assertFalse(((Service) sixth.getTag()).selected);
		assertEquals("Can't display more than 5 routes", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		map.endServiceSelection(null);
		// Five services draw six lines because service 40 counts two; the last line takes CYAN.
		waitFor(() -> map(map).getPolylines().size() == 6);
		assertEquals(Color.CYAN, map(map).getPolylines().get(5).getColor());
		// service 50 has no route point, hence no service marker: unchecked, its route goes
		check(map, "50");
		map.endServiceSelection(null);
		assertEquals(5, map(map).getPolylines().size());
	}

	@Test
	public void addressSearchAlerts() throws Exception {
		launch();
		MapActivity map = openMap(null);
		HostGeocoder.found = new ArrayList<Address>();
		map.searchIsSelected("nowhere");
		assertEquals(map.getString(R.string.map_activity_no_address_found), alertMessage());
		HostGeocoder.found = null;
		map.searchIsSelected("rue");
		assertEquals(map.getString(R.string.map_activity_address_search_error) + " : offline", alertMessage());
		// Only the stop group marker remains: neither failed search added a marker.
		assertEquals(1, map(map).getMarkers().size());
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private static MapActivity openMap(String stopId) throws Exception {
		// stopId may be null, which opens the map with no stop selected.
		Intent intent = new Intent().putExtra(MapActivity.EXTRA_SELECTED_BUS_STOP_CODE, stopId);
		// setup() runs the lifecycle up to resume; idle() then runs the map work it posted.
		MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();
		idle();
		return map;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GoogleMap map(MapActivity map) {
		// getMap returns the map directly, so helpers can read markers, polylines and the camera
		// without a callback.
		return ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static android.support.v4.app.Fragment panel(MapActivity map) {
		// The fragment holding the services list; its visibility tells whether the panel is open.
		return map.getSupportFragmentManager().findFragmentById(R.id.map_select_service);
	}

	/** The first marker whose title starts or ends with the text, or null. */
	private static Marker marker(MapActivity map, String title) {
		// Matching on either end lets "bus stops" match any group title such as "25 bus stops",
		// and a stop's name match its marker; null lets tests assert that a marker is gone.
		for (Marker marker : map(map).getMarkers()) {
			if (marker.getTitle().startsWith(title) || marker.getTitle().endsWith(title)) {
				return marker;
			}
		}
		return null;
	}

	/** Clicks the checkbox of a service in the services panel, opened from the menu if hidden. */
	private static CheckBox check(MapActivity map, String ref) {
		// Opens the panel through the same menu item a user would press.
		if (!panel(map).isVisible()) {
			shadowOf(map).clickMenuItem(R.id.menu_map_services);
			idle();
		}
		// Only rows currently laid out are searched; each row is a CheckBox tagged with its
		// Service.
		ViewGroup list = (ViewGroup) map.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBox box = (CheckBox) list.getChildAt(i);
			if (((Service) box.getTag()).getRef().equals(ref)) {
				// performClick toggles the box, so calling check twice on a ref unselects the
				// service.
				box.performClick();
				return box;
			}
		}
		// An unknown ref fails the test here rather than returning null.
		throw new AssertionError("no service " + ref);
	}

	/** The view showing the text, or the first EditText for null. */
	private static View find(View view, String text) {
		// Depth-first, first match wins; buttons match too, since Button extends TextView, which
		// is how the OK and menu buttons are found.
		if (text == null ? view instanceof EditText : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
