/*
 * Covers the place search list, the map screen with its category filters and place panel, and the
 * map's search field, all against the synced database. The markers and likeBox helpers are
 * package-visible so that other tests, such as the place detail tests, can count map markers the
 * same way. Each test builds its own activity, so filter state never carries from one test to the
 * next.
 */
package com.si.aroundcaorle1.activities;

import static com.si.aroundcaorle1.TestHost.rows;
import static com.si.aroundcaorle1.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.SupportMapFragment;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.TestHost;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.SiCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchAndMapTest {

	@Before
	public void setUp() throws Exception {
		TestHost.syncedHome();
	}

	private static SearchPlacesActivity search(String value) {
		return Robolectric.buildActivity(SearchPlacesActivity.class, new Intent().putExtra("search_value", value)).setup().get();
	}

	@Test
	public void searchFindsPlacesByNameAndARowOpensThePlace() {
		// "tratt" matches "Trattoria del Pescatore" even though the case differs, and it is the
		// only match.
		SearchPlacesActivity search = search("tratt");
		ListView list = search.findViewById(R.id.in_search_place_listview);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Trattoria del Pescatore", text(rows(list).get(0), R.id.search_place_title_view));
		assertEquals("$$$", text(rows(list).get(0), R.id.search_place_price_view));
		// Without a login, the row's favourite button opens the login popup.
		rows(list).get(0).findViewById(R.id.search_place_favoriteButton).performClick();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.popup_iv_email));
		// Clicking position 0 opens the found place by its id, 2.
		list.performItemClick(null, 0, 0);
		assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("place_id"));

		assertEquals(View.VISIBLE, search("zzz").findViewById(R.id.in_search_place_listing_nodatafound).getVisibility());

		// a row reused for a place without a Facebook page drops the like box it showed
		ListView found = search("p").findViewById(R.id.in_search_place_listview);
		View pizzeria = null;
		int other = 0;
		// Builds each row fresh, remembers the pizzeria's row, and keeps the last other position
		// to reuse that row for.
		for (int position = 0; position < found.getAdapter().getCount(); position++) {
			View row = found.getAdapter().getView(position, null, found);
			if (text(row, R.id.search_place_title_view).equals("Pizzeria al Porto")) {
				pizzeria = row;
			} else {
				other = position;
			}
		}
		assertEquals(View.VISIBLE, likeBox(pizzeria));
		assertEquals(View.GONE, likeBox(found.getAdapter().getView(other, pizzeria, found)));
	}

	/** Whether a row's like box shows (the Facebook stand-in shows its label once it has a page). */
	static int likeBox(View row) {
		// Child 0 of likeView is the part whose visibility follows whether the place has a page.
		return ((ViewGroup) row.findViewById(R.id.likeView)).getChildAt(0).getVisibility();
	}

	/** The map's marker views (the support library wraps a layout fragment's view in a frame). */
	static ViewGroup markers(android.support.v4.app.FragmentActivity activity, int map) {
		// The map fragment is looked up by its layout id; its view is either the marker
		// LinearLayout itself or a frame whose first child is that layout.
		View view = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(map)).getView();
		return (ViewGroup) (view instanceof android.widget.LinearLayout ? view : ((ViewGroup) view).getChildAt(0));
	}

	private static ViewGroup markers(MapViewActivity map) {
		return markers(map, R.id.in_mapview_map);
	}

	@Test
	public void theMapShowsAMarkerPerPlaceAndTheCategoryIconsFilterThem() {
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, new Intent()).setup().get();
		// every place in town but the event
		assertEquals(9, markers(map).getChildCount());
		map.findViewById(R.id.in_mapview_iv_eat).performClick();
		assertEquals(3, markers(map).getChildCount());
		map.findViewById(R.id.in_mapview_iv_drink).performClick();
		assertEquals(4, markers(map).getChildCount());
		map.findViewById(R.id.in_mapview_iv_eat).performClick();
		map.findViewById(R.id.in_mapview_iv_drink).performClick();
		assertEquals(9, markers(map).getChildCount());
	}

	@Test
	public void aMarkerTapShowsThePlacePanelThatOpensThePlace() {
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, new Intent()).setup().get();
		map.findViewById(R.id.in_mapview_iv_drink).performClick();
		// With only drink active, the first marker is place 4, and tapping it fills the panel with
		// that place's name, price and rating.
		markers(map).getChildAt(0).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.in_mapview_hideshow_layout).getVisibility());
		assertEquals("Bar Spiaggia", text(map.getWindow().getDecorView(), R.id.in_mapview_placename));
		assertEquals("$", text(map.getWindow().getDecorView(), R.id.in_mapview_place_price));
		assertEquals("3.5", text(map.getWindow().getDecorView(), R.id.in_mapview_rate_textview));

		map.findViewById(R.id.in_mapview_placename).performClick();
		Intent place = shadowOf(map).getNextStartedActivity();
		assertEquals("4", place.getStringExtra("place_id"));
		// The place intent also carries the category of the active filter.
		assertEquals("drink", place.getStringExtra("category_name"));

		map.findViewById(R.id.in_mapview_hidebtn).performClick();
		assertEquals(View.GONE, map.findViewById(R.id.in_mapview_hideshow_layout).getVisibility());
		map.findViewById(R.id.mapview_iv_list).performClick();
		assertEquals(CategoryListActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());

		// then a place without a price shows none
		new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME).updateRecord("places", new String[] { "price_range" }, new String[] { "" }, "AND id_place = 9");
		map.findViewById(R.id.in_mapview_iv_info).performClick();
		for (int marker = 0; !text(map.getWindow().getDecorView(), R.id.in_mapview_placename).equals("Info Point Caorle"); marker++) {
			markers(map).getChildAt(marker).performClick();
		}
		assertEquals("", text(map.getWindow().getDecorView(), R.id.in_mapview_place_price));
	}

	@Test
	public void theMapsSearchFieldOpensTheSearch() {
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, new Intent()).setup().get();
		EditText field = map.findViewById(R.id.mapview_search_edittext);
		field.setText("porto");
		// Pressing Enter in the field starts the search activity with the typed text as
		// search_value.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Intent search = shadowOf(map).getNextStartedActivity();
		assertEquals(SearchPlacesActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("porto", search.getStringExtra("search_value"));
	}
}
