/*
 * Checks the master-data sync run by SyncMasterValues: the first fill, later incremental runs, the
 * upload of local feedback, and a run the server refuses. TestHost.server gives the server whose
 * rows a test edits before a sync. Building the home activity starts a sync, which
 * TestHost.runStartedSync or handleStartedSync then carries out.
 * GlobalApplication.bCanStartService decides whether a home start syncs again, so syncAgain sets
 * it before building home.
 */
package com.si.aroundcaorle1.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.TestHost;
import com.si.aroundcaorle1.activities.CategoryListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import caorle.webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	WebServiceStandIn server;
	SiCommon db;

	@Before
	public void setUp() throws Exception {
		// setUp does no sync, so each test begins on an empty database and triggers its own syncs.
		server = TestHost.server();
		db = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
	}

	private CategoryListActivity home() {
		return Robolectric.buildActivity(CategoryListActivity.class, new Intent()).setup().get();
	}

	private String count(String table) {
		// getList returns every column as a string, so the count is compared as text.
		return db.getList("SELECT COUNT(*) AS n FROM " + table).get(0).get("n");
	}

	@Test
	public void firstSyncFillsTheTablesAndTheTiles() {
		CategoryListActivity home = home();
		TestHost.runStartedSync();

		// After the first sync the tables hold 12 categories, 14 places and 3 routes, the loading
		// image is gone, and last_updated_at holds a timestamp.
		assertEquals("12", count("categories"));
		assertEquals("14", count("places"));
		assertEquals("3", count("routes"));
		assertEquals(View.GONE, home.findViewById(R.id.gifimage_layout).getVisibility());
		assertTrue(db.getList("SELECT attribute_value FROM application_params WHERE attribute_name = 'last_updated_at'").get(0).get("attribute_value").startsWith("20"));

		// the tiles were read before the sync: the first tap reloads them, the next one opens
		home.findViewById(R.id.in_category_iv_eat).performClick();
		home.findViewById(R.id.in_category_iv_eat).performClick();
		Intent listing = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
		// The first tap that opens the listing passes category 1 under the name eat.
		assertEquals(1, listing.getIntExtra("category_id", 0));
		assertEquals("eat", listing.getStringExtra("category_name"));
	}

	private String placeName(int id) {
		List<HashMap<String, String>> rows = db.getList("SELECT place_name FROM places WHERE id_place = ?", String.valueOf(id));
		// Returns null when the place row is gone, which is how a deleted place is detected.
		return rows.isEmpty() ? null : rows.get(0).get("place_name");
	}

	/** A later start of the app syncs again. */
	private void syncAgain() {
		// Without resetting the flag, building home again would not start a new sync.
		GlobalApplication.bCanStartService = true;
		home();
		TestHost.runStartedSync();
	}

	@Test
	public void laterSyncsBringOnlyWhatChangedAndDropWhatWasDeleted() throws Exception {
		home();
		TestHost.runStartedSync();
		db.updateRecord("places", new String[] { "place_name" }, new String[] { "Edited here" }, "AND id_place = 2");
		server.updateRow("places", 1, "place_name", "Pizzeria Nuova");
		server.deleteRow("places", 14);

		syncAgain();

		// Place 1 takes the server's change, place 2 keeps its local edit because the server did
		// not change it, and place 14 is removed, so 14 places become 13.
		assertEquals("Pizzeria Nuova", placeName(1));
		assertEquals("Edited here", placeName(2));
		assertEquals(null, placeName(14));
		assertEquals("13", count("places"));
		// the changed place's categories came again with it
		assertEquals("2", db.getList("SELECT COUNT(*) AS n FROM place_category WHERE id_place = 1").get(0).get("n"));
	}

	@Test
	public void localFeedbackIsUploadedThenClearedAndComesBackMerged() throws Exception {
		// The logged-in id matches the seeded row's user, so the upload treats it as this user's
		// feedback.
		GlobalApplication.nLoggedinUserId = 1;
		db.saveRecord("user_feedbacks_for_entities", new String[] { "id_user", "user_name", "id_entity", "entity_type", "is_favorite", "is_local", "created_at", "updated_at" },
				new String[] { "1", "Marco=|][=Rossi", "3", "P", "1", "1", "2026-12-01 10:00:00", "2026-12-01 10:00:00" });
		// the end is reported once, when the master data is in
		List<String> placesAtEachEnd = new ArrayList<String>();
		// A ResultReceiver built with a null Handler calls onReceiveResult directly on the thread
		// that sends the result.
		ResultReceiver receiver = new ResultReceiver(null) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode == SyncMasterValues.STATUS_FINISHED) {
					placesAtEachEnd.add(count("places"));
				}
			}
		};
		// The intent service is driven by hand; waitUntil then polls until the finished status has
		// arrived.
		Robolectric.buildIntentService(SyncMasterValues.class, new Intent().putExtra("receiver", receiver)).create().handleIntent();
		TestHost.waitUntil(() -> !placesAtEachEnd.isEmpty());
		// Exactly one finished report, with all 14 places already present, shows the end is sent
		// once and only after the master data is in.
		assertEquals(List.of("14"), placesAtEachEnd);

		// After the upload no local rows remain, the user's favourite for place 3 comes back once
		// from the server with is_favorite = 1, and the server now holds 3 feedback rows.
		assertEquals("0", db.getList("SELECT COUNT(*) AS n FROM user_feedbacks_for_entities WHERE is_local = 1").get(0).get("n"));
		List<HashMap<String, String>> mine = db.getList("SELECT is_favorite, is_local FROM user_feedbacks_for_entities WHERE id_user = 1 AND id_entity = 3");
		assertEquals(1, mine.size());
		assertEquals("1", mine.get(0).get("is_favorite"));
		assertEquals(3, server.rows("user_feedbacks_for_entities").size());
	}

	@Test
	public void aRefusedSyncLeavesTheDataAsItWasAndIsTriedAgainLater() {
		// Setting last_updated_at to "never" makes the server refuse this sync.
		db.updateRecord("application_params", new String[] { "attribute_value" }, new String[] { "never" }, "AND attribute_name = 'last_updated_at'");
		CategoryListActivity home = home();
		TestHost.handleStartedSync();
		// the loading image goes when the answer comes, and the next home start syncs again
		TestHost.waitUntil(() -> home.findViewById(R.id.gifimage_layout).getVisibility() == View.GONE);
		// After the refusal the flag allows a new sync, no places were written, and
		// last_updated_at still reads "never".
		assertTrue(GlobalApplication.bCanStartService);
		assertEquals("0", count("places"));
		assertEquals("never", db.getList("SELECT attribute_value FROM application_params WHERE attribute_name = 'last_updated_at'").get(0).get("attribute_value"));
	}
}
