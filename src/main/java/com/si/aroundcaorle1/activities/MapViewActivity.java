/*
 * Shows places from the app's local database as markers on a Google Map, lets the user filter them
 * by category icons, and opens a details panel when a marker is tapped. onCreate binds the views
 * and the map first, then loadData runs getMapDetail, which builds the SQL, and showMapDetail,
 * which draws the markers and tags each category icon with its category id. A category click
 * toggles that id in aCategoryIds and rebuilds sCategoryIds, the filter that getMapDetail reads
 * when the map is redrawn. Each marker's snippet carries the place fields that onMarkerClick
 * splits apart, and the clicked place is kept in sIdPlace, sCategoryName and sCategoryColor for
 * the detail screen.
 */
package com.si.aroundcaorle1.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.SiCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapViewActivity extends ParentActivity implements View.OnClickListener, GoogleMap.OnMarkerClickListener {

	ImageView ivMapViewMap, ivMapViewList, inMapviewEat, inMapviewDrink, inMapviewStay, inMapviewBeauty, inMapviewShop, inMapviewPlay, inMapviewInfo;
	GoogleMap mMap;
	EditText etSearchValue;
	Button inMapViewHideButton;
	RelativeLayout inMapGradientLayout;
	ArrayList<String> aCategoryIds;
	List<HashMap<String, String>> aCategorySearch;
	/**
	 * sCategoryIds holds the quoted, comma-separated ids of the selected categories; an empty
	 * value makes getMapDetail fall back to each place's default category.
	 */
	String sCategoryIds = "", sGetSearchValue = "", sIdPlace = "", sCategoryId = "", sCategoryName = "", sCategoryColor = "";
	/**
	 * The static block fills this map before any constructor runs, so the parent constructor
	 * receives the layout and header settings.
	 */
	protected static Map<String, Integer> configArray = new HashMap<String, Integer>();
	static {
		configArray.put("requireLayout", R.layout.in_mapview);
		configArray.put("showHeaderDivider", 0);
	}

	public MapViewActivity() {
		super(configArray);
	}

	int resID = 0;
	Marker newMarker, selectedMarker;
	TextView mapPlaceTextView, mapPriceTextView, mapPlaceRate;
	List<HashMap<String, String>> aMapDetailArray;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The views and mMap must be bound before loadData, which draws markers and tags the
		// category icons.
		intializeElements();
		tvHeaderText.setTextColor(getResources().getColor(R.color.gray_header));

		loadData();

		etSearchValue.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						sGetSearchValue = etSearchValue.getText().toString();

						// An empty field opens nothing, but the Enter key is still consumed.
						if (sGetSearchValue.length() > 0) {

							Intent i = new Intent(MapViewActivity.this, SearchPlacesActivity.class);
							i.putExtra("search_value", sGetSearchValue);
							startActivity(i);
						}
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});

		inMapviewEat.setOnClickListener(this);
		inMapviewDrink.setOnClickListener(this);
		inMapviewStay.setOnClickListener(this);
		inMapviewBeauty.setOnClickListener(this);
		inMapviewShop.setOnClickListener(this);
		inMapviewPlay.setOnClickListener(this);
		inMapviewInfo.setOnClickListener(this);

		ivMapViewList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(), CategoryListActivity.class));
			}
		});

		inMapViewHideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Hides the details panel and redraws with the current filter; the redraw also
				// clears the highlighted marker.
				inMapGradientLayout.setVisibility(View.GONE);
				mMap.clear();
				aMapDetailArray = getMapDetail(sCategoryIds);
				showMapDetail(aMapDetailArray);
			}

		});

		mapPlaceTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Passes the values stored by the most recent onMarkerClick.
				Intent i = new Intent(MapViewActivity.this, InPlaceDetailActivity.class);
				i.putExtra("place_id", sIdPlace);
				i.putExtra("category_name", sCategoryName);
				i.putExtra("category_color", sCategoryColor);
				startActivity(i);

			}
		});
	}

	/**
	 * Draws the first, unfiltered map and tags each category icon with the id_category of a place
	 * in that category, so onClick can filter by that tag. Keys are the raw category_name values
	 * from the database, compared case-sensitively; an icon whose name is absent from the result
	 * stays untagged.
	 */
	private void loadData() {

		List<HashMap<String, String>> aCategoryDetailArray = getMapDetail(sCategoryIds);
		HashMap<String, HashMap<String, String>> resultHashMap = showMapDetail(aCategoryDetailArray);

		if (resultHashMap.size() > 0) {

			if (resultHashMap.containsKey("eat")) {
				HashMap<String, String> hCatgoryEatRecord = resultHashMap.get("eat");
				inMapviewEat.setTag(hCatgoryEatRecord.get("id_category"));
			}
			if (resultHashMap.containsKey("drink")) {
				HashMap<String, String> hCatgoryDrinkRecord = resultHashMap.get("drink");
				inMapviewDrink.setTag(hCatgoryDrinkRecord.get("id_category"));
			}
			if (resultHashMap.containsKey("stay")) {
				HashMap<String, String> hCatgoryStayRecord = resultHashMap.get("stay");
				inMapviewStay.setTag(hCatgoryStayRecord.get("id_category"));
			}

			if (resultHashMap.containsKey("beauty")) {
				HashMap<String, String> hCatgoryBeautyRecord = resultHashMap.get("beauty");
				inMapviewBeauty.setTag(hCatgoryBeautyRecord.get("id_category"));
			}

			if (resultHashMap.containsKey("shop")) {
				HashMap<String, String> hCatgoryShopRecord = resultHashMap.get("shop");
				inMapviewShop.setTag(hCatgoryShopRecord.get("id_category"));
			}

			if (resultHashMap.containsKey("play")) {
				HashMap<String, String> hCatgoryPlayRecord = resultHashMap.get("play");
				inMapviewPlay.setTag(hCatgoryPlayRecord.get("id_category"));
			}

			if (resultHashMap.containsKey("service")) {
				HashMap<String, String> hCatgoryInfoRecord = resultHashMap.get("service");
				inMapviewInfo.setTag(hCatgoryInfoRecord.get("id_category"));
			}
		}
	}

	/**
	 * Builds one row per place from correlated subqueries. place_likes is the sum of likes,
	 * place_rates is every review joined with commas, and is_favorite is the logged-in user's
	 * latest flag; the CASE wrappers turn a missing result into 0 or ''. Only places in the city,
	 * not deleted, with a default media row and a top-level category are returned.
	 */
	private List<HashMap<String, String>> getMapDetail(String sCategoryIds) {
		SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		String sIsFavoriteQuery = "SELECT is_favorite " + " FROM user_feedbacks_for_entities WHERE " + "id_user=" + GlobalApplication.nLoggedinUserId
				+ " AND id_entity = p.id_place AND entity_type = 'P' " + "ORDER BY updated_at DESC LIMIT 1";
		String sLikedQuery = "SELECT SUM(is_liked) " + "FROM user_feedbacks_for_entities WHERE id_entity = p.id_place AND entity_type = 'P'";
		String sRateQuery = "SELECT GROUP_CONCAT(review) " + "FROM user_feedbacks_for_entities WHERE id_entity = p.id_place AND entity_type = 'P'";

		String sQuerySql = "SELECT p.id_place as id_place, p.place_name as place_name, p.latitude as latitude, p.longitude as longitude, "
				+ "p.price_range as price_range, p.admin_rate as admin_rate, pm.file_name as place_media, c.id_category as id_category, "
				+ "c.category_color as category_color, c.category_name as category_name, " + "(CASE WHEN (" + sLikedQuery + ") IS NOT NULL THEN (" + sLikedQuery
				+ ") ELSE 0 END) as place_likes, " + "(CASE WHEN (" + sRateQuery + ") IS NOT NULL THEN (" + sRateQuery + ") ELSE '' END) as place_rates, "
				+ "(CASE WHEN (" + sIsFavoriteQuery + ") IS NOT NULL THEN (" + sIsFavoriteQuery
				+ ") ELSE 0 END)  as is_favorite FROM places p LEFT JOIN place_media pm " + "ON p.id_place = pm.id_place LEFT JOIN place_category pc "
				+ "ON p.id_place = pc.id_place LEFT JOIN categories c ON pc.id_category = c.id_category WHERE p.in_city = 1 AND p.deleted = 0 "
				+ "AND pm.default_media = 1 AND c.id_parent=0";

		if (sCategoryIds.length() > 0) {
			// sCategoryIds arrives already quoted and comma-separated from onClick, for example
			// '3', '7'.
			sQuerySql += " AND pc.id_category IN (" + sCategoryIds + ")";
		} else {
			sQuerySql += " AND pc.is_default_category = 1";
		}

		sQuerySql += " GROUP BY p.id_place";

		// Callers read each row by the column aliases chosen above.
		return oDb.getList(sQuerySql);
	}

	/**
	 * Redraws every marker and returns the last row seen for each raw category name, since later
	 * rows overwrite earlier ones.
	 */
	private HashMap<String, HashMap<String, String>> showMapDetail(List<HashMap<String, String>> aCategoryDetailArray) {

		HashMap<String, HashMap<String, String>> resultHashMap = new HashMap<String, HashMap<String, String>>();
		mMap.clear();
		// Resetting selectedMarker keeps onMarkerClick from restoring an icon on a marker that
		// clear() has removed.
		newMarker = null;
		selectedMarker = null;
		ArrayList<Marker> markers = new ArrayList<Marker>();
		if (aCategoryDetailArray.size() != 0) {

			for (int nDataIndex = 0; nDataIndex < aCategoryDetailArray.size(); nDataIndex++) {
				HashMap<String, String> hMapRecord = aCategoryDetailArray.get(nDataIndex);
				// Places in the event category get no marker and no entry in the result.
				if (!hMapRecord.get("category_name").equalsIgnoreCase("event")) {
					String sCategoryName = hMapRecord.get("category_name");
					String sCategoryColor = hMapRecord.get("category_color");
					String sPlaceName = hMapRecord.get("place_name");
					String sIdPlace = hMapRecord.get("id_place");
					String sLongitude = hMapRecord.get("longitude");
					String sLatitude = hMapRecord.get("latitude");
					// The literal text "null" marks a missing price, which onMarkerClick checks
					// for.
					String sPriceRange = "null";
					if (hMapRecord.get("price_range").length() > 0)
						sPriceRange = hMapRecord.get("price_range");
					String sPlaceRate = hMapRecord.get("place_rates");
					String sAdminRate = hMapRecord.get("admin_rate");
					resultHashMap.put(sCategoryName, hMapRecord);
					// A row with an empty category name is still recorded in the result but gets
					// no marker.
					if (sCategoryName.length() > 0) {
						String[] aPlaceRates;
						float fUserRate = 0;
						int nUserCount = 0;
						if (sPlaceRate.length() > 0) {
							aPlaceRates = sPlaceRate.split(",");
							for (String sUserRate : aPlaceRates) {
								// Reviews of zero or less are skipped. For example, an admin rate
								// of 4 and reviews "3,0,5" give 8 over 2 reviews, then (4 + 8) / 3
								// = 4.0.
								if (Float.parseFloat(sUserRate) > 0) {
									fUserRate += Float.parseFloat(sUserRate);
									nUserCount++;
								}
							}
						}
						// average of the admin rate and all positive user rates
						sPlaceRate = stringToTloatOneDecimalValue((Float.parseFloat(sAdminRate) + fUserRate) / (nUserCount + 1));
						// The converted name chooses the location_ drawable and is stored first in
						// the snippet, where onMarkerClick reuses it for the normal and _hover
						// icons.
						sCategoryName = ParentActivity.getCategoryName(sCategoryName);
						resID = getResources().getIdentifier("location_" + sCategoryName, "drawable", "com.si.aroundcaorle1");
						LatLng MarkerLatLong = new LatLng(Double.parseDouble(sLatitude), Double.parseDouble(sLongitude));
						newMarker = mMap.addMarker(new MarkerOptions().position(MarkerLatLong).icon(BitmapDescriptorFactory.fromResource(resID))
								.snippet(sCategoryName + "|" + sPlaceName + "|" + sPlaceRate + "|" + sPriceRange + "|" + sIdPlace + "|" + sCategoryColor));
						markers.add(newMarker);
					}
				}
			}

			// Only zooms when at least one marker was added.
			if (newMarker != null)
				zoomMarkers(markers, mMap);
			// The click listener is set only when the query returned rows.
			mMap.setOnMarkerClickListener(this);

			return resultHashMap;

		} else {

			return resultHashMap;
		}
	}

	private void intializeElements() {

		aCategoryIds = new ArrayList<String>();
		ivMapViewMap = (ImageView) findViewById(R.id.mapview_iv_map);
		ivMapViewList = (ImageView) findViewById(R.id.mapview_iv_list);

		inMapviewEat = (ImageView) findViewById(R.id.in_mapview_iv_eat);
		inMapviewDrink = (ImageView) findViewById(R.id.in_mapview_iv_drink);
		inMapviewStay = (ImageView) findViewById(R.id.in_mapview_iv_stay);
		inMapviewBeauty = (ImageView) findViewById(R.id.in_mapview_iv_beauty);
		inMapviewShop = (ImageView) findViewById(R.id.in_mapview_iv_shop);
		inMapviewPlay = (ImageView) findViewById(R.id.in_mapview_iv_play);
		inMapviewInfo = (ImageView) findViewById(R.id.in_mapview_iv_info);

		etSearchValue = (EditText) findViewById(R.id.mapview_search_edittext);

		inMapViewHideButton = (Button) findViewById(R.id.in_mapview_hidebtn);
		inMapGradientLayout = (RelativeLayout) findViewById(R.id.in_mapview_hideshow_layout);
		mapPlaceTextView = (TextView) findViewById(R.id.in_mapview_placename);
		mapPriceTextView = (TextView) findViewById(R.id.in_mapview_place_price);
		mapPlaceRate = (TextView) findViewById(R.id.in_mapview_rate_textview);
		SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.in_mapview_map);
		// mMap is used by every later call, so the map must be ready when this runs.
		mMap = fm.getMap();

		mMap.getUiSettings().setZoomControlsEnabled(false);

	}

	@Override
	public void onClick(View clickView) {

		// Only the category icons use this listener, so the cast holds.
		ImageView clickImageView = (ImageView) clickView;
		clickImageView.setSelected(!clickImageView.isSelected());
		if (clickImageView.isSelected()) {
			// Each tag is wrapped in single quotes so the joined list can go straight into the SQL
			// IN clause.
			aCategoryIds.add("'" + clickView.getTag() + "'");
		} else {
			aCategoryIds.remove("'" + clickView.getTag() + "'");
		}

		// The list's text form "['3', '7']" loses its brackets and becomes '3', '7'. Deselecting
		// all icons gives an empty string, which restores the default-category map.
		sCategoryIds = aCategoryIds.toString().replace("[", "").replace("]", "");
		mMap.clear();

		// The panel is hidden because the redraw drops the selected marker.
		inMapGradientLayout.setVisibility(View.GONE);
		aMapDetailArray = getMapDetail(sCategoryIds);

		showMapDetail(aMapDetailArray);
	}

	@Override
	public boolean onMarkerClick(Marker clickedMarker) {

		// The marker selected before gets its normal drawable back.
		if (selectedMarker != null) {
			// Field 0 of the snippet is the converted category name, so this picks the marker's
			// normal drawable again.
			selectedMarker.setIcon(BitmapDescriptorFactory.fromResource(getResources().getIdentifier("location_" + selectedMarker.getSnippet().split("\\|")[0], "drawable", "com.si.aroundcaorle1")));
		}
		selectedMarker = clickedMarker;

		// snippet: category|place name|rate|price range|place id|category color
		String[] sValues = clickedMarker.getSnippet().split("\\|");
		sIdPlace = sValues[4];
		sCategoryColor = sValues[5];
		sCategoryName = sValues[0];

		// The hover drawable uses the same name with a _hover suffix.
		resID = getResources().getIdentifier("location_" + sCategoryName + "_hover", "drawable", "com.si.aroundcaorle1");
		clickedMarker.setIcon(BitmapDescriptorFactory.fromResource(resID));

		inMapGradientLayout.setVisibility(View.VISIBLE);
		mapPlaceTextView.setText(sValues[1]);
		// Price codes L, M and H map to one, two and three currency signs. Any other code leaves
		// the price empty.
		mapPriceTextView.setText("");
		if (!sValues[3].equalsIgnoreCase("null")) {
			if (sValues[3].equalsIgnoreCase(Constants.PRICE_LOW)) {
				mapPriceTextView.setText(R.string.price_$);
			} else if (sValues[3].equalsIgnoreCase(Constants.PRICE_MEDIUM)) {
				mapPriceTextView.setText(R.string.price_$$);
			} else if (sValues[3].equalsIgnoreCase(Constants.PRICE_HIGH)) {
				mapPriceTextView.setText(R.string.price_$$$);
			}
		}
		// When the rate is empty, the text from the previous selection stays.
		if (sValues[2].length() > 0) {
			mapPlaceRate.setText(sValues[2]);
		}

		inMapGradientLayout.setClickable(false);
		// Returning false lets the map's default marker-click behaviour run as well.
		return false;
	}
}
