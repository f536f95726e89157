/*
 * Covers the start of the app: MainActivity hands over to LoadDataActivity, which downloads the
 * data on first start and reads the cache later. Further tests cover the topology rules of the
 * cache, the update check at launch, load errors and their alerts, messages for fault codes,
 * freeing memory, and wiping the cache when the app version changes. Tests switch the served data
 * through useWebService, simulate restarts with newProcess, and wait for background work with
 * waitFor or settle. Alerts are read through ShadowAlertDialog's latest dialog, so each check
 * concerns the most recent one.
 */
package com.gallevan.lorderio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.gallevan.lorderio.core.data.DestList;
import com.gallevan.lorderio.core.data.IBTList;
import com.gallevan.lorderio.core.data.Service;
import com.gallevan.lorderio.core.data.ServiceList;
import com.gallevan.lorderio.core.utils.DataCacheLoader;
import com.gallevan.lorderio.core.utils.DatabaseCacheManager;
import com.gallevan.lorderio.core.utils.WSError;
import com.gallevan.lorderio.core.views.LoadDataActivity;
import com.gallevan.lorderio.core.views.MainActivity;
import com.gallevan.lorderio.core.views.QuickSearchActivity;
import com.gallevan.lorderio.wsstub.WSStandIn;
import com.lorderio.iBusTracker.kunegel.kunagel;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Start, data load (web, then cache), errors of the load, update check at launch. */
public class StartTest extends AppTestCase {

	@Test
	public void firstStartDownloadsThenNextStartReadsTheCache() throws Exception {
		// The first start downloads and caches everything; the second, with the server stopped,
		// must rebuild the same data from the cache alone.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		LoadDataActivity load = follow(controller.get(), LoadDataActivity.class);
		assertEquals(load.getString(R.string.loadDataFirstInit), text(load, R.id.textLoadingTitle));
		// The last step shown before the load screen finishes is the bus stop download.
		waitFor(load::isFinishing);
		assertEquals("Downloading bus stops", text(load, R.id.textLoadingDetail));
		// Pausing and resuming brings MainActivity back to the foreground once the load is done.
		controller.pause().resume();
		MainActivity main = controller.get();
		assertEquals("Bus Tracker", main.getActionBar().getTitle());
		assertEquals(28, DataProvider.getInstance().getBusStops().size());

		// next start, web service gone: everything comes from the cache, without an alert
		ws.stop();
		newProcess();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		load = follow(controller.get(), LoadDataActivity.class);
		// A second start uses the plain loading title, not the first-init one.
		assertEquals(load.getString(R.string.load_data_title), text(load, R.id.textLoadingTitle));
		waitFor(load::isFinishing);
		assertEquals("Loading bus stops", text(load, R.id.textLoadingDetail));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		DataProvider data = DataProvider.getInstance();
		assertEquals("T1", data.getTopos().getGlobalTopoId());
		assertEquals(4, data.getServices().size());
		assertEquals(8, data.getDests().size());
		assertEquals(28, data.getBusStops().size());
	}

	/** A list cached under another topology is shown then downloaded again, an empty one downloaded. */
	@Test
	public void cacheRules() throws Exception {
		launch();
		// Saves a destination list relabelled with topology T0 and an empty service list, so the
		// next start finds one list cached under another topology and one empty list.
		DestList dests = (DestList) DataCacheLoader.loadFromCache(new DestList(), DestList.class);
		dests.setTopoId("T0");
		DataCacheLoader.saveToCache(dests);
		DataCacheLoader.saveToCache(new ServiceList());
		newProcess();
		launch();
		// Both files are rewritten under T1 once they have been downloaded again; until the files
		// can be read, cachedTopoId returns null.
		waitFor(() -> "T1".equals(cachedTopoId(new DestList())) && "T1".equals(cachedTopoId(new ServiceList())));
		// Lets the downloads finish and reach DataProvider before the in-memory lists are checked.
		settle();
		assertEquals(8, DataProvider.getInstance().getDests().size());
		assertEquals("T1", DataProvider.getInstance().getServices().getTopoId());
	}

