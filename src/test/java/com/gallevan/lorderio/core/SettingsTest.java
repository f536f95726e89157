/*
 * Checks that SettingsActivity and data.Preferences agree: the screen shows the values the getters
 * return, and changing each preference on the screen changes what its getter returns. KEYS and
 * read() name the same seven preferences in the same order, so the lists from shown() and read()
 * compare position by position. tap finds a preference's row in the screen's list view and clicks
 * it.
 */
package com.gallevan.lorderio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.gallevan.lorderio.core.data.Preferences;
import com.gallevan.lorderio.core.views.MainActivity;
import com.gallevan.lorderio.core.views.SettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen stores what data.Preferences reads. */
@SuppressWarnings("deprecation")
public class SettingsTest extends AppTestCase {

	/**
	 * The order must match read(). ListPreference keys hold numeric strings; the others are
	 * CheckBoxPreference.
	 */
	private static final String[] KEYS = { "refresh_freq", "arrival_sound", "nb_departure", "sort_by", "auto_refresh", "update_wifi_only",
			"start_page_favoris" };

	@Test
	public void settingsFromMainMenu() throws Exception {
		MainActivity main = launch();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		SettingsActivity settings = follow(main, SettingsActivity.class);
		tap(settings, "update_wifi_only");
		// Tapping a checkbox toggles it, so a default of true reads false afterwards.
		assertFalse(Preferences.getUpdateWifiOnly());
	}

	@Test
	public void screenShowsAndStoresWhatPreferencesReads() throws Exception {
		// Read before the screen exists, then again after it is built: building the screen must
		// store no value that differs from these defaults.
		List<Object> defaults = read();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// the screen shows the defaults Preferences reads, and keeps them
		assertEquals(defaults, shown(settings));
		assertEquals(defaults, read());

		// each one changed through the screen (lists to their last entry) changes what Preferences returns
		for (String key : KEYS) {
			Preference pref = tap(settings, key);
			if (pref instanceof ListPreference) {
				// Lists are set to their last entry; checkboxes were toggled by the tap alone.
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(((ListPreference) pref).getEntries().length - 1);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		// The lists reach 300, 5, 6 and 2; auto_refresh and update_wifi_only flip to false and
		// start_page_favoris to true, so their defaults are true, true and false.
		assertEquals(Arrays.asList(300, 5, 6, 2, false, false, true), read());
	}

	private static List<Object> read() {
		return Arrays.asList(Preferences.getRefreshFreq(), Preferences.getArrivalSound(), Preferences.getNbDeparture(), Preferences.getSortBy(),
				Preferences.getAutoRefresh(), Preferences.getUpdateWifiOnly(), Preferences.getStartPageFavoris());
	}

	private static List<Object> shown(SettingsActivity settings) {
		List<Object> values = new ArrayList<Object>();
		for (String key : KEYS) {
			Preference pref = settings.findPreference(key);
			// A list value must parse as an int; any other string throws NumberFormatException.
			values.add(pref instanceof ListPreference ? (Object) Integer.parseInt(((ListPreference) pref).getValue())
					: (Object) ((CheckBoxPreference) pref).isChecked());
		}
		return values;
	}

	/** Clicks the preference's row, then lets a list's dialog lay out. */
	private static Preference tap(SettingsActivity settings, String key) {
		Preference pref = settings.findPreference(key);
		ListView list = settings.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Compared by identity against the adapter item, and clicked with a null view.
			if (list.getItemAtPosition(i) == pref) {
				list.performItemClick(null, i, 0);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		return pref;
	}
}
