/*
 * Tests InListingActivity, the list of places in one category. It covers row contents (price,
 * rating, likes, favourite, like box), the filter drawer by sub-category, price and service, every
 * sort order, favourite and like taps from a row, and opening a place. setUp syncs through
 * TestHost.syncedHome so the places exist. listing() builds a visible screen, and names() reads
 * the row titles in display order, which the filter and sort tests compare with expected lists.
 * Filters and orders apply only when the drawer's done button is pressed, so tests press it after
 * each selection and clear a selection before the next case.
 */
package com.si.aroundcaorle1.activities;

import static com.si.aroundcaorle1.TestHost.rows;
import static com.si.aroundcaorle1.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListingTest {

	@Before
	public void setUp() throws Exception {
		TestHost.syncedHome();
	}

	private static InListingActivity listing(int categoryId, String name) {
		// visible() attaches the window so the list lays out the rows that rows() reads; the
		// category id is an int extra and the name a string.
		return Robolectric.buildActivity(InListingActivity.class,
				new Intent().putExtra("category_id", categoryId).putExtra("category_name", name)).setup().visible().get();
	}

	private static List<String> names(InListingActivity listing) {
		List<String> names = new ArrayList<String>();
		for (View row : rows((ListView) listing.findViewById(R.id.in_place_listview))) {
			names.add(text(row, R.id.in_place_title_view));
		}
		return names;
	}

	@Test
	public void aCategoryListsItsPlacesWithPriceRatingLikesAndFavourite() {
		InListingActivity listing = listing(1, "eat");
		// Unsorted, the places come in name order.
		assertEquals(List.of("Osteria Vecchia Caorle", "Pizzeria al Porto", "Trattoria del Pescatore"), names(listing));
		View pizzeria = rows((ListView) listing.findViewById(R.id.in_place_listview)).get(1);
		assertEquals("$", text(pizzeria, R.id.in_place_price_view));
		// admin rate 3.5 and one positive review of 4
		assertEquals("3.8", text(pizzeria, R.id.in_place_list_star_tv));
		assertEquals("1", text(pizzeria, R.id.in_place_list_like_tv));
		assertTrue(pizzeria.findViewById(R.id.in_place_list_favoriteButton).isSelected());
		// only the pizzeria has a Facebook page: a row reused for the osteria drops its like box
		ListView list = listing.findViewById(R.id.in_place_listview);
		assertEquals(View.VISIBLE, SearchAndMapTest.likeBox(pizzeria));
		assertEquals(View.GONE, SearchAndMapTest.likeBox(list.getAdapter().getView(0, pizzeria, list)));

		// When there are rows, the empty label is INVISIBLE rather than GONE; an unknown category
		// id makes it VISIBLE.
		assertEquals(View.INVISIBLE, listing.findViewById(R.id.in_place_listing_nodatafound).getVisibility());
		InListingActivity empty = listing(99, "none");
		assertEquals(View.VISIBLE, empty.findViewById(R.id.in_place_listing_nodatafound).getVisibility());
	}

	@Test
	public void theFilterDrawerNarrowsTheListAfterDone() {
		InListingActivity listing = listing(1, "eat");
		// sub-category "Pizzeria"
		listing.findViewById(1000).performClick();
		// The selection takes effect only on done.
		listing.findViewById(R.id.filter_drawer_done_layout).performClick();
		assertEquals(List.of("Pizzeria al Porto"), names(listing));
		// Clicking again clears the sub-category so the price filter runs alone.
		listing.findViewById(1000).performClick();

		GridView prices = listing.findViewById(R.id.filter_drawer_gridview_prices);
		// This is the third price cell, index 2.
		View high = rows(prices).get(2);
		high.findViewById(R.id.grid_filter_prices_item).performClick();
		listing.findViewById(R.id.filter_drawer_done_layout).performClick();
		assertEquals(List.of("Trattoria del Pescatore"), names(listing));
		high.findViewById(R.id.grid_filter_prices_item).performClick();

		GridView services = listing.findViewById(R.id.filter_drawer_gridview_services);
		View wifi = null;
		// Services are found by their shown name, and the wifi cell is kept to reuse as
		// convertView below.
		for (View service : rows(services)) {
			if (text(service, R.id.grid_filter_tv_services_name).equals("wifi")) {
				wifi = service;
				service.findViewById(R.id.grid_filter_services_image).performClick();
			}
		}
		listing.findViewById(R.id.filter_drawer_done_layout).performClick();
		// Only the osteria and the pizzeria offer wifi.
		assertEquals(List.of("Osteria Vecchia Caorle", "Pizzeria al Porto"), names(listing));
		// a reused cell shows its own service's selection
		for (int position = 0; position < services.getAdapter().getCount(); position++) {
			View cell = services.getAdapter().getView(position, wifi, services);
			// Passing the wifi cell for every position checks that the selection is reset from
			// each cell's own service.
			assertEquals(text(cell, R.id.grid_filter_tv_services_name).equals("wifi"), cell.findViewById(R.id.grid_filter_services_image).isSelected());
		}
	}

	@Test
	public void eachSortOrderAppliesAfterDone() {
		InListingActivity listing = listing(1, "eat");
		// Each row holds a sort button's id name followed by the expected order of the three
		// places; the alphabetical order matches the default one.
		String[][] expected = {
				{ "sort_drawer_by_price_highToLow", "Trattoria del Pescatore", "Osteria Vecchia Caorle", "Pizzeria al Porto" },
				{ "sort_drawer_by_price_LowToHigh", "Pizzeria al Porto", "Osteria Vecchia Caorle", "Trattoria del Pescatore" },
				{ "sort_drawer_by_rate_highToLow", "Trattoria del Pescatore", "Pizzeria al Porto", "Osteria Vecchia Caorle" },
				{ "sort_drawer_by_rate_LowToHigh", "Osteria Vecchia Caorle", "Pizzeria al Porto", "Trattoria del Pescatore" },
				{ "sort_drawer_btn_Alphabatically", "Osteria Vecchia Caorle", "Pizzeria al Porto", "Trattoria del Pescatore" } };
		for (String[] order : expected) {
			View button = listing.findViewById(listing.getResources().getIdentifier(order[0], "id", listing.getPackageName()));
			button.performClick();
			assertTrue(button.isSelected());
			// Each order applies on done and replaces the previous one.
			listing.findViewById(R.id.sort_drawer_done_layout).performClick();
			assertEquals(order[0], List.of(order[1], order[2], order[3]), names(listing));
		}
		// after other orders a press applies an order again; a second press drops it: name order
		View highToLow = listing.findViewById(R.id.sort_drawer_by_price_highToLow);
		highToLow.performClick();
		assertTrue(highToLow.isSelected());
		listing.findViewById(R.id.sort_drawer_done_layout).performClick();
		assertEquals("Trattoria del Pescatore", names(listing).get(0));
		highToLow.performClick();
		assertFalse(highToLow.isSelected());
		listing.findViewById(R.id.sort_drawer_done_layout).performClick();
		assertEquals("Osteria Vecchia Caorle", names(listing).get(0));
	}

	@Test
	public void favouriteAndLikeFromARowNeedALoginThenSaveALocalRow() throws Exception {
		InListingActivity listing = listing(1, "eat");
		View osteria = rows((ListView) listing.findViewById(R.id.in_place_listview)).get(0);
		osteria.findViewById(R.id.in_place_list_favoriteButton).performClick();
		// Logged out, a favourite tap opens the sign-up popup and leaves the listing running.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.popup_iv_email));
		assertFalse(listing.isFinishing());

		TestHost.loggedIn(1, "Marco", "Rossi");
		listing = listing(1, "eat");
		osteria = rows((ListView) listing.findViewById(R.id.in_place_listview)).get(0);
		osteria.findViewById(R.id.in_place_list_favoriteButton).performClick();
		// Logged in, saving the favourite finishes the listing, so a new one is built to see the
		// result.
		assertTrue(listing.isFinishing());
		listing = listing(1, "eat");
		osteria = rows((ListView) listing.findViewById(R.id.in_place_listview)).get(0);
		// shown as a favourite: the next tap would take it back
		assertFalse(osteria.findViewById(R.id.in_place_list_favoriteButton).isSelected());

		osteria.findViewById(R.id.place_list_like_layout).performClick();
		// A like also finishes the screen.
		assertTrue(listing.isFinishing());
		SiCommon db = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		// Place 3 is the osteria; the favourite and the like each leave one local row for user 1.
		assertEquals(2, db.getList("SELECT * FROM user_feedbacks_for_entities WHERE id_user = 1 AND id_entity = 3 AND is_local = 1").size());
		View shown = rows((ListView) listing(1, "eat").findViewById(R.id.in_place_listview)).get(0);
		// The rebuilt row counts the local like.
		assertEquals("1", text(shown, R.id.in_place_list_like_tv));
	}

	@Test
	public void aRowOpensThePlaceDetail() {
		InListingActivity listing = listing(1, "eat");
		ListView list = listing.findViewById(R.id.in_place_listview);
		// Position 0 opens the same osteria, passed as the string place_id 3.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(listing).getNextStartedActivity();
		assertEquals(InPlaceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("place_id"));
	}
}
