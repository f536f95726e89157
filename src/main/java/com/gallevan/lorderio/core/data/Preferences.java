/*
 * Reads the app's settings from the default shared preferences of the application context, and
 * each getter supplies its own default when the key is unset. Numeric settings are stored as
 * strings and parsed with Integer.parseInt, which throws NumberFormatException if a stored value
 * is not a whole number.
 */
package com.gallevan.lorderio.core.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gallevan.lorderio.core.AiBusTracker;

public class Preferences {

    public static String KEY_AUTO_REFRESH = "auto_refresh";
    public static String KEY_REFRESH_FREQ = "refresh_freq";
    public static String KEY_ARRIVAL_SOUND = "arrival_sound";
    public static String KEY_NB_DEPARTURE = "nb_departure";
    public static String KEY_SORT_BY = "sort_by";
    /**
     * These are the values for the sort_by setting; its default string "1" parses to
     * SORT_BY_ARRIVAL_TIME.
     */
    public static int SORT_BY_ARRIVAL_TIME = 1;
    public static int SORT_BY_ARRIVAL_SERVICE = 2;
    public static String KEY_UPDATE_WIFI_ONLY = "update_wifi_only";
    public static String KEY_START_FAVORIS_PAGE = "start_page_favoris";
    
    /**
     * The preferences are fetched again on every call, so a changed setting is seen on the next
     * read.
     */
    private static SharedPreferences getDefautPrefs() {
    	return PreferenceManager.getDefaultSharedPreferences(AiBusTracker.getContext());
    }

    public static boolean getAutoRefresh() {
        return getDefautPrefs().getBoolean(KEY_AUTO_REFRESH, true);
    }

    public static int getRefreshFreq() {
        final String freq = getDefautPrefs().getString(KEY_REFRESH_FREQ, "60");
        return Integer.parseInt(freq);
    }

    public static int getArrivalSound() {
        final String arrival = getDefautPrefs().getString(KEY_ARRIVAL_SOUND, "2");
        return Integer.parseInt(arrival);
    }

    public static int getNbDeparture() {
        final String nb = getDefautPrefs().getString(KEY_NB_DEPARTURE, "4");
        return Integer.parseInt(nb);
    }

    public static int getSortBy() {
        final String sort = getDefautPrefs().getString(KEY_SORT_BY, "1");
        return Integer.parseInt(sort);
    }

    /**
     * Always returns false; no stored preference is read.
     */
    public static boolean getUpdateAtStart() {
        return false;
    }
    
    public static boolean getUpdateWifiOnly() {
        return getDefautPrefs().getBoolean(KEY_UPDATE_WIFI_ONLY, true);
    }

    public static boolean getStartPageFavoris() {
        return getDefautPrefs().getBoolean(KEY_START_FAVORIS_PAGE, false);
    }
}
