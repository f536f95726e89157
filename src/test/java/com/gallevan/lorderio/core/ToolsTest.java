package com.gallevan.lorderio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.gallevan.lorderio.core.data.Disruption;
import com.gallevan.lorderio.core.utils.WSObject;
import com.gallevan.lorderio.core.views.MainActivity;
import com.gallevan.lorderio.core.views.ToolsActivity;
import com.gallevan.lorderio.wsstub.WSStandIn;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The tools screen (update check and download, resets) on the WS stand-in. */
public class ToolsTest extends AppTestCase {

	/**
	 * Asserts compare whole strings, so any change of wording in the app breaks them.
	 */
	private static final String NEW = "New network data is available. Download it now?";
	private static final String NO_WIFI = "There is no Wi-Fi connection. Download over the mobile network anyway?";

	@Test
	public void updateFromToolsMenu() throws Exception {
		MainActivity main = launch();
		// 31579200000 ms is 365.5 days after the epoch, noon UTC, so any zone within twelve hours
		// still shows 01/01/71, which the date checks rely on.
		new File(main.getCacheDir(), "object_ServiceList.cache").setLastModified(31579200000L); // 1 Jan 1971, noon UTC
		useTopo("T2");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network means a Yes to the update goes straight to the download, with
		// no Wi-Fi question.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		shadowOf(main).clickMenuItem(R.id.menu_tools);
		ToolsActivity tools = follow(main, ToolsActivity.class);
		TextView date = tools.findViewById(R.id.dataCacheDateText);
		assertTrue(date.getText().toString().startsWith("01/01/71 "));
		assertEquals("Version 1.0", ((TextView) tools.findViewById(R.id.textVersion)).getText().toString());

		click(tools, "Check for update");
		assertEquals("Checking for an update…", message());
		waitFor(() -> message().equals(NEW));
		answer(true);
		assertEquals("Downloading topology id ...", message());
		// The finished progress dialog keeps its last message, and bus stops are the last step.
		waitFor(() -> !latest().isShowing());
		assertEquals("Downloading bus stops ...", message());
		DataProvider data = DataProvider.getInstance();
		assertEquals("T2 T2 T2", data.getServices().getTopoId() + " " + data.getDests().getTopoId() + " " + data.getBusStops().getTopoId());
		assertFalse(date.getText().toString().startsWith("01/01/71"));
	}

	@Test
	public void updateAskedWhenNewAndDoneOnlyOnYes() throws Exception {
		launch();
		ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		click(tools, "Check for update");
		// The first check, on unchanged data, ends in a plain alert rather than the progress
		// dialog.
		waitFor(() -> !(latest() instanceof ProgressDialog));
		assertEquals("The network data is up to date.", message());

		// A pending update is asked at once; No, and No to the Wi-Fi question, leave everything.
		useTopo("T2");
		AiBusTracker.UPDATE_IS_AVAILABLE = true;
		// With the flag already set, the question appears as the activity is built, before any
		// click.
		tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		assertEquals(NEW, message());
		answer(false);
		assertFalse(latest().isShowing());
		click(tools, "Check for update");
		assertEquals(NEW, message());
		answer(true);
		// No Wi-Fi network is set in this test, so a Yes to the update leads to this second
		// question.
		assertEquals(NO_WIFI, message());
		answer(false);
		assertFalse(latest() instanceof ProgressDialog);
		assertTrue(AiBusTracker.UPDATE_IS_AVAILABLE);

		// Yes twice downloads and clears the pending flag
		click(tools, "Check for update");
		answer(true);
		// The first Yes answers the update question and the second answers the Wi-Fi question.
		answer(true);
		waitFor(() -> !AiBusTracker.UPDATE_IS_AVAILABLE);
		assertEquals("T2", DataProvider.getInstance().getBusStops().getTopoId());

		// Wi-Fi only off: no second question
		useTopo("T3");
		// commit writes at once, so the setting holds before the next click reads it.
		PreferenceManager.getDefaultSharedPreferences(tools).edit().putBoolean("update_wifi_only", false).commit();
		AiBusTracker.UPDATE_IS_AVAILABLE = true;
		click(tools, "Check for update");
		answer(true);
		assertTrue(latest() instanceof ProgressDialog);
		waitFor(() -> !AiBusTracker.UPDATE_IS_AVAILABLE);
		assertEquals("T3", DataProvider.getInstance().getBusStops().getTopoId());
	}

	@Test
	public void errorsShowTheirAlert() throws Exception {
		launch();
		ws.stop();
		ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		click(tools, "Check for update");
		waitFor(() -> !(latest() instanceof ProgressDialog));
		assertEquals("Connection error", shadowOf(latest()).getTitle().toString());

		// a failed download
		AiBusTracker.UPDATE_IS_AVAILABLE = true;
		click(tools, "Check for update");
		answer(true);
		answer(true);
		AlertDialog progress = latest();
		// The progress dialog is kept so the wait can end on the error alert that replaces it; the
		// flag stays set so the update can be tried again.
		waitFor(() -> latest() != progress);
		assertFalse(progress.isShowing());
		assertEquals("Connection error", shadowOf(latest()).getTitle().toString());
		assertTrue(AiBusTracker.UPDATE_IS_AVAILABLE);
	}

	@Test
	public void resetsAskThenEmpty() throws Exception {
		launch();
		DataProvider data = DataProvider.getInstance();
		data.addFavorite("Gare", "1001");
		Disruption d1 = new Disruption();
		d1.initFromWSObject(new WSObject(new JSONObject("{\"ref\":\"D1\",\"type\":1,\"level\":1,\"targets\":[],\"message\":\"m\"}")));
		data.getDisruptions().addObject(d1);
		// The memo hides D1, which is why the valid list is empty until the hidden disruptions are
		// reset.
		data.addDisruptionMemo(d1);
		ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		click(tools, "Reset favorites");
		answer(false);
		click(tools, "Reset hidden disruptions");
		answer(false);
		assertEquals(1, data.getFavorites().size());
		assertTrue(data.getValidDisruptions().isEmpty());

		click(tools, "Reset favorites");
		answer(true);
		assertTrue(data.getFavorites().isEmpty());
		assertTrue(data.getValidDisruptions().isEmpty());
		click(tools, "Reset hidden disruptions");
		answer(true);
		assertEquals(1, data.getValidDisruptions().size());

		// and so are the files
		newProcess();
		// D1 is added again so the count shows that no saved memo still hides it.
		DataProvider.getInstance().getDisruptions().addObject(d1);
		assertTrue(DataProvider.getInstance().getFavorites().isEmpty());
		assertEquals(1, DataProvider.getInstance().getValidDisruptions().size());
	}

	private void useTopo(String topoId) throws Exception {
		ws.stop();
		// Every quoted "T1" in the default data becomes the given id, so the served data differs
		// from what the app has stored.
		ws = startWebService(WSStandIn.defaultData().replace("\"T1\"", "\"" + topoId + "\""));
	}

	private static void click(ToolsActivity tools, String text) {
		ArrayList<View> found = new ArrayList<View>();
		tools.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Takes the first match and throws if no view shows the text.
		found.get(0).performClick();
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(latest()).getMessage().toString();
	}

	/** Runs only the button's message, so what the answer starts is seen before any reply. */
	private static void answer(boolean yes) {
		// Pending main-looper work runs first, so the dialog being answered is the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		latest().getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		// The click posts its handling as one message; running only that message leaves later
		// posts, such as download steps, still queued.
		shadowOf(Looper.getMainLooper()).runOneTask();
	}
}
