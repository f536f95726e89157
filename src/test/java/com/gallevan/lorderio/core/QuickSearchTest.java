/*
 * Tests QuickSearchActivity, reached through the main screen's "Quick search" button: stop
 * autocomplete, opening bus times, and favorites kept in DataProvider across newProcess restarts.
 * The helpers click views by visible text, fill and submit the add-favorite dialog, drive a
 * favorite row's context menu and read the rows back as "name stopId". Each helper idles the main
 * looper, so dialogs and list changes are in place before assertions run. complete builds its own
 * AutoCompleteAdapter to test the prefix filter without the activity.
 */
package com.gallevan.lorderio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevan.lorderio.core.data.Favorite;
import com.gallevan.lorderio.core.data.FavoritesBackupAgent;
import com.gallevan.lorderio.core.utils.AutoCompleteAdapter;
import com.gallevan.lorderio.core.views.BusTimeActivity;
import com.gallevan.lorderio.core.views.QuickSearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Quick search by stop name and the favorites. */
public class QuickSearchTest extends AppTestCase {

	@Test
	public void searchStopAddFavoriteKeepItDeleteIt() throws Exception {
		QuickSearchActivity qs = open();
		AutoCompleteTextView stop = qs.findViewById(R.id.textStopId);
		stop.setText("gare");
		// Filtering runs off the main thread, so the test waits until the single "gare" suggestion
		// is in.
		waitFor(() -> stop.getAdapter().getCount() == 1);
		stop.setText((String) stop.getAdapter().getItem(0));
		click(qs, "Bus times");
		assertBusTimes(qs, "1001");

		// A valid, new favorite closes its popup.
		assertFalse(addFavorite(qs, "Home", "1001").isShowing());
		assertEquals(Arrays.asList("Home 1001"), rows(qs));
		assertEquals(FavoritesBackupAgent.class.getName(), qs.getApplicationInfo().backupAgentName);

		newProcess();
		qs = open();
		assertEquals(Arrays.asList("Home 1001"), rows(qs));
		ListView list = qs.findViewById(R.id.favoritesList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertBusTimes(qs, "1001");
		contextMenu(qs, 0, "Delete");
		assertEquals(Collections.emptyList(), rows(qs));
		newProcess();
		assertTrue(DataProvider.getInstance().getFavorites().isEmpty());
	}

	@Test
	public void emptyUnknownAndDuplicateStopsAlert() throws Exception {
		QuickSearchActivity qs = open();
		click(qs, "Bus times");
		assertAlert(qs, R.string.dialog_error_bus_stop_not_specified);
		((EditText) qs.findViewById(R.id.textStopId)).setText("Nowhere");
		click(qs, "Bus times");
		assertAlert(qs, R.string.dialog_error_bus_stop_invalid);
		assertEquals(null, shadowOf(qs).getNextStartedActivity());

		addFavorite(qs, "Home", "1001");
		AlertDialog popup = addFavorite(qs, "Work", "1099");
		assertAlert(qs, R.string.dialog_error_bus_stop_invalid);
		assertTrue(popup.isShowing());
		((EditText) popup.findViewById(R.id.favoriteStopId)).setText("1001");
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertAlert(qs, R.string.dialog_error_already_added);
		assertTrue(popup.isShowing());
		assertEquals(Arrays.asList("Home 1001"), rows(qs));
	}

	@Test
	public void favoriteIdsStayDistinctAndRowsMatchTheirFavorite() throws Exception {
		DataProvider data = DataProvider.getInstance();
		for (String stopId : new String[] { "1001", "1002", "1003" }) {
			assertTrue(data.addFavorite("F" + stopId, stopId));
		}
		// A second favorite for a stop already saved is refused, whatever its name.
		assertFalse(data.addFavorite("Again", "1002"));
		int deletedId = find("1002").getId();
		data.deleteFavorite(deletedId);
		assertTrue(data.addFavorite("F1004", "1004"));
		assertTrue(data.addFavorite("F1005", "1005"));
		// 1004 takes the id freed by deleting 1002's favorite, 1005 takes a new one, so four
		// favorites hold four distinct ids.
		assertEquals(deletedId, find("1004").getId());
		Set<Integer> ids = new HashSet<>();
		for (Favorite fav : data.getFavorites()) {
			ids.add(fav.getId());
		}
		assertEquals(4, ids.size());

		QuickSearchActivity qs = open();
		List<String> rows = rows(qs);
		contextMenu(qs, 2, "Next departure");
		// The row order is not assumed: the expected stop is read from the row itself.
		assertBusTimes(qs, rows.get(2).split(" ")[1]);
		contextMenu(qs, 1, "Delete");
		String deleted = rows.remove(1);
		assertEquals(null, find(deleted.split(" ")[1]));
		// Compared as sets, since the order may change after a delete.
		assertEquals(new HashSet<>(rows), new HashSet<>(rows(qs)));
	}

	@Test
	public void autoCompleteMatchesNamePrefixUpToTheLimit() throws Exception {
		launch();
		List<String> names = DataProvider.getInstance().getBusStops().getBusStopSearchListForMode(Static.getConstants().QUICK_SEARCH_MODE());
		assertEquals(Arrays.asList("Rue des Tanneurs", "Rue de la Paix", "Rue de Bâle", "Rue des Vignes"), complete(names, "RUEDE"));
		assertEquals(Arrays.asList("Rue du Moulin"), complete(names, "rue du"));
		assertEquals(Collections.emptyList(), complete(names, "moulin"));
		List<String> many = new ArrayList<>();
		int limit = Static.getConstants().AUTO_COMPLETE_LIMIT();
		// limit + 1 names, "Stop 0" to "Stop limit", all matching "stop", so exactly one must be
		// cut.
		for (int i = 0; i <= limit; i++) {
			many.add("Stop " + i);
		}
		assertEquals(limit, complete(many, "stop").size());
	}

	private static QuickSearchActivity open() throws Exception {
		Activity main = launch();
		click(main, "Quick search");
		return follow(main, QuickSearchActivity.class);
	}

	private static void click(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		// The first matching view gets the click, so the text has to single out one button.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the popup from "Add favorite" and presses Add; returns the popup. */
	private static AlertDialog addFavorite(QuickSearchActivity qs, String name, String stopId) {
		click(qs, "Add favorite");
		// The popup is the latest dialog shown, opened by the click just before.
		AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) popup.findViewById(R.id.favoriteName)).setText(name);
		((EditText) popup.findViewById(R.id.favoriteStopId)).setText(stopId);
		// A rejected entry leaves the popup open, so it is returned for the caller to check
		// isShowing or correct the fields.
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return popup;
	}

