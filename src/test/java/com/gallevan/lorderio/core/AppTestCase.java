package com.gallevan.lorderio.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.gallevan.lorderio.core.views.LoadDataActivity;
import com.gallevan.lorderio.core.views.MainActivity;
import com.gallevan.lorderio.wsstub.WSStandIn;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs the app (application kunagel, from the manifest) against the WS stand-in in-process. Each
 * test starts as a new process would: fresh DataProvider and launch flags over the test's files.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected WSStandIn ws;

	/** The arrival sound as the host knows it: MediaPlayer.create gives null for unknown media. */
	protected static final String SOUND = "android.resource://com.lorderio.iBusTracker.kunegel/" + R.raw.departure_alert;

	@Before
	public void startWebService() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SOUND), new ShadowMediaPlayer.MediaInfo(100, 0));
		ws = startWebService(WSStandIn.defaultData());
		newProcess();
	}

	@After
	public void stopWebService() {
		ws.stop();
	}

	protected static WSStandIn startWebService(String data) throws Exception {
		WSStandIn standIn = new WSStandIn(Static.getConstants().WS_KEY(), data);
		standIn.start();
		return standIn;
	}

	/** What a process start gives: statics as the class loader sets them, over the same files. */
	protected static void newProcess() throws Exception {
		Constructor<DataProvider> constructor = DataProvider.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		Field instance = DataProvider.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, constructor.newInstance());
		AiBusTracker.IS_LAUNCHING = true;
		AiBusTracker.DATA_IS_LOADING = false;
		AiBusTracker.UPDATE_IS_AVAILABLE = false;
	}

	/** Runs the main looper until the condition holds (web service and cache tasks run on threads). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** Builds the activity the given one started last, through its whole start. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no start of " + expected.getSimpleName(), intent != null
				&& intent.getComponent().getClassName().equals(expected.getName()));
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	/** The launcher screen after the data load, as a user sees it at start. */
	protected static MainActivity launch() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		if (AiBusTracker.DATA_IS_LOADING) {
			LoadDataActivity load = follow(main, LoadDataActivity.class);
			waitFor(load::isFinishing);
			controller.pause().resume();
		}
		return main;
	}
}
