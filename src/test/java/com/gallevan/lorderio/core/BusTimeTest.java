/*
 * Drives the bus times screen against the local web service data. It checks which disruption
 * alerts a stop gets and how "don't show again" removes one, and the departure groups and arrival
 * alert. It also covers the refresh timer, which stops with the screen and skips ticks while a
 * load runs, the error alerts, and the display and sort rules of TimeData and BusTimeList. Screens
 * are built by open for a stop code, alerts are read from the dialogs Robolectric records, and
 * newProcess shows what survives a restart.
 */
package com.gallevan.lorderio.core;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.gallevan.lorderio.core.data.BusTime;
import com.gallevan.lorderio.core.data.BusTimeList;
import com.gallevan.lorderio.core.data.Disruption;
import com.gallevan.lorderio.core.data.TimeData;
import com.gallevan.lorderio.core.utils.WSObject;
import com.gallevan.lorderio.core.views.BusTimeActivity;
import com.gallevan.lorderio.core.views.MapActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Bus times of a stop: departures by service, disruptions, refresh, arrival alert, menu.
 */
public class BusTimeTest extends AppTestCase {

	@Test
	public void busTimesOfAStop() throws Exception {
		launch();
		// Written before the screen opens so that its first load already runs with this value.
		pref("arrival_sound", "1440");
		List<ShadowMediaPlayer> played = new ArrayList<ShadowMediaPlayer>();
		// Records every MediaPlayer created from now on, so the count shows how many sounds the
		// screen started.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
		BusTimeActivity screen = open("1002").get();
		// D1 (whole network) and D3 (stop ref 102), not D2 (service 40 does not stop here)
		waitFor(() -> alerts().size() == 2);
		assertEquals(asList("Network disruption", "Bus stop disruption"), alerts());
		ExpandableListView list = screen.findViewById(R.id.timeListView);
		var adapter = list.getExpandableListAdapter();
		Map<?, ?> group = (Map<?, ?>) adapter.getGroup(0);
		BusTime first = DataProvider.getInstance().getBusTimes().getObjectFromIndex(0);
		// The first group row shows the first BusTime's service and first time, and its remaining
		// times become children. A service with n times thus has n-1 children, and one footer view
		// is expected.
		assertEquals(asList(2, first.getMnemoService(), first.getTimeDatas().getObjectFromIndex(0).getTimeDisplay(), first.getTimeDatas().size() - 1, 1),
				asList(adapter.getGroupCount(), group.get("SERVICE"), group.get("TIME"), adapter.getChildrenCount(0), list.getFooterViewsCount()));
		// arrival alert
		assertEquals(1, played.size());
		// SOUND was registered with the shadow player in AppTestCase, so creating it gives a
		// player; the vibrator must have run for 300 ms.
		assertEquals(DataSource.toDataSource(SOUND), played.get(0).getDataSource());
		assertEquals(300, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		// "don't show again" on the stop disruption, then OK: a reload shows the network one only
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
				if (title(dialog).equals("Bus stop disruption")) {
					dialog.findViewById(R.id.disruptionDontDisplay).performClick();
				}
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
		}
		shadowOf(screen).clickMenuItem(R.id.menu_refresh);
		// The refresh reloads the disruptions, and the memoised stop disruption is no longer
		// shown.
		waitFor(() -> alerts().size() == 1);
		assertEquals(asList("Network disruption"), alerts());

		shadowOf(screen).clickMenuItem(R.id.menu_favorite);
		assertEquals(screen.getString(R.string.favoriteAddedMessage), ShadowToast.getTextOfLatestToast());
		assertEquals("1002", DataProvider.getInstance().getFavorites().get(0).getStopId());
		shadowOf(screen).clickMenuItem(R.id.menu_show_on_map);
		// Show on map starts MapActivity with this stop's code as an extra.
		Intent map = shadowOf(screen).getNextStartedActivity();
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("1002", map.getStringExtra(MapActivity.EXTRA_SELECTED_BUS_STOP_CODE));
	}