	@Test
	public void updateCheckAtLaunchAndStartPage() throws Exception {
		launch();
		// Swaps the quoted "T1" in the served JSON for "T2".
		useWebService(WSStandIn.defaultData().replace("\"T1\"", "\"T2\""));
		// fresh data: no check
		newProcess();
		MainActivity main = launch();
		// The cache was just written, so no check runs and no start page opens, even though the
		// server now has T2.
		assertNull(DataProvider.getInstance().lastUpdateCheck);
		assertNull(shadowOf(main).getNextStartedActivity());

		// data older than TOPOID_VALIDITY, same topology: checked, no update
		for (File f : RuntimeEnvironment.getApplication().getCacheDir().listFiles()) {
			// Backdates every cached file by one minute.
			f.setLastModified(System.currentTimeMillis() - 60000);
		}
		useWebService(WSStandIn.defaultData());
		newProcess();
		main = launch();
		assertNotNull(DataProvider.getInstance().lastUpdateCheck);
		settle();
		assertFalse(AiBusTracker.UPDATE_IS_AVAILABLE);
		// With no update found, the tools item keeps its plain icon.
		assertEquals(R.drawable.tools, toolsIcon(main));

		// new topology: update, tools icon changes; favorites start page opens quick search
		useWebService(WSStandIn.defaultData().replace("\"T1\"", "\"T2\""));
		// Stored before the restart, so that launch reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("start_page_favoris", true).commit();
		newProcess();
		main = launch();
		waitFor(() -> AiBusTracker.UPDATE_IS_AVAILABLE);
		assertEquals(R.drawable.tools_with_update, toolsIcon(main));
		// With start_page_favoris set, launch opens QuickSearchActivity.
		assertEquals(QuickSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** First init: a fault closes the load screen; with a cache the load is retried once. */
	@Test
	public void loadErrors() throws Exception {
		// Serves the data through a WSStandIn built with the key "WRONG_KEY", which leads to the
		// invalid-request message.
		ws.stop();
		ws = new WSStandIn("WRONG_KEY", WSStandIn.defaultData());
		ws.start();
		LoadDataActivity load = startLoad();
		AlertDialog alert = waitAlert(null);
		assertEquals("Bus time server error", shadowOf(alert).getTitle());
		assertEquals(load.getString(R.string.ws_error_content_invalid_request), shadowOf(alert).getMessage());
		ok(alert);
		// With no cache to fall back on, OK on the alert closes the load screen.
		assertTrue(load.isFinishing());

		useWebService(WSStandIn.defaultData());
		newProcess();
		launch();
		// Deleting the TopoList cache file forces the load to ask the stopped server for the
		// topology, while the other cached lists stay.
		new File(RuntimeEnvironment.getApplication().getCacheDir(), "object_TopoList.cache").delete();
		ws.stop();
		newProcess();
		load = startLoad();
		alert = waitAlert(null);
		assertEquals(load.getString(R.string.ws_error_title_connection_error), shadowOf(alert).getTitle());
		ok(alert);
		assertFalse(load.isFinishing());
		// The first OK retries the load, which fails again; waitAlert(alert) waits for a second,
		// different alert, and its OK closes the screen.
		ok(waitAlert(alert));
		assertTrue(load.isFinishing());
	}

	@Test
	public void faultCodeToMessage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each row holds a fault code, the expected title and the expected message; a null code
		// gets "Unknown error".
		String[][] cases = {
				{ "SYSTEM_ERROR", "Application error", "An unexpected error occurred." },
				{ "CONNECT_ERROR", "Connection error", "The server can't be reached. Check your network connection." },
				{ "INVALID_APP_KEY", "Bus time server error", "The server refused the request." },
				{ "INVALID_PARAMETER", "Bus time server error", "The bus time server encountered an error (1)." },
				{ "PROCESSING_ERROR", "Bus time server error", "The bus time server encountered an error (2)." },
				{ "SYSTEM_MAINTENANCE", "Bus time server error", "The bus time server is down for maintenance." },
				{ "SYSTEM_OVERLOADED", "Bus time server error", "The bus time server is busy. Please try again later." },
				{ "OTHER", "Bus time server error", "An unknown error occurred." },
				{ null, "Unknown error", "An unknown error occurred." } };
		for (String[] c : cases) {
			WSError error = new WSError();
			error.faultCode = c[0];
			error.showError(activity);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			// The code is the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], shadowOf(alert).getTitle());
			assertEquals(c[0], c[2], shadowOf(alert).getMessage());
		}
	}

	/** Low memory frees the display lists; a new app version wipes the cache but the version file. */
	@Test
	public void memoryAndVersionChange() throws Exception {
		// Low memory replaces the bus times and disruptions objects and keeps the bus stops.
		// Changing app.version makes the next process empty the cache directory except that file,
		// which it rewrites to the current version.
		launch();
		kunagel app = (kunagel) RuntimeEnvironment.getApplication();
		DataProvider data = DataProvider.getInstance();
		Object busTimes = data.getBusTimes();
		app.onLowMemory();
		assertNotSame(busTimes, data.getBusTimes());
		Object disruptions = data.getDisruptions();
		app.onTrimMemory(80);
		assertNotSame(disruptions, data.getDisruptions());
		assertEquals(28, data.getBusStops().size());

		File cacheDir = app.getCacheDir();
		try (FileWriter w = new FileWriter(new File(cacheDir, "app.version"))) {
			w.write("0.9");
		}
		newProcess();
		assertEquals(1, cacheDir.listFiles().length);
		// The rewritten file holds "1.0".
		assertEquals("1.0", new String(java.nio.file.Files.readAllBytes(new File(cacheDir, "app.version").toPath())));
	}

	/** Rules the load's error and cache paths rest on. */
	@Test
	public void errorCauseLoggedAndEmptyRefListCached() throws Exception {
		// Logger.log writes the cause of an exception under the tag BTError, as "(class) message".
		Logger.log(new RuntimeException("wrapped", new AssertionError("cause")));
		assertTrue(ShadowLog.getLogsForTag("BTError").stream().anyMatch(log -> log.msg.contains("(java.lang.AssertionError) cause")));

		// The constructor is private, so reflection builds a manager on the app context.
		Constructor<DatabaseCacheManager> constructor = DatabaseCacheManager.class.getDeclaredConstructor(Context.class);
		constructor.setAccessible(true);
		DatabaseCacheManager database = constructor.newInstance(RuntimeEnvironment.getApplication());
		ServiceList services = new ServiceList();
		services.addObject(new Service());
		database.saveServiceList(services);
		// A Service saved without destinations loads back with an empty list, so a size can be
		// read from it.
		assertEquals(0, database.loadServiceList().getObjectFromIndex(0).getDests().size());
	}

	// helpers

	private void useWebService(String data) throws Exception {
		ws.stop();
		ws = startWebService(data);
	}

	private static LoadDataActivity startLoad() throws Exception {
		// Builds a new MainActivity, which goes straight to the load screen when no data is
		// loaded.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return follow(main, LoadDataActivity.class);
	}

	private static AlertDialog waitAlert(AlertDialog previous) throws Exception {
		// previous lets a caller wait for a new alert after dismissing one; null accepts any
		// alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void ok(AlertDialog alert) {
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the background tasks started so far and delivers their results. */
	private static void settle() throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this one runs only after every
		// task queued before it; the idle that follows delivers their results on the main thread.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor(done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The topology id of a cached list, null while the file is being written. */
	private static String cachedTopoId(IBTList list) {
		try {
			return DataCacheLoader.loadFromCache(list, list.getClass()).getTopoId();
		} catch (Exception e) {
			// Any failure to read counts as not yet written, so waitFor keeps polling.
			return null;
		}
	}

	/** The tools item's icon in the main screen's menu as it builds it. */
	private static int toolsIcon(MainActivity main) {
		// Builds a fresh menu on every call, so the icon reflects the update flag at that moment.
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		return shadowOf(menu.findItem(R.id.menu_tools).getIcon()).getCreatedFromResId();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
