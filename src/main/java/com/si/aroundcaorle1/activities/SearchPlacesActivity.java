/*
 * Shows the places whose name contains the search text passed in the intent. onCreate runs three
 * steps in order: it finds the views, queries the local SQLite database through SiCommon, and only
 * then attaches the row click listener. The query returns each in-city, non-deleted place with its
 * default image, total likes, joined reviews, and the logged-in user's latest favorite and like
 * flags. showSearchPlaces copies each result row into arrayList, which backs SearchPlaceAdapter.
 * Tapping a row opens InPlaceDetailActivity with that place's id. When no rows are returned, the
 * list is hidden and the no-data text is shown.
 */
package com.si.aroundcaorle1.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.adapters.SearchPlaceAdapter;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.SiCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchPlacesActivity extends ParentActivity {

	/**
	 * Layout settings handed to ParentActivity's constructor. Here the only entry is the search
	 * layout, stored under "requireLayout".
	 */
	protected static Map<String, Integer> configArray;

	static {
		Map<String, Integer> iTempMap = new HashMap<String, Integer>();
		iTempMap.put("requireLayout", R.layout.search_place);
		configArray = iTempMap;
	}

	public SearchPlacesActivity() {
		super(configArray);
	}

	String sSearchValue = "";
	List<HashMap<String, String>> aSearchPlaces;
	ListView searchPlaceListing;
	TextView noDataFound;

	/**
	 * These column-key fields stay null until showSearchPlaces assigns them. The click listener
	 * reads SEARCH_PLACE_ID, which works because rows exist only after that assignment.
	 */
	public static String sSearchPlaceId;
	public static String SEARCH_PLACE_ID;
	public static String SEARCH_PLACE_NAME;
	public static String SEARCH_PLACE_MEDIA;
	public static String SEARCH_PLACE_LIKES;
	public static String SEARCH_PLACE_IS_LIKE;
	public static String SEARCH_PLACE_RATE;
	public static String SEARCH_PRICE_RANGE;
	public static String SEARCH_PLACE_FAVORITE;
	public static String SEARCH_PLACE_CATEGORY_ID;
	public static String SEARCH_ADMIN_RATE;
	public static String FB_PAGE_ID;

	ArrayList<HashMap<String, String>> arrayList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "search_value" extra must be present: getStringExtra returns null when it is
		// missing, and getSearchPlaces calls length() on this value.
		sSearchValue = getIntent().getStringExtra("search_value");

		GlobalApplication.sCategoryColorCode = "#1ECDC8"; // Code for place
		// Must run before getSearchPlaceDetails, which needs the list, the no-data view and
		// arrayList to exist.
		intializeElements();
		getSearchPlaceDetails();

		searchPlaceListing
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent placeInatent = new Intent(
								SearchPlacesActivity.this,
								InPlaceDetailActivity.class);
						// Positions map directly to arrayList because the adapter is built on that
						// same list in the same order.
						placeInatent.putExtra("place_id",
								arrayList.get(position).get(SEARCH_PLACE_ID));
						startActivity(placeInatent);
					}
				});
	}

	private void intializeElements() {
		FacebookSdk.sdkInitialize(this);

		// Also the target that onActivityResult forwards results to, so it must be created before
		// any result can arrive.
		callbackManager = CallbackManager.Factory.create();
		arrayList = new ArrayList<HashMap<String, String>>();

		searchPlaceListing = (ListView) findViewById(R.id.in_search_place_listview);
		noDataFound = (TextView) findViewById(R.id.in_search_place_listing_nodatafound);
	}

	/**
	 * Exactly one of the two views is visible at a time: the list when at least one row came back,
	 * otherwise the no-data text.
	 */
	private void getSearchPlaceDetails() {
		aSearchPlaces = getSearchPlaces();

		if (aSearchPlaces.size() > 0) {
			searchPlaceListing.setVisibility(View.VISIBLE);
			noDataFound.setVisibility(View.INVISIBLE);

			showSearchPlaces(aSearchPlaces);
		} else {
			searchPlaceListing.setVisibility(View.INVISIBLE);
			noDataFound.setVisibility(View.VISIBLE);
		}
	}

	CallbackManager callbackManager;

	private List<HashMap<String, String>> getSearchPlaces() {
		SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,
				Constants.DBNAME);

		// Uses the user's most recent feedback row (ordered by updated_at). If there is none, the
		// query yields NULL, which the CASE below turns into 0.
		String sIsFavoriteQuery = "SELECT is_favorite  FROM user_feedbacks_for_entities WHERE id_user="
				+ GlobalApplication.nLoggedinUserId
				+ " AND id_entity = p.id_place AND entity_type = 'P' ORDER BY updated_at DESC LIMIT 1";

		// SUM over no rows is NULL, so a place with no feedback gets place_likes 0 through the
		// CASE wrapper.
		String sLikedQuery = "SELECT SUM(is_liked) FROM user_feedbacks_for_entities WHERE id_entity = p.id_place AND entity_type = 'P'";

		String sIsLiked = "SELECT is_liked FROM user_feedbacks_for_entities WHERE id_user="
				+ GlobalApplication.nLoggedinUserId
				+ " AND id_entity=p.id_place AND entity_type='P' ORDER BY updated_at DESC LIMIT 1";

		// Joins every review for the place into one comma-separated string, or '' when there are
		// none.
		String sRateQuery = "SELECT GROUP_CONCAT(review) FROM user_feedbacks_for_entities WHERE id_entity = p.id_place AND entity_type = 'P'";

		String sSearchQuery = "SELECT p.id_place as id_place, "
				+ "p.id_place as id_place, "
				+ "p.place_name as place_name, "
				+ "p.latitude as latitude, "
				+ "p.longitude as longitude, "
				+ "p.price_range as price_range, "
				+ "p.fb_page_id as fb_page_id, "
				+ "p.admin_rate as admin_rate, "
				+ "pm.file_name as place_media, "
				+ "c.id_category as id_category, "
				+ "(CASE WHEN ("
				+ sLikedQuery
				+ ") IS NOT NULL THEN ("
				+ sLikedQuery
				+ ") ELSE 0 END) as place_likes, "
				+ "(CASE WHEN ("
				+ sRateQuery
				+ ") IS NOT NULL THEN ("
				+ sRateQuery
				+ ") ELSE '' END) as place_rates, "
				+ "(CASE WHEN ("
				+ sIsFavoriteQuery
				+ ") IS NOT NULL "
				+ "THEN ("
				+ sIsFavoriteQuery
				+ ") ELSE 0 END) "
				+ " as is_favorite, "
				+ "(CASE WHEN ("
				+ sIsLiked
				+ ") IS NOT NULL THEN ("
				+ sIsLiked
				+ ") ELSE 0 END) "
				+ " as is_liked "

				+ "FROM places p "
				+ "LEFT JOIN place_media pm ON p.id_place = pm.id_place "
				+ "LEFT JOIN place_category pc ON p.id_place = pc.id_place "
				+ "AND pc.is_default_category = 1 "
				+ "LEFT JOIN categories c ON pc.id_category = c.id_category "
				+ "AND c.id_parent = 0 " + "WHERE p.in_city = 1 "
				+ "AND p.deleted = 0 " + "AND pm.default_media = 1";

		// An empty search adds no name filter, so every matching place is listed. Example: "caf"
		// becomes "%caf%", a substring match, and "it's" becomes "%it''s%".
		if (sSearchValue.length() > 0) {
			String addSymbol = "%";
			// Quotes are doubled so the search text stays inside the SQL literal
			sSearchValue = addSymbol + sSearchValue.replace("'", "''") + addSymbol;
			sSearchQuery += " AND p.place_name LIKE '" + sSearchValue + "' ";
		}

		// NOCASE sorts names regardless of letter case, so "abbey" sits next to "Abbey" instead of
		// after every capitalised name.
		sSearchQuery += " ORDER BY p.place_name COLLATE NOCASE ASC";

		return oDb.getList(sSearchQuery);

	}

	/**
	 * Copies each query row into a fresh map keyed by the same column names the adapter reads,
	 * appends it to arrayList, then installs the adapter.
	 */
	private void showSearchPlaces(List<HashMap<String, String>> aSearchPlaces) {
		SEARCH_PLACE_ID = "id_place";
		SEARCH_PLACE_NAME = "place_name";
		SEARCH_PLACE_MEDIA = "place_media";
		SEARCH_PLACE_LIKES = "place_likes";
		SEARCH_PLACE_RATE = "place_rates";

		SEARCH_PLACE_LIKES = "place_likes";
		SEARCH_PRICE_RANGE = "price_range";
		SEARCH_PLACE_FAVORITE = "is_favorite";
		SEARCH_PLACE_CATEGORY_ID = "id_category";
		SEARCH_ADMIN_RATE = "admin_rate";
		SEARCH_PLACE_IS_LIKE = "is_liked";
		FB_PAGE_ID = "fb_page_id";

		for (int nDataIndex = 0; nDataIndex < aSearchPlaces.size(); nDataIndex++) {

			HashMap<String, String> hPlaceRecord = aSearchPlaces
					.get(nDataIndex);
			// This static field is overwritten on every row, so after the loop it holds the id of
			// the last place in the list.
			sSearchPlaceId = hPlaceRecord.get(SEARCH_PLACE_ID);
			String sSearchPlaceName = hPlaceRecord.get(SEARCH_PLACE_NAME);
			String sSearchPlaceImagePath = hPlaceRecord.get(SEARCH_PLACE_MEDIA);
			String sSearchPlaceLikes = hPlaceRecord.get(SEARCH_PLACE_LIKES);
			String sSearchPlacePriceRange = hPlaceRecord
					.get(SEARCH_PRICE_RANGE);
			String sPlaceRate = hPlaceRecord.get(SearchPlacesActivity.SEARCH_PLACE_RATE);
			String sSearchPlaceFavorite = hPlaceRecord
					.get(SEARCH_PLACE_FAVORITE);
			String sSearchCategoryId = hPlaceRecord
					.get(SEARCH_PLACE_CATEGORY_ID);
			String sSearchAdminRate = hPlaceRecord.get(SEARCH_ADMIN_RATE);
			String sIsLiked = hPlaceRecord.get(SEARCH_PLACE_IS_LIKE);
			String sFbPageId = hPlaceRecord.get(FB_PAGE_ID);

			HashMap<String, String> placeList = new HashMap<String, String>();
			placeList.put(SEARCH_PLACE_NAME, sSearchPlaceName);
			placeList.put(SEARCH_PLACE_ID, sSearchPlaceId);
			placeList.put(SEARCH_PLACE_MEDIA, sSearchPlaceImagePath);
			placeList.put(SEARCH_PLACE_LIKES, sSearchPlaceLikes);
			placeList.put(SEARCH_PLACE_RATE, sPlaceRate);
			placeList.put(SEARCH_PRICE_RANGE, sSearchPlacePriceRange);
			placeList.put(SEARCH_PLACE_FAVORITE, sSearchPlaceFavorite);
			placeList.put(SEARCH_PLACE_CATEGORY_ID, sSearchCategoryId);
			placeList.put(SEARCH_ADMIN_RATE, sSearchAdminRate);
			placeList.put(SEARCH_PLACE_IS_LIKE, sIsLiked);
			placeList.put(FB_PAGE_ID, sFbPageId);
			arrayList.add(placeList);

		}

		SearchPlaceAdapter adapter = new SearchPlaceAdapter(
				SearchPlacesActivity.this, R.layout.search_places_item,
				arrayList);
		searchPlaceListing.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on to the Facebook CallbackManager so that SDK flows started from this
		// screen receive their outcome.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

}
