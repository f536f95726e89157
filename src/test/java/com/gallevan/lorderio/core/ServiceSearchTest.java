/*
 * Tests the browse path from service to destination to stop to bus times in two forms:
 * ServiceSearchFragmentActivity, which shows its three ListFragments one at a time, and the older
 * chain of ListActivity screens. It also covers the services search box and adding each fragment
 * to a plain container. names reads an adapter's rows, taking "NAME" from map rows. assertBusTimes
 * checks the BusTimeActivity intent that a stop click starts.
 */
package com.gallevan.lorderio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gallevan.lorderio.core.views.BusTimeActivity;
import com.gallevan.lorderio.core.views.MainActivity;
import com.gallevan.lorderio.core.views.ServiceSearchActivity;
import com.gallevan.lorderio.core.views.ServiceSearchBusStopActivity;
import com.gallevan.lorderio.core.views.ServiceSearchBusStopFragment;
import com.gallevan.lorderio.core.views.ServiceSearchDestActivity;
import com.gallevan.lorderio.core.views.ServiceSearchDestFragment;
import com.gallevan.lorderio.core.views.ServiceSearchFragment;
import com.gallevan.lorderio.core.views.ServiceSearchFragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ServiceSearchTest extends AppTestCase {

	// Stops of service 10 toward dest 12 (terminus 101 has no departure), by name
	private static final List<String> STOPS_10_12 = Arrays.asList("Collège Jean Moulin", "Hôpital Nord", "Hôtel de Ville",
			"Marché Couvert", "Place de la République", "Rue des Tanneurs", "Square des Tilleuls");

	@Test
	public void serviceDestStopBusTimesAndBack() throws Exception {
		ServiceSearchFragmentActivity search = open();
		ListFragment services = fragment(search, R.id.serviceSearchFragment);
		ListFragment dests = fragment(search, R.id.serviceSearchDestFragment);
		ListFragment stops = fragment(search, R.id.serviceSearchBusStopFragment);
		assertTrue(services.isVisible() && dests.isHidden() && stops.isHidden());

		click(services, 0);
		// The destination fragment slides in with a TranslateAnimation.
		assertTrue(dests.isVisible() && dests.getView().getAnimation() instanceof TranslateAnimation);
		// The title shows the current level and the back title shows the previous one.
		assertEquals("Destinations Services", labels(dests));
		// Sorted by name here, unlike the older flow below.
		assertEquals(Arrays.asList("Gare Centrale", "Hôpital Nord"), names(dests.getListAdapter()));

		click(dests, 0);
		assertTrue(stops.isVisible());
		assertEquals("Bus stops Destinations", labels(stops));
		assertEquals(STOPS_10_12, names(stops.getListAdapter()));
		click(stops, 1);
		// Row 1 of the stop list is stop 1008.
		assertBusTimes(search, "1008");

		// Each back title hides its own fragment and shows the one before it.
		stops.getView().findViewById(R.id.serviceSearchBackTitle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(stops.isHidden() && dests.isVisible());
		dests.getView().findViewById(R.id.serviceSearchBackTitle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dests.isHidden() && services.isVisible());
	}

	@Test
	public void olderActivityFlowAndUp() throws Exception {
		launch();
		ListActivity services = Robolectric.buildActivity(ServiceSearchActivity.class).setup().get();
		// Rows read "mnemo - first destination - second destination".
		assertEquals("1 - Gare Centrale - Hôpital Nord", names(services.getListAdapter()).get(0));
		services.getListView().performItemClick(null, 0, 0);
		ListActivity dests = follow(services, ServiceSearchDestActivity.class);
		// The service's own order, not sorted
		assertEquals(Arrays.asList("Hôpital Nord", "Gare Centrale"), names(dests.getListAdapter()));
		dests.getListView().performItemClick(null, 1, 1);
		ListActivity stops = follow(dests, ServiceSearchBusStopActivity.class);
		assertEquals(STOPS_10_12, names(stops.getListAdapter()));
		stops.getListView().performItemClick(null, 0, 0);
		// Row 0 of the stop list is stop 1006.
		assertBusTimes(stops, "1006");

		for (Activity up : new Activity[] { services, dests, stops }) {
			shadowOf(up).clickMenuItem(android.R.id.home);
			// Up finishes each screen and starts another one.
			assertTrue(up.isFinishing() && shadowOf(up).getNextStartedActivity() != null);
		}
	}

	@Test
	public void servicesSortedFilteredAndCleared() throws Exception {
		ServiceSearchFragmentActivity search = open();
		ListFragment services = fragment(search, R.id.serviceSearchFragment);
		EditText text = (EditText) search.findViewById(R.id.searchText);
		View clear = search.findViewById(R.id.clearSearchBtn);
		assertEquals("1 2 3 4", mnemos(services));
		// The clear button stays hidden while the field is empty.
		assertEquals(View.INVISIBLE, clear.getVisibility());
		// Each search sorts the list again
		Collections.reverse(DataProvider.getInstance().getServices().getList());

		// Prefix of "mnemo - name", ignoring case and spaces, on the search key
		text.setText(" 2-UNIV");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// " 2-UNIV" matches the service whose label begins "2 - Univ" once case and spaces are set
		// aside.
		assertEquals("2", mnemos(services));
		assertEquals(View.VISIBLE, clear.getVisibility());
		// A name alone is no prefix; search button
		text.setText("Gare");
		((ViewGroup) clear.getParent()).getChildAt(2).performClick();
		assertEquals("", mnemos(services));

		clear.performClick();
		assertEquals("", text.getText().toString());
		assertEquals("1 2 3 4", mnemos(services));
		assertEquals(View.INVISIBLE, clear.getVisibility());
	}

	@Test
	public void listFragmentsAddedToAContainer() throws Exception {
		ServiceSearchFragmentActivity search = open();
		for (ListFragment fragment : new ListFragment[] { new ServiceSearchFragment(), new ServiceSearchDestFragment(), new ServiceSearchBusStopFragment() }) {
			search.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
			search.getSupportFragmentManager().executePendingTransactions();
			assertTrue(fragment.isVisible());
		}
	}

	private static ServiceSearchFragmentActivity open() throws Exception {
		MainActivity main = launch();
		ArrayList<View> button = new ArrayList<>();
		main.getWindow().getDecorView().findViewsWithText(button, main.getString(R.string.main_service_search), View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		return follow(main, ServiceSearchFragmentActivity.class);
	}

	private static ListFragment fragment(ServiceSearchFragmentActivity activity, int id) {
		return (ListFragment) activity.getSupportFragmentManager().findFragmentById(id);
	}

	private static void click(ListFragment fragment, int position) {
		// Items are clicked with a null view.
		fragment.getListView().performItemClick(null, position, position);
		// Runs the show and hide transactions now, so the visibility assertions see them.
		fragment.getFragmentManager().executePendingTransactions();
	}

	private static String labels(ListFragment fragment) {
		return ((TextView) fragment.getView().findViewById(R.id.serviceSearchTitle)).getText() + " "
				+ ((TextView) fragment.getView().findViewById(R.id.serviceSearchBackTitle)).getText();
	}

	private static String mnemos(ListFragment services) {
		String mnemos = "";
		for (String name : names(services.getListAdapter())) {
			// Takes only the first character of each row, so "1 2 3 4" holds only while mnemos are
			// one character long.
			mnemos += " " + name.substring(0, 1);
		}
		return mnemos.trim();
	}

	static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Map rows give their "NAME" entry; other rows use toString, as the ListActivity
			// flow's do.
			names.add(item instanceof Map ? (String) ((Map<?, ?>) item).get("NAME") : item.toString());
		}
		return names;
	}

	static void assertBusTimes(Activity from, String stopId) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(BusTimeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(stopId, intent.getStringExtra(BusTimeActivity.EXTRA_BUS_STOP_CODE));
	}
}