	@Test
	public void autoRefreshOfTheScreenInFrontNeverDuringALoad() throws Exception {
		launch();
		pref("refresh_freq", "30");
		ActivityController<BusTimeActivity> screen = open("1028");
		// The load is over once the latest alert is the untitled one shown for a stop without
		// departures.
		waitFor(() -> "".equals(latestAlert()));
		// another bus times screen over it and back (as from the map)
		screen.pause().stop();
		// A second screen loads stop 1001 over the first, replacing the departures that
		// DataProvider holds.
		ActivityController<BusTimeActivity> other = open("1001");
		waitFor(() -> alerts().contains("Service disruption"));
		other.pause().stop().destroy();
		screen.restart().resume();
		List<Runnable> requests = new ArrayList<Runnable>();
		// From here each AsyncTask is queued in requests instead of run, so the loads started can
		// be counted and run by hand.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		var looper = shadowOf(Looper.getMainLooper());
		// With refresh_freq 30, nothing starts in the first 29 s after resume, and second 30
		// starts one load.
		looper.idleFor(Duration.ofSeconds(29));
		assertEquals(0, requests.size());
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals(1, requests.size());
		// the load is still running at the next ticks
		looper.idleFor(Duration.ofSeconds(60));
		// Two more 30 s ticks pass while the queued load has not run, and no second load is
		// queued.
		assertEquals(1, requests.size());
		// Paused before the queued load runs, so the load completes with the screen in the
		// background.
		screen.pause();
		while (!requests.isEmpty()) {
			requests.remove(0).run();
			looper.idle();
		}
		// the stop reloaded is this screen's one (1028 has no departures)
		assertEquals(0, DataProvider.getInstance().getBusTimes().size());
		looper.idleFor(Duration.ofSeconds(60));
		// No tick fires while the screen is paused.
		assertEquals(0, requests.size());
	}

