/*
 * Shows two tabs over the local database: routes in a grid and places outside town in a list. Each
 * tab is filled from a SQL query whose rows are turned into adapter rows. onCreate binds the
 * views, opens the tab that the "isRoute" extra picks, then wires the footer tabs and the item
 * clicks. Every tab switch queries the database again and rebuilds that tab's row list and
 * adapter. The two row lists are the state shared between the loaders and onItemClick, which reads
 * the tapped row's id from them to open a detail screen.
 */
package com.si.aroundcaorle1.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.adapters.DestinationAdapter;
import com.si.aroundcaorle1.adapters.ItinearyAdapter;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.SiCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Around Caorle: the itineraries (routes) and the destinations outside town, switched by the
 * footer tabs.
 */
public class AroundListingActivity extends ParentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	// keys of the destination rows (DestinationAdapter)
	public static String TITLE = "title", DISTANCE = "distance", IMAGE = "image", PLACE_FILTER = "filter", DESTINATION_IS_FAV = "is_favorite", PLACE_ID = "id_place";
	// keys of the itinerary rows (ItinearyAdapter)
	public static String ROUTE_PLACE = "route_place", ROUTE_IS_FAV = "is_favorite", ROUTE_ID = "id_route";

	GridView itineraryGridView;
	ListView destinationListView;
	TextView tvNoDataFound, tvFooterItinerary, tvFooterDestination;
	/**
	 * Rows in display order. onItemClick indexes them by the clicked position, so each list must
	 * stay in step with the adapter built over it.
	 */
	ArrayList<HashMap<String, String>> routeArrayList, destinationArrayList;

	/**
	 * Shared by all instances and filled by the static block below before any constructor can pass
	 * it to ParentActivity.
	 */
	protected static Map<String, Integer> configArray = new HashMap<String, Integer>();

	static {
		configArray.put("requireLayout", R.layout.around_listing);
		configArray.put("caorleHeaderText", 0);
	}

	public AroundListingActivity() {
		super(configArray);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before either loader below, since both use these views and lists. A missing
		// isRoute extra gives null, which "r".equalsIgnoreCase treats as no match, so the
		// destinations open.
		intializeElements();

		// "r" opens the itineraries, any other value the destinations
		if ("r".equalsIgnoreCase(getIntent().getStringExtra("isRoute"))) {
			showItineraries();
		} else {
			showDestinations();
		}

		// Listeners are set after the first tab is filled. Both lists share this activity as their
		// item listener, and onItemClick tells them apart by view id.
		tvFooterItinerary.setOnClickListener(this);
		tvFooterDestination.setOnClickListener(this);
		itineraryGridView.setOnItemClickListener(this);
		destinationListView.setOnItemClickListener(this);
	}

	private void intializeElements() {
		// Created once here; the loaders clear and refill these lists rather than replace them.
		routeArrayList = new ArrayList<HashMap<String, String>>();
		destinationArrayList = new ArrayList<HashMap<String, String>>();
		itineraryGridView = (GridView) findViewById(R.id.around_listing_gridview);
		destinationListView = (ListView) findViewById(R.id.around_listing_listview);
		tvNoDataFound = (TextView) findViewById(R.id.around_listing_nodatafound);
		tvFooterItinerary = (TextView) findViewById(R.id.around_listing_footer_itinery);
		tvFooterDestination = (TextView) findViewById(R.id.around_listing_footer_destination);
	}

	/**
	 * Routes with their place names joined by '|]=' and the user's newest favourite flag.
	 */
	private List<HashMap<String, String>> getRoutesFromLocal() {
		// A new helper per call; SiCommon opens and closes the database inside getList.
		SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		// Correlated subquery: for each route it takes is_favorite from the user's most recent
		// feedback row. Its single ? is bound to the logged-in user id below.
		String sIsFavoriteQuery = "SELECT is_favorite FROM user_feedbacks_for_entities WHERE id_user = ? AND id_entity = r.id_route AND entity_type = 'R' ORDER BY updated_at DESC LIMIT 1";
		// Deleted places are filtered in the join condition, so their NULL names are skipped by
		// GROUP_CONCAT while the route still appears. A route with no live places gets NULL
		// place_names, which getList returns as "", and IFNULL turns a missing feedback row into
		// 0. Example: places A and B give "A|]=B".
		String sRouteQuery = "SELECT r.id_route as id_route, r.route_name as route_name, r.route_image as route_image, "
				+ "GROUP_CONCAT(p.place_name, '|]=') as place_names, "
				+ "IFNULL((" + sIsFavoriteQuery + "), 0) as is_favorite "
				+ "FROM routes r LEFT JOIN route_places rp ON r.id_route = rp.id_route "
				+ "LEFT JOIN places p ON rp.id_place = p.id_place AND p.deleted = 0 "
				+ "GROUP BY r.id_route ORDER BY r.rank, r.route_name";
		return oDb.getList(sRouteQuery, String.valueOf(GlobalApplication.nLoggedinUserId));
	}

	/**
	 * Places outside town with their default image and the user's newest favourite flag.
	 */
	private List<HashMap<String, String>> getDestinationsFromLocal() {
		SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		String sIsFavoriteQuery = "SELECT is_favorite FROM user_feedbacks_for_entities WHERE id_user = ? AND id_entity = p.id_place AND entity_type = 'P' ORDER BY updated_at DESC LIMIT 1";
		// Only the default image is joined, and GROUP BY keeps one row per place even if several
		// media rows match. A place with no default media gets an empty place_media.
		String sDestinationQuery = "SELECT p.id_place as id_place, p.place_name as place_name, p.latitude as latitude, p.longitude as longitude, "
				+ "p.filter as filter, pm.file_name as place_media, "
				+ "IFNULL((" + sIsFavoriteQuery + "), 0) as is_favorite "
				+ "FROM places p LEFT JOIN place_media pm ON p.id_place = pm.id_place AND pm.default_media = 1 "
				+ "WHERE p.in_city = 0 AND p.deleted = 0 "
				+ "GROUP BY p.id_place ORDER BY p.rank, p.place_name";
		return oDb.getList(sDestinationQuery, String.valueOf(GlobalApplication.nLoggedinUserId));
	}

	private void showItineraries() {
		// selectTab makes the grid visible first; showNoDataFound then hides it again when no rows
		// came back.
		selectTab(tvFooterItinerary, tvFooterDestination, itineraryGridView, destinationListView);
		// Cleared so that repeated tab taps don't append duplicate rows.
		routeArrayList.clear();
		for (HashMap<String, String> hRouteRecord : getRoutesFromLocal()) {
			HashMap<String, String> hRoute = new HashMap<String, String>();
			hRoute.put(ROUTE_ID, hRouteRecord.get("id_route"));
			hRoute.put(TITLE, hRouteRecord.get("route_name"));
			hRoute.put(ROUTE_PLACE, hRouteRecord.get("place_names"));
			hRoute.put(IMAGE, hRouteRecord.get("route_image"));
			hRoute.put(ROUTE_IS_FAV, hRouteRecord.get("is_favorite"));
			routeArrayList.add(hRoute);
		}
		// A new adapter on each switch, over the refilled list.
		itineraryGridView.setAdapter(new ItinearyAdapter(this, R.layout.route_listing_items, routeArrayList));
		showNoDataFound(routeArrayList.isEmpty(), itineraryGridView);
	}

	private void showDestinations() {
		selectTab(tvFooterDestination, tvFooterItinerary, destinationListView, itineraryGridView);
		destinationArrayList.clear();
		for (HashMap<String, String> hPlaceRecord : getDestinationsFromLocal()) {
			// Needs numeric coordinates both in GlobalApplication and in the row. SQL NULL comes
			// back as "", and Float.parseFloat throws NumberFormatException on an empty string.
			float fDistance = getDistaceInKm(Float.parseFloat(GlobalApplication.dLatitude), Float.parseFloat(GlobalApplication.dLongitude),
					Float.parseFloat(hPlaceRecord.get("latitude")), Float.parseFloat(hPlaceRecord.get("longitude")));
			HashMap<String, String> hDestination = new HashMap<String, String>();
			hDestination.put(PLACE_ID, hPlaceRecord.get("id_place"));
			hDestination.put(TITLE, hPlaceRecord.get("place_name"));
			// Stored as text; for example, String.valueOf(12.5f) gives "12.5", and no formatting
			// is applied here.
			hDestination.put(DISTANCE, String.valueOf(fDistance));
			hDestination.put(IMAGE, hPlaceRecord.get("place_media"));
			hDestination.put(PLACE_FILTER, hPlaceRecord.get("filter"));
			hDestination.put(DESTINATION_IS_FAV, hPlaceRecord.get("is_favorite"));
			destinationArrayList.add(hDestination);
		}
		destinationListView.setAdapter(new DestinationAdapter(this, R.layout.destination_listing_items, destinationArrayList));
		showNoDataFound(destinationArrayList.isEmpty(), destinationListView);
	}

	private void selectTab(TextView selectedTab, TextView otherTab, View selectedList, View otherList) {
		selectedTab.setSelected(true);
		otherTab.setSelected(false);
		selectedList.setVisibility(View.VISIBLE);
		otherList.setVisibility(View.GONE);
	}

	/**
	 * When empty, the list goes INVISIBLE rather than GONE, so it keeps its layout space while the
	 * message shows.
	 */
	private void showNoDataFound(boolean bEmpty, View listView) {
		tvNoDataFound.setVisibility(bEmpty ? View.VISIBLE : View.GONE);
		listView.setVisibility(bEmpty ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Tapping the tab that is already selected also reloads it from the database.
		switch (v.getId()) {
		case R.id.around_listing_footer_itinery:
			showItineraries();
			break;
		case R.id.around_listing_footer_destination:
			showDestinations();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
		Intent intent;
		// Both views share this listener; the view id decides which row list the position indexes.
		if (listView.getId() == R.id.around_listing_gridview) {
			intent = new Intent(getApplicationContext(), AroundRouteDetailActivity.class);
			intent.putExtra("route_id", routeArrayList.get(position).get(ROUTE_ID));
		} else {
			intent = new Intent(getApplicationContext(), AroundDestinationDetailActivity.class);
			intent.putExtra("place_id", destinationArrayList.get(position).get(PLACE_ID));
		}
		startActivity(intent);
	}
}
