/*
 * Opens the stop search screen from the main screen's button and checks its list of stop names.
 * The checks cover sorted order, prefix filtering that ignores spaces and case, the clear button's
 * visibility, and opening bus times from a filtered row.
 */
package com.gallevan.lorderio.core;

import static com.gallevan.lorderio.core.ServiceSearchTest.assertBusTimes;
import static com.gallevan.lorderio.core.ServiceSearchTest.names;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.gallevan.lorderio.core.views.BusStopSearchActivity;
import com.gallevan.lorderio.core.views.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class BusStopSearchTest extends AppTestCase {

	@Test
	public void searchStopAndOpenBusTimes() throws Exception {
		BusStopSearchActivity search = open();
		View clear = search.findViewById(R.id.clearSearchBtn);
		List<String> all = names(search.getListAdapter());
		assertEquals(28, all.size());
		// The clear button stays hidden while the search text is empty.
		assertEquals(View.INVISIBLE, clear.getVisibility());

		((EditText) search.findViewById(R.id.searchText)).setText("rue d");
		((ViewGroup) clear.getParent()).getChildAt(2).performClick();
		assertEquals(Arrays.asList("Rue de Bâle", "Rue de la Paix", "Rue des Tanneurs", "Rue des Vignes", "Rue du Moulin"),
				names(search.getListAdapter()));
		assertEquals(View.VISIBLE, clear.getVisibility());
		// The first filtered row, Rue de Bâle, must lead to the bus times of stop 1022.
		search.getListView().performItemClick(null, 0, 0);
		assertBusTimes(search, "1022");

		// Clearing restores the full list in its first order and hides the button again.
		clear.performClick();
		assertEquals(all, names(search.getListAdapter()));
		assertEquals(View.INVISIBLE, clear.getVisibility());
	}

	@Test
	public void stopsSortedByNameAndFilteredByPrefix() throws Exception {
		BusStopSearchActivity search = open();
		// The service sends them by stop id
		List<String> sorted = new ArrayList<>(names(search.getListAdapter()));
		Collections.sort(sorted);
		assertEquals(sorted, names(search.getListAdapter()));

		EditText text = (EditText) search.findViewById(R.id.searchText);
		// Spaces and case are dropped on both sides, so " RUEDES " becomes "ruedes", and "Rue des
		// Tanneurs" matches once its spaces are removed.
		text.setText(" RUEDES ");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Arrays.asList("Rue des Tanneurs", "Rue des Vignes"), names(search.getListAdapter()));
		// Prefix only: not "Collège Jean Moulin" nor "Rue du Moulin"
		text.setText("moulin");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(0, search.getListAdapter().getCount());
	}

	private static BusStopSearchActivity open() throws Exception {
		MainActivity main = launch();
		ArrayList<View> button = new ArrayList<>();
		// The button is found by its visible label rather than by an id.
		main.getWindow().getDecorView().findViewsWithText(button, main.getString(R.string.main_bus_stop_search), View.FIND_VIEWS_WITH_TEXT);
		button.get(0).performClick();
		return follow(main, BusStopSearchActivity.class);
	}
}
