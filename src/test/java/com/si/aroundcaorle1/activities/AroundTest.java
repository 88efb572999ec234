/*
 * Tests the around section: the listing with its routes grid and destinations tab, the destination
 * detail, and the route detail with its map. setUp builds a home through TestHost.syncedHome, so
 * the local database holds synced routes and places. around() then reaches the listing as a user
 * does, by tapping the home's around button and building the activity from the intent the home
 * queued. Row contents are read with TestHost.rows and text, and descriptions from the HTML last
 * handed to each WebView. Tests that delete data or log in do so before building the screen they
 * check, and they rebuild a screen to see what was saved.
 */
package com.si.aroundcaorle1.activities;

import static com.si.aroundcaorle1.TestHost.rows;
import static com.si.aroundcaorle1.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.TestHost;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.CustomGallery;
import com.si.aroundcaorle1.classes.SiCommon;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AroundTest {

	CategoryListActivity home;

	@Before
	public void setUp() throws Exception {
		home = TestHost.syncedHome();
	}

	/**
	 * Every call taps again and consumes one queued intent, so it can be called repeatedly on the
	 * same home to get a fresh listing.
	 */
	private AroundListingActivity around() {
		home.findViewById(R.id.in_category_btn_around).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		return Robolectric.buildActivity(AroundListingActivity.class, intent).setup().get();
	}

	private static String webText(android.app.Activity activity, int id) {
		// Reads the data passed to the WebView's last loadDataWithBaseURL call, which is the
		// description HTML.
		return shadowOf((WebView) activity.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void theItinerariesListRoutesWithTheirPlacesAndOpenTheRoute() {
		AroundListingActivity around = around();
		GridView routes = around.findViewById(R.id.around_listing_gridview);
		assertEquals(View.VISIBLE, routes.getVisibility());
		List<View> rows = rows(routes);
		assertEquals(3, rows.size());
		assertEquals("Lagoon by bike", text(rows.get(0), R.id.route_listing_route_view));
		// The title view lists the route's places one per line, each followed by a newline,
		// including the last.
		assertEquals("Caorle Lagoon\nBibione\n", text(rows.get(0), R.id.route_listing_route_title));
		// The button starts selected; a later test shows a saved favourite drawn unselected.
		assertTrue(rows.get(0).findViewById(R.id.route_listing_favoriteButton).isSelected());

		// A null view is enough for the item listener: position 1 opens the second route, whose id
		// travels as the string extra route_id.
		routes.performItemClick(null, 1, 0);
		Intent route = shadowOf(around).getNextStartedActivity();
		assertEquals(AroundRouteDetailActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("2", route.getStringExtra("route_id"));
	}

	@Test
	public void theDestinationsTabListsPlacesOutsideTownWithDistanceAndKinds() {
		AroundListingActivity around = around();
		around.findViewById(R.id.around_listing_footer_destination).performClick();
		ListView destinations = around.findViewById(R.id.around_listing_listview);
		assertEquals(View.VISIBLE, destinations.getVisibility());
		// The footer swaps the visible list: destinations show and routes hide.
		assertEquals(View.GONE, around.findViewById(R.id.around_listing_gridview).getVisibility());
		View lagoon = rows(destinations).get(0);
		assertEquals("Caorle Lagoon", text(lagoon, R.id.destination_title_view));
		// The distance is padded to two digits before the point, so 3.5 km reads 03.5.
		assertEquals("Distance 03.5 Km", text(lagoon, R.id.destination_distance_view));
		assertEquals(View.VISIBLE, lagoon.findViewById(R.id.destination_nature_image).getVisibility());
		assertEquals(View.VISIBLE, lagoon.findViewById(R.id.destination_food_image).getVisibility());
		assertEquals(View.GONE, lagoon.findViewById(R.id.destination_culture_image).getVisibility());
		// the row reused for Portogruaro (culture, food) shows only its kinds
		View reused = destinations.getAdapter().getView(3, lagoon, destinations);
		// getView with lagoon as convertView reuses that row, so any icon visibility left over
		// from the lagoon would show here.
		assertEquals(View.GONE, reused.findViewById(R.id.destination_nature_image).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.destination_culture_image).getVisibility());

		// Position 3 is the same row; its place id arrives as the string 14.
		destinations.performItemClick(null, 3, 0);
		assertEquals("14", shadowOf(around).getNextStartedActivity().getStringExtra("place_id"));
	}

	@Test
	public void withoutRoutesOrDestinationsTheListSaysSo() {
		SiCommon db = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		// An empty clause deletes every route, and in_city = 0 removes the places outside town
		// that fill the destinations tab, so both tabs reach the empty state.
		db.deleteRecordById("routes", "");
		db.deleteRecordById("places", " WHERE in_city = 0");
		AroundListingActivity around = around();
		assertEquals(View.VISIBLE, around.findViewById(R.id.around_listing_nodatafound).getVisibility());
		around.findViewById(R.id.around_listing_footer_destination).performClick();
		assertEquals(View.VISIBLE, around.findViewById(R.id.around_listing_nodatafound).getVisibility());
	}

	@Test
	public void favouritesFromTheRowsNeedALoginThenSaveALocalRow() throws Exception {
		AroundListingActivity around = around();
		rows((GridView) around.findViewById(R.id.around_listing_gridview)).get(0).findViewById(R.id.route_listing_favoriteButton).performClick();
		// Logged out, a favourite tap opens the sign-up popup instead of saving.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.popup_iv_email));

		TestHost.loggedIn(1, "Marco", "Rossi");
		// The listing is rebuilt after login so its rows are created with the user set.
		around = around();
		rows((GridView) around.findViewById(R.id.around_listing_gridview)).get(0).findViewById(R.id.route_listing_favoriteButton).performClick();
		around.findViewById(R.id.around_listing_footer_destination).performClick();
		rows((ListView) around.findViewById(R.id.around_listing_listview)).get(1).findViewById(R.id.destination_favoriteButton).performClick();
		// Both taps go to the same instance before the check; saving a favourite makes the listing
		// finish.
		assertTrue(around.isFinishing());

		around = around();
		// A rebuilt listing draws both saved favourites unselected, so the state comes from the
		// stored rows.
		assertFalse(rows((GridView) around.findViewById(R.id.around_listing_gridview)).get(0).findViewById(R.id.route_listing_favoriteButton).isSelected());
		around.findViewById(R.id.around_listing_footer_destination).performClick();
		assertFalse(rows((ListView) around.findViewById(R.id.around_listing_listview)).get(1).findViewById(R.id.destination_favoriteButton).isSelected());
	}

	private static AroundDestinationDetailActivity destination(String placeId) {
		// The place id is passed as a string extra, as the listing passes it.
		return Robolectric.buildActivity(AroundDestinationDetailActivity.class, new Intent().putExtra("place_id", placeId)).setup().get();
	}

	@Test
	public void theDestinationDetailShowsItsTabsGalleryFavouriteAndRoute() throws Exception {
		AroundDestinationDetailActivity lagoon = destination("11");
		// The decor view lets text() search the whole window.
		View screen = lagoon.getWindow().getDecorView();
		assertEquals("Caorle Lagoon", text(screen, R.id.around_destination_detail_placename));
		assertEquals("Distance 03.5 Km", text(screen, R.id.destination_detail_distance));
		assertTrue(webText(lagoon, R.id.destination_detail_description).contains("Caorle Lagoon is one of the places"));
		assertEquals(2, ((CustomGallery) lagoon.findViewById(R.id.destination_detail_gallery)).getAdapter().getCount());
		// There is one dot view per gallery picture.
		assertEquals(2, ((LinearLayout) lagoon.findViewById(R.id.destination_image_count)).getChildCount());

		// Each pair is a tab button's id name, looked up at run time, and the phrase its
		// description must contain.
		String[][] tabs = { { "around_destination_detail_foodButton", "Food around" }, { "around_destination_detail_natureButton", "Nature around" },
				{ "around_destination_detail_cultureButton", "Culture around" }, { "around_destination_detail_funButton", "Fun around" } };
		for (String[] tab : tabs) {
			lagoon.findViewById(lagoon.getResources().getIdentifier(tab[0], "id", lagoon.getPackageName())).performClick();
			assertTrue(tab[0], webText(lagoon, R.id.destination_detail_description).contains(tab[1] + " Caorle Lagoon."));
			// Every tab shows the close button; closing brings back the description and hides the
			// button.
			assertEquals(View.VISIBLE, lagoon.findViewById(R.id.destination_detail_close).getVisibility());
		}
		lagoon.findViewById(R.id.destination_detail_close).performClick();
		assertTrue(webText(lagoon, R.id.destination_detail_description).contains("Caorle Lagoon is one of the places"));
		assertEquals(View.GONE, lagoon.findViewById(R.id.destination_detail_close).getVisibility());

		lagoon.findViewById(R.id.destination_route_layout).performClick();
		// Destination 11 belongs to route 1.
		assertEquals("1", shadowOf(lagoon).getNextStartedActivity().getStringExtra("route_id"));

		TestHost.loggedIn(1, "Marco", "Rossi");
		ImageView favourite = destination("11").findViewById(R.id.iv_destination_detail_favoritebtn);
		favourite.performClick();
		assertFalse(favourite.isSelected());
		// A freshly built detail agrees, so the change reached the database and not only the view.
		assertFalse(destination("11").findViewById(R.id.iv_destination_detail_favoritebtn).isSelected());
		// a second tap takes it back
		favourite.performClick();
		assertTrue(favourite.isSelected());
		// The second tap selects the button again with the favorite_icon drawable; the local row
		// stays, with is_favorite 0, instead of being deleted.
		assertEquals(R.drawable.favorite_icon, shadowOf(favourite.getDrawable()).getCreatedFromResId());
		assertEquals(1, new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME)
				.getList("SELECT * FROM user_feedbacks_for_entities WHERE id_entity = 11 AND is_local = 1 AND is_favorite = 0").size());
	}

	@Test
	public void aDestinationWithoutGalleryPicturesOpensAndEachDetailKeepsItsDots() {
		AroundDestinationDetailActivity lagoon = destination("11");
		// lagoon was built before this delete and keeps its two pictures; only place 12 loses its
		// non-default media, and it must still open with no dots.
		new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME).deleteRecordById("place_media", " WHERE id_place = 12 AND default_media = 0");
		assertEquals(0, ((LinearLayout) destination("12").findViewById(R.id.destination_image_count)).getChildCount());

		CustomGallery gallery = lagoon.findViewById(R.id.destination_detail_gallery);
		LinearLayout dots = lagoon.findViewById(R.id.destination_image_count);
		gallery.setSelection(1);
		// The dot images switch asynchronously after the selection, so the test waits for dot 1 to
		// show the selected pointer.
		TestHost.waitUntil(() -> shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId() == R.drawable.gallery_pointer_selected);
	}

	@Test
	public void aDestinationWithoutARouteHidesTheRoute() {
		assertEquals(View.GONE, destination("14").findViewById(R.id.destination_route_layout).getVisibility());
	}

	private static AroundRouteDetailActivity route(String routeId) {
		// Returns only once the map holds two markers, so callers use the map controls after the
		// web service answer has arrived.
		AroundRouteDetailActivity route = Robolectric.buildActivity(AroundRouteDetailActivity.class, new Intent().putExtra("route_id", routeId)).setup().get();
		// the line and placemarks come from the web service
		TestHost.waitUntil(() -> SearchAndMapTest.markers(route, R.id.around_route_detail_map).getChildCount() == 2);
		return route;
	}

	@Test
	public void theRouteDetailShowsItsPlacesInOrderAndItsMap() throws Exception {
		AroundRouteDetailActivity route = route("1");
		View screen = route.getWindow().getDecorView();
		assertEquals("Lagoon by bike", text(screen, R.id.routedetail_route_view));
		assertEquals("Caorle Lagoon-Bibione", text(screen, R.id.routedetail_place_view));
		assertTrue(webText(route, R.id.routedetail_desc_view).contains("A ride along the lagoon"));
		GridView places = route.findViewById(R.id.gridView_destination_place_footer);
		// Places in the footer grid are numbered from 1 in route order.
		assertEquals("1", text(rows(places).get(0), R.id.route_details_place_count));
		assertEquals("2", text(rows(places).get(1), R.id.route_details_place_count));
		places.performItemClick(null, 1, 0);
		assertEquals("13", shadowOf(route).getNextStartedActivity().getStringExtra("place_id"));

		TestHost.deviceAt(LocationManager.NETWORK_PROVIDER, 45.61, 12.87);
		route.findViewById(R.id.around_route_detail_map_navigation_layout).performClick();
		// The directions intent starts from the network-provider position set just above.
		assertEquals("http://maps.google.com/maps?saddr=45.61,12.87&daddr=45.5996,12.8866", shadowOf(route).getNextStartedActivity().getDataString());
		// My location is tapped here after the markers exist; the next test covers the tap before
		// any arrive.
		route.findViewById(R.id.around_route_detail_map_setting).performClick();

		TestHost.loggedIn(1, "Marco", "Rossi");
		route.findViewById(R.id.routedetail_favorite_image).performClick();
		// Saving a route favourite finishes the screen and leaves a row with entity_type R for
		// route 1.
		assertTrue(route.isFinishing());
		assertEquals(1, new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME)
				.getList("SELECT * FROM user_feedbacks_for_entities WHERE entity_type = 'R' AND id_entity = 1 AND is_favorite = 1").size());
	}

	@Test
	public void myLocationOnTheRouteMapWaitsForThePlacemarks() throws Exception {
		// the server no longer knows the route: no placemarks come
		TestHost.server().deleteRow("routes", 3);
		AroundRouteDetailActivity route = Robolectric.buildActivity(AroundRouteDetailActivity.class, new Intent().putExtra("route_id", "3")).setup().get();
		// The button is tapped without waiting for markers and must leave the screen open.
		route.findViewById(R.id.around_route_detail_map_setting).performClick();
		assertFalse(route.isFinishing());
	}

	@Test
	public void aRouteWithoutPlacesStillShowsItsMap() {
		AroundRouteDetailActivity route = route("3");
		assertEquals("", text(route.getWindow().getDecorView(), R.id.routedetail_place_view));
		// With no places the footer grid gets no adapter and the places line is empty, while
		// route() still finds both map markers.
		assertNull(((GridView) route.findViewById(R.id.gridView_destination_place_footer)).getAdapter());
	}
}
