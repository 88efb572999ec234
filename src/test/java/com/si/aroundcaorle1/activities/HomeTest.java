/*
 * Tests the home screen in its never-synced state, unlike the other screen tests, which sync
 * first. It covers the launcher target, the header and tiles, database creation, the wait and
 * offline messages, the network flag and the drawer entries. tap() sends a raw down and up touch
 * pair to header controls, while other controls use performClick. open() clicks an entry and
 * returns the intent it queued.
 */
package com.si.aroundcaorle1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.TestHost;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.CustomImageView;
import com.si.aroundcaorle1.classes.GlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private CategoryListActivity home() {
		return Robolectric.buildActivity(CategoryListActivity.class, new Intent()).setup().get();
	}

	/**
	 * Down and up share one timestamp at 0,0; dispatching them runs touch listeners, which
	 * performClick would skip.
	 */
	private static void tap(View view) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void launcherOpensTheHomeWithItsTilesAndTheDatabase() {
		Intent launch = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.si.aroundcaorle1");
		assertEquals(CategoryListActivity.class.getName(), launch.getComponent().getClassName());
		CategoryListActivity home = home();
		assertEquals("Caorle", ((TextView) home.findViewById(R.id.header_tv_title)).getText().toString());
		assertEquals(View.GONE, home.findViewById(R.id.header_iv_back_layout).getVisibility());
		int[] tiles = { R.id.in_category_iv_eat, R.id.in_category_iv_drink, R.id.in_category_iv_stay, R.id.in_category_iv_beauty,
				R.id.in_category_iv_shop, R.id.in_category_iv_play, R.id.in_category_iv_info, R.id.in_category_iv_event };
		for (int tile : tiles) {
			assertTrue(home.findViewById(tile) instanceof CustomImageView);
		}
		// Building the home creates the database file.
		assertTrue(new File(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME).exists());
		assertTrue(GlobalApplication.bNetworkStatus);
	}

	@Test
	public void beforeAnySyncTheTilesAndButtonsAskToWait() {
		CategoryListActivity home = home();
		home.findViewById(R.id.in_category_iv_eat).performClick();
		// popupText reads the popup the click already showed, and nothing starts before the first
		// sync.
		assertEquals("Please wait: The guide is being updated. Please try again in a moment.", TestHost.popupText());
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		TestHost.setOnline(false);
		home.findViewById(R.id.in_category_btn_around).performClick();
		// Offline, the around and map buttons give the first-update message instead of the wait
		// message.
		assertEquals("Error: An internet connection is required for the first update.", TestHost.popupText());
		home.findViewById(R.id.category_iv_mapView).performClick();
		assertEquals("Error: An internet connection is required for the first update.", TestHost.popupText());
	}

	@Test
	public void offlineTheHomeStartsNoSync() {
		TestHost.setOnline(false);
		home();
		// No service is queued when the home is built offline, so no sync starts.
		assertEquals(null, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void connectivityBroadcastsUpdateTheNetworkFlag() {
		TestHost.setOnline(false);
		assertFalse(GlobalApplication.bNetworkStatus);
		// Each setOnline change reaches GlobalApplication.bNetworkStatus through the connectivity
		// broadcast.
		TestHost.setOnline(true);
		assertTrue(GlobalApplication.bNetworkStatus);
	}

	@Test
	public void theDrawerOpensAndEachEntryStartsItsScreen() {
		CategoryListActivity home = home();
		tap(home.findViewById(R.id.header_iv_drawer_layout));
		assertEquals(View.VISIBLE, home.findViewById(R.id.drawer_layout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.drawer_login_layout).getVisibility());
		// Logged out, the login entry shows and the profile entry is gone.
		assertEquals(View.GONE, home.findViewById(R.id.drawer_profile_layout).getVisibility());

		// performClick fires on a GONE view too, so the profile entry can be checked while logged
		// out; the three profile entries differ only by the profileValue extra.
		assertEquals("p", open(home, R.id.drawer_profile_layout).getStringExtra("profileValue"));
		assertEquals("s", open(home, R.id.drawer_saved_layout).getStringExtra("profileValue"));
		assertEquals("l", open(home, R.id.drawer_local_knowledge_layout).getStringExtra("profileValue"));
		assertEquals(ChangePasswordActivity.class.getName(), open(home, R.id.drawer_change_password_layout).getComponent().getClassName());
		assertEquals(CategoryListActivity.class.getName(), open(home, R.id.drawer_home_layout).getComponent().getClassName());
		assertEquals("market://details?id=com.si.aroundcaorle1", open(home, R.id.drawer_rate_app_layout).getDataString());
		assertEquals("mailto:info@mail.example", open(home, R.id.drawer_suggest_edit_layout).getDataString());

		((EditText) home.findViewById(R.id.search_edittext)).setText("pizza");
		// The arrow sends the text typed in the drawer's search field as search_value.
		Intent search = open(home, R.id.drawer_home_arrow_image);
		assertEquals(SearchPlacesActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("pizza", search.getStringExtra("search_value"));

		home.findViewById(R.id.drawer_login_layout).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.popup_iv_email) != null);
		// Login opens the sign-up popup and closes the drawer.
		assertEquals(View.GONE, home.findViewById(R.id.drawer_layout).getVisibility());
	}

	@Test
	public void theBackButtonClosesTheScreen() {
		SearchPlacesActivity search = Robolectric.buildActivity(SearchPlacesActivity.class,
				new Intent().putExtra("search_value", "x")).setup().get();
		tap(search.findViewById(R.id.header_iv_back_layout));
		assertTrue(search.isFinishing());
	}

	private static Intent open(Activity activity, int entry) {
		// Each call consumes one queued intent and returns null if the entry started nothing.
		activity.findViewById(entry).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}
}
