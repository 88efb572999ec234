/*
 * Helpers that drive the app inside Robolectric. They start the web service, pump the main looper
 * and run the sync IntentService synchronously. They also switch connectivity and location, and
 * read popups, rows and stored params. Asynchronous work is awaited by waitUntil, which alternates
 * looper idling with short sleeps, and runStartedSync and awaitPopup build on it. A test typically
 * calls syncedHome or server first, then loggedIn, setOnline or deviceAt before acting on screens.
 */
package com.si.aroundcaorle1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.si.aroundcaorle1.classes.SyncMasterValues;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import caorle.webservice.WebServiceStandIn;

/**
 * What the host does for the app in the tests: the web service stand-in, the main looper, and
 * the sync service the home screen asks for.
 */
public final class TestHost {

	public static WebServiceStandIn server() throws Exception {
		return WebServiceStandIn.start();
	}

	/** Runs the main looper until the condition holds (HTTP answers arrive from other threads). */
	public static void waitUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs every queued main-thread task, so callbacks posted from HTTP threads are
			// handled before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test with "timed out" after 10 seconds; the condition is still checked
			// once after the deadline passes.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				// The sleep gives background threads time to post their results.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the sync service with the intent the app started it with, and waits for its end. */
	public static void runStartedSync() {
		handleStartedSync();
		// Returns once GlobalApplication.bCanStartService reads false.
		waitUntil(() -> !com.si.aroundcaorle1.classes.GlobalApplication.bCanStartService);
	}

	/** Runs the sync service with the intent the app started it with. */
	public static void handleStartedSync() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric takes the intent off its queue of started services, so each started sync is
		// handled only once.
		Intent intent = shadowOf(app).getNextStartedService();
		// Fails when no service was started, or when the next one is not SyncMasterValues.
		assertTrue("no sync was started", intent != null && SyncMasterValues.class.getName().equals(intent.getComponent().getClassName()));
		// handleIntent runs the service's work on the calling thread, so that work is done before
		// this method returns.
		Robolectric.buildIntentService(SyncMasterValues.class, intent).create().handleIntent();
	}

	/** The title and message of the popup shown last. */
	public static String popupText() {
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Returns "title: message"; throws NullPointerException when no dialog has been shown yet.
		return ((android.widget.TextView) dialog.findViewById(R.id.popup_validation_tv_title)).getText() + ": "
				+ ((android.widget.TextView) dialog.findViewById(R.id.popup_validation_tv_message)).getText();
	}

	/** Switches the host's network off or on and tells the app, as the system does. */
	public static void setOnline(boolean online) {
		Application app = RuntimeEnvironment.getApplication();
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network is what NetworkUtil.isConnected reads as offline.
		shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
				android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
		// Idling the main looper delivers the broadcast to the app's receivers before this method
		// returns.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the action and waits for the popup it leads to; answers its title and message. */
	public static String awaitPopup(Runnable action) {
		// Captured before the action so that a dialog already open is not taken for the new one.
		final android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		action.run();
		waitUntil(() -> {
			android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			// The message view check passes over dialogs built from other layouts.
			return latest != before && latest != null && latest.findViewById(R.id.popup_validation_tv_message) != null;
		});
		return popupText();
	}

	/** The value the app keeps under this name in application_params, or null. */
	public static String appParam(String name) {
		java.util.List<java.util.HashMap<String, String>> rows = new com.si.aroundcaorle1.classes.SiCommon(
				com.si.aroundcaorle1.classes.Constants.PACKEGEDIRECTORYPATH, com.si.aroundcaorle1.classes.Constants.DBNAME)
				.getList("SELECT attribute_value FROM application_params WHERE attribute_name = ?", name);
		// A stored SQL NULL comes back as "" through SiCommon.getList, not as null; null here
		// means no row.
		return rows.isEmpty() ? null : rows.get(0).get("attribute_value");
	}

	/** Starts the stand-in and the home, and runs the first sync. */
	public static com.si.aroundcaorle1.activities.CategoryListActivity syncedHome() throws Exception {
		server();
		com.si.aroundcaorle1.activities.CategoryListActivity home = Robolectric.buildActivity(
				com.si.aroundcaorle1.activities.CategoryListActivity.class, new Intent()).setup().get();
		runStartedSync();
		return home;
	}

	/** The session a login leaves, restored the way the app restores it offline. */
	public static void loggedIn(int idUser, String firstName, String lastName) throws Exception {
		// id_user goes in as a string, not a number.
		org.json.JSONObject session = new org.json.JSONObject().put("id_user", String.valueOf(idUser))
				.put("first_name", firstName).put("last_name", lastName);
		com.si.aroundcaorle1.activities.ParentActivity.setGlobalVariables(session);
	}

	/** The views an adapter makes for its rows, as the list shows them. */
	public static java.util.List<android.view.View> rows(android.widget.AdapterView<?> list) {
		java.util.List<android.view.View> views = new java.util.ArrayList<android.view.View>();
		for (int position = 0; position < list.getAdapter().getCount(); position++) {
			// A null convertView makes each call inflate a fresh row, so every position is built
			// even if the list has not been laid out.
			views.add(list.getAdapter().getView(position, null, list));
		}
		return views;
	}

	public static String text(android.view.View parent, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if no
		// view has that id.
		return ((android.widget.TextView) parent.findViewById(id)).getText().toString();
	}

	/** The host's location: this provider is on and last saw the device here. */
	public static void deviceAt(String provider, double latitude, double longitude) {
		android.location.LocationManager locationManager = (android.location.LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		// Enables the provider and sets its last known location, which GPSTracker reads. For
		// example, deviceAt(NETWORK_PROVIDER, ...) with GPS off makes GPSTracker take the network
		// fix.
		shadowOf(locationManager).setProviderEnabled(provider, true);
		android.location.Location here = new android.location.Location(provider);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf(locationManager).simulateLocation(here);
	}
}
