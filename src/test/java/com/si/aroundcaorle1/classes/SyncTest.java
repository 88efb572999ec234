package com.si.aroundcaorle1.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.TestHost;
import com.si.aroundcaorle1.activities.CategoryListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import caorle.webservice.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	WebServiceStandIn server;
	SiCommon db;

	@Before
	public void setUp() throws Exception {
		server = TestHost.server();
		db = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
	}

	private CategoryListActivity home() {
		return Robolectric.buildActivity(CategoryListActivity.class, new Intent()).setup().get();
	}

	private String count(String table) {
		return db.getList("SELECT COUNT(*) AS n FROM " + table).get(0).get("n");
	}

	@Test
	public void firstSyncFillsTheTablesAndTheTiles() {
		CategoryListActivity home = home();
		TestHost.runStartedSync();

		assertEquals("12", count("categories"));
		assertEquals("14", count("places"));
		assertEquals("3", count("routes"));
		assertEquals(View.GONE, home.findViewById(R.id.gifimage_layout).getVisibility());
		assertTrue(db.getList("SELECT attribute_value FROM application_params WHERE attribute_name = 'last_updated_at'").get(0).get("attribute_value").startsWith("20"));

		// the tiles were read before the sync: the first tap reloads them, the next one opens
		home.findViewById(R.id.in_category_iv_eat).performClick();
		home.findViewById(R.id.in_category_iv_eat).performClick();
		Intent listing = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(1, listing.getIntExtra("category_id", 0));
		assertEquals("eat", listing.getStringExtra("category_name"));
	}
}