	@Test
	public void disruptionAlertsRebuiltOnRecreation() throws Exception {
		launch();
		ActivityController<BusTimeActivity> screen = open("1002");
		waitFor(() -> alerts().size() == 2);
		// recreate destroys the screen and builds a new one from its saved state.
		screen.recreate();
		// the dialogs rebuilt on the new screen keep their disruption
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Selecting by owner leaves out the dialogs of the destroyed screen.
			if (dialog.getOwnerActivity() == screen.get() && !(dialog instanceof ProgressDialog)) {
				messages.add(((TextView) dialog.findViewById(R.id.disruptionContent)).getText().toString());
			}
		}
		assertTrue(messages.contains("Place de la République: stop moved 50 m north during roadworks."));
	}

	@Test
	public void noDepartureFaultAndNoNetwork() throws Exception {
		launch();
		ExpandableListView list = open("1028").get().findViewById(R.id.timeListView);
		waitFor(() -> "".equals(latestAlert()));
		assertEquals("No departure is planned at this stop.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No footer is added when a stop has no departures.
		assertEquals(0, list.getFooterViewsCount());

		// An unknown stop code makes the web service fail, which gives the server error alert.
		open("9999");
		waitFor(() -> "Bus time server error".equals(latestAlert()));

		var network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		var info = network.getActiveNetworkInfo();
		// With no active network the load reports a connection error; restoring the network and
		// refreshing fills the list with the two services of 1001.
		shadowOf(network).setActiveNetworkInfo(null);
		BusTimeActivity screen = open("1001").get();
		waitFor(() -> "Connection error".equals(latestAlert()));
		shadowOf(network).setActiveNetworkInfo(info);
		shadowOf(screen).clickMenuItem(R.id.menu_refresh);
		ExpandableListView times = screen.findViewById(R.id.timeListView);
		waitFor(() -> times.getExpandableListAdapter() != null && times.getExpandableListAdapter().getGroupCount() == 2);
	}

	@Test
	public void departureRules() throws Exception {
		launch();
		TimeData data = new TimeData();
		data.setTime("17:40");
		data.setNameDest("Stade");
		List<String> shown = new ArrayList<String>();
		// A value of 2 shows "< 2 mn", 3 to 59 show minutes, and 60 shows the clock time "17:40".
		for (int minutes : new int[] {2, 3, 59, 60}) {
			data.setMinutes(minutes);
			shown.add(data.getTimeDisplay());
		}
		assertEquals(asList("< 2 mn", "3 mn", "59 mn", "17:40"), shown);
		assertEquals("Stade", data.getDisplayDest());
		data.setReliability("V");
		assertEquals("Service Diverted", data.getDisplayDest());
		// Type P wins over the diversion set just before, giving "Part route" although reliability
		// is still V.
		data.setType("P");
		assertEquals("Part route", data.getDisplayDest());

		BusTimeList list = new BusTimeList();
		list.addObject(busTime("40", 12));
		list.addObject(busTime("10"));
		list.addObject(busTime("30", 3));
		list.addObject(busTime("20", 5, 1));
		// Arrival order follows each BusTime's first minutes: 30 (3), 20 (5), 40 (12), then 10,
		// which has no times, last.
		list.sortByArrivalTime();
		assertEquals(asList("30", "20", "40", "10"), list.getList().stream().map(BusTime::getRefService).collect(toList()));
		list.sortByService();
		assertEquals(asList("10", "20", "30", "40"), list.getList().stream().map(BusTime::getRefService).collect(toList()));
	}

	@Test
	public void disruptionRules() throws Exception {
		launch();
		BusTimeList list = new BusTimeList();
		list.addObject(busTime("10", 5));
		list.getObjectFromIndex(0).setServiceDiversion(true);
		// A service diversion alone does not raise the flag; a stop disruption does.
		assertFalse(list.hasDisruptionsFlag());
		list.getObjectFromIndex(0).setBusStopDisruption(true);
		assertTrue(list.hasDisruptionsFlag());
		// affected: global, a listed service, the stop by its ref (1002 is ref 102)
		List<Boolean> affected = new ArrayList<Boolean>();
		for (String dis : new String[] {"1:[]", "2:[10]", "2:[40]", "3:[102]", "3:[1002]", "4:[10]"}) {
			// "2:[10]" becomes "type:2,targets:[10]". Type 3 matches the stop by its ref 102, not
			// its code 1002, and type 4 matches nothing.
			affected.add(list.isDisruptionAffected(disruption("type:" + dis.replace(":", ",targets:"))));
		}
		assertEquals(asList(true, true, false, true, false, false), affected);

		// Memoising D2 removes it from the valid disruptions, while D1 and D3 remain.
		DataProvider.getInstance().addDisruptionMemo(disruption("ref:D2,type:2,targets:[40]"));
		assertEquals(asList("D1", "D3"), validRefs());
		// the memo is kept in the cache for the next start
		newProcess();
		assertEquals(asList("D1", "D3"), validRefs());
	}

	/**
	 * setup runs create, start and resume; callers keep the controller to drive the screen's later
	 * lifecycle.
	 */
	private static ActivityController<BusTimeActivity> open(String stopId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusTimeActivity.class);
		intent.putExtra(BusTimeActivity.EXTRA_BUS_STOP_CODE, stopId);
		return Robolectric.buildActivity(BusTimeActivity.class, intent).setup();
	}

	private static void pref(String key, String value) {
		// commit writes synchronously, so the value is in place before the next screen is opened.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	private static String title(Dialog dialog) {
		return String.valueOf(shadowOf((AlertDialog) dialog).getTitle());
	}

	/** Titles of the alerts on screen */
	private static List<String> alerts() {
		// ProgressDialog extends AlertDialog, so loading indicators are kept out of the titles.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && !(d instanceof ProgressDialog))
				.map(BusTimeTest::title).collect(toList());
	}

	private static String latestAlert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown or the latest one is a progress dialog; the callers
		// test with "expected".equals, so null is only a mismatch.
		return (dialog == null || dialog instanceof ProgressDialog) ? null : title(dialog);
	}

	/**
	 * One TimeData per minutes value at stop 1002, so calling it with no values gives a service
	 * without times.
	 */
	private static BusTime busTime(String service, int... minutes) {
		BusTime time = new BusTime();
		time.setRefService(service);
		time.setStopId("1002");
		for (int m : minutes) {
			TimeData data = new TimeData();
			data.setMinutes(m);
			time.getTimeDatas().addObject(data);
		}
		return time;
	}

	private static Disruption disruption(String fields) throws Exception {
		Disruption dis = new Disruption();
		// Level 1 is added to every disruption; org.json accepts the unquoted keys and values.
		dis.initFromWSObject(new WSObject(new JSONObject("{level:1," + fields + "}")));
		return dis;
	}

	private static List<String> validRefs() throws Exception {
		// Loads the three disruptions into DataProvider as if fetched, then returns the refs of
		// those not memoised.
		DataProvider.getInstance().getDisruptions().initFromWSObject(new WSObject(new JSONObject(
				"{disruptions:[{ref:D1,type:1,level:1,targets:[]},{ref:D2,type:2,level:3,targets:[40]},{ref:D3,type:3,level:2,targets:[102]}]}")));
		return DataProvider.getInstance().getValidDisruptions().stream().map(Disruption::getObjectId).collect(toList());
	}
}