	/** Long-presses a favorite row and picks the item of the context menu. */
	private static void contextMenu(QuickSearchActivity qs, int row, String item) {
		((ListView) qs.findViewById(R.id.favoritesList)).getChildAt(row).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i).toString().equals(item)) {
				// If no entry has that text, nothing is clicked.
				menu.performItemClick(menu.getChildAt(i), i, i);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The favorite rows as shown: "name stopId". */
	private static List<String> rows(QuickSearchActivity qs) {
		// Idling first lets the list take the latest change; only rows currently laid out are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = qs.findViewById(R.id.favoritesList);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.favName)).getText() + " "
					+ ((TextView) list.getChildAt(i).findViewById(R.id.favStopId)).getText());
		}
		return rows;
	}

	private static Favorite find(String stopId) {
		// Returns the first favorite for the stop, or null when none exists.
		for (Favorite fav : DataProvider.getInstance().getFavorites()) {
			if (fav.getStopId().equals(stopId)) {
				return fav;
			}
		}
		return null;
	}

	private static void assertBusTimes(Activity from, String stopId) {
		// Consumes the next started intent, so each call checks a new launch.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(BusTimeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(stopId, intent.getStringExtra(BusTimeActivity.EXTRA_BUS_STOP_CODE));
	}

	private static void assertAlert(Activity activity, int message) {
		shadowOf(Looper.getMainLooper()).idle();
		// Compares against the latest alert only, so earlier alerts are ignored.
		assertEquals(activity.getString(message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@SuppressWarnings("unchecked")
	private static List<String> complete(List<String> names, String text) throws Exception {
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(Static.getApplication(), android.R.layout.simple_list_item_1, android.R.id.text1, names);
		// A one-element array lets the filter listener set the flag from inside the lambda.
		boolean[] done = { false };
		// The filter completes asynchronously and then calls the listener; waitFor polls until it
		// has.
		adapter.getFilter().filter(text, count -> done[0] = true);
		waitFor(() -> done[0]);
		List<String> found = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			found.add(adapter.getItem(i));
		}
		return found;
	}
}
