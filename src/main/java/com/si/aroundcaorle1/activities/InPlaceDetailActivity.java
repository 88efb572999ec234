/*
 * Shows one place's details from the local database. onCreate reads the place_id, category_name
 * and category_color extras, looks up the views, applies the category colour, then runs SiCommon
 * queries for the place row and its gallery media and fills the screen from them. Four tab
 * handlers go through changeVisibility, which shows one section and hides the other three; the
 * location tab adds a map marker and the review tab loads reviews. onClick handles the favourite,
 * like, share, contact, rating and map actions, and saves favourites and likes to
 * user_feedbacks_for_entities. The handlers share the place fields,
 * sCurrentLatitude/sCurrentLongitude, markers, and the GlobalApplication colour and user id.
 */
package com.si.aroundcaorle1.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.LikeView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.adapters.PlaceGalleryAdapter;
import com.si.aroundcaorle1.adapters.ReviewAdapter;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.CustomGallery;
import com.si.aroundcaorle1.classes.GPSTracker;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.PopUpClass;
import com.si.aroundcaorle1.classes.SiCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One onClick switch serves the favourite, like, share, contact, rating and map views, which
 * onCreate registers with this activity as their listener.
 */
public class InPlaceDetailActivity extends ParentActivity implements View.OnClickListener
{
	TextView tvPlaceName, tvPlacePhoneNumber, tvPlaceAddress, tvPlaceEmail, tvPlaceTime, tvPlaceWebsite, tvPlaceStar, tvRateIt, tvLike, tvPlacePrice;
	WebView tvPlaceDetailDescription;
	GoogleMap mMap;
	CustomGallery placeDetailGallery;
	ListView reviewDetialListvew;
	View viewDescriptionDivider, viewContactDivider, viewLocationDivider, viewRiviewDivider;
	RelativeLayout placeDetailDescriptionLayout, placeDetailContactLayout, placeDetailLocationLayout, placeDetailRiviewLayout, likeLayout;
	RelativeLayout placeDetailCallLayout, placeDetailAddressLayout, placeDetailMailLayout, placeDetailBrowserLayout, placeDetailClockLayout;
	Button descriptionButton, contactButton, locationButton, riviewButton;
	LinearLayout placeDetailReview, ratingLayout;
	ImageView ivFavButton, ivShare, ivContact, ivMap, ivMessage, ivWebSite, ivClock,ivPlaceDetail, ivLocationSetting, ivLocationNavigation ;
	/**
	 * Holds one indicator image per gallery item, built in onCreate and switched by the gallery's
	 * selection listener.
	 */
	ImageView[] mDotsText;

	/**
	 * The five description fields are filled from the JSON keys main, fun, nature, food and
	 * culture in showPlaceDetail. Only the main text is rendered.
	 */
	String sPlaceDetailMainDescription = "";
	String sPlaceDetailFunDescription = "";
	String sPlaceDetailNatureDescription = "";
	String sPlaceDetailFoodDescription = "";
	String sPlaceDetailId = "";
	String sPlaceDetailCultureDescription = "";
	String sPlaceDetailEmail, sPlaceDetailPhoneNumber;
	String sLatitude = "";
	String sLongitude = "";
	/**
	 * These start empty, are set to the place's own coordinates in showPlaceDetail, and are
	 * overwritten with GPS values only when getCurrentLocation gets a fix.
	 */
	String sCurrentLatitude = "";
	String sCurrentLongitude = "";
	String sPlaceDetailTitle = "";
	/**
	 * The "0.0" default is also put back when the admin_rate column is empty, so Float.parseFloat
	 * always gets a number.
	 */
	String sPlaceAdminRate = "0.0";
	String sPlaceLike;
	String sPlaceDetailAddress = "";
	String sPlaceId = "";
	String sPlaceWebsite;
	String sCategoryColor = "";
	String sIntentCategoryName = "";

	List<HashMap<String, String>> aPlaceDetailArray;
	List<HashMap<String, String>> aPlaceMediaArray;
	List<HashMap<String, String>> aReviewDetailArray;
	/**
	 * This is the map key for each gallery row. showPlaceMedia assigns it before building the
	 * rows.
	 */
	public static String PLACE_DETAIL_IMAGE;

	/**
	 * These are the gallery rows handed to PlaceGalleryAdapter. Its size after showPlaceMedia sets
	 * how many indicator dots onCreate creates.
	 */
	ArrayList<HashMap<String, String>> arrayList;

	/**
	 * This is the review list model. It is cleared and refilled on each showReviewDetail call,
	 * using the REVIEW_* keys as map keys.
	 */
	ArrayList<HashMap<String, String>> reviewArrayList;
	public static String REVIEW_USERNAME;
	public static String REVIEW_COMMENT;
	public static String REVIEW_RATE;
	public static String REVIEW_DATE;

	int insertedFavId = 0;
	GPSTracker gps;

	CallbackManager callbackManager;

	/**
	 * This map is passed to the ParentActivity constructor, with the layout resource stored under
	 * the "requireLayout" key.
	 */
	static protected Map<String, Integer> configArray;

	/**
	 * The map is built in a static block because the constructor hands it to super(), and nothing
	 * can run before that call.
	 */
	static
	{
		Map<String, Integer> activityConfigArray = new HashMap<String, Integer>();
		activityConfigArray.put("requireLayout", R.layout.in_place_detail);
		configArray = activityConfigArray;
	}

	public InPlaceDetailActivity()
	{
		super(configArray);
	}

	/**
	 * flagFav and flagLike are set to 1 by the favourite and like clicks. When showPlaceDetail
	 * reads a 1, it treats the place as favourite or already liked, whatever the query returned.
	 */
	int flagFav = 0;
	int flagLike = 0;
	PopUpClass popUp;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing extra becomes "" rather than null. Later code checks these with
		// equalsIgnoreCase("") or embeds them in SQL.
		sPlaceId = (intent.hasExtra("place_id")) ? intent.getStringExtra("place_id") : "";
		sIntentCategoryName = (intent.hasExtra("category_name")) ? intent.getStringExtra("category_name") : "";
		sCategoryColor = (intent.hasExtra("category_color")) ? intent.getStringExtra("category_color") : "";

		// The order matters. intializeElements finds the views and creates arrayList before
		// applyTheme colours those views and showPlaceMedia fills the list, and showPlaceDetail
		// must run before the gallery code because it sets the description divider and place
		// fields.
		intializeElements();
		applyTheme();
		aPlaceDetailArray = getPlaceDetailFromLocal();
		showPlaceDetail(aPlaceDetailArray);
		aPlaceMediaArray = getPlaceMedia();
		showPlaceMedia(aPlaceMediaArray);
		LinearLayout mDotsLayout = (LinearLayout) findViewById(R.id.in_place_image_count);
		// An adapter is only set by showPlaceMedia when at least one media row exists, so the
		// count is taken from the items it is given.
		final int mDotsCount = arrayList.size();

		// When there is no media, mDotsCount is 0, so no dots are added and the array is empty.
		mDotsText = new ImageView[mDotsCount];
		for (int i = 0; i < mDotsCount; i++)
		{
			// Each dot is a square sized by gallery_width_hight, with a 3px left margin to space
			// the dots in the row.
			LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.gallery_width_hight), (int) getResources().getDimension(R.dimen.gallery_width_hight));
			imageLp.setMargins(3, 0, 0, 0);
			mDotsText[i] = new ImageView(this);
			mDotsText[i].setImageResource(R.drawable.gallery_pointer);
			mDotsText[i].setLayoutParams(imageLp);

			mDotsLayout.addView(mDotsText[i]);
		}

		// On every selection, all dots are reset and then the one at the selected position is
		// marked, so exactly one dot is highlighted. pos indexes mDotsText because both come from
		// the same list.
		placeDetailGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView adapterView, View view, int pos, long id)
			{
				for (int i = 0; i < mDotsCount; i++)
				{
					mDotsText[i].setImageResource(R.drawable.gallery_pointer);
				}
				mDotsText[pos].setImageResource(R.drawable.gallery_pointer_selected);
			}

			@Override
			public void onNothingSelected(AdapterView adapterView)
			{
			}
		});

		// Swallow move events so the description web view does not scroll on its own
		tvPlaceDetailDescription.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					return true;
				}
				return false;
			}
		});

		// Each view registered here sends its clicks to onClick below, which tells them apart by
		// view id.
		tvRateIt.setOnClickListener(this);
		likeLayout.setOnClickListener(this);
		ivShare.setOnClickListener(this);
		ivFavButton.setOnClickListener(this);
		ratingLayout.setOnClickListener(this);

		placeDetailCallLayout.setOnClickListener(this);
		placeDetailMailLayout.setOnClickListener(this);
		placeDetailBrowserLayout.setOnClickListener(this);
		ivLocationNavigation.setOnClickListener(this);
		ivLocationSetting.setOnClickListener(this);
	}

	/**
	 * If the intent carried a category colour, it replaces the app-wide
	 * GlobalApplication.sCategoryColorCode, so later screens keep this colour too. Otherwise the
	 * previously stored colour is used. The value must be a format Color.parseColor accepts, or it
	 * throws IllegalArgumentException.
	 */
	private void applyTheme()
	{
		if(!sCategoryColor.equalsIgnoreCase("")){GlobalApplication.sCategoryColorCode = sCategoryColor;}
		tvHeaderText.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
		vHeaderDivider.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
		placeDetailReview.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
		descriptionButton.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
		// SRC_ATOP tints only the icons' opaque pixels with the category colour and keeps their
		// transparent areas.
		ivContact.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
		ivMap.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
		ivMessage.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
		ivWebSite.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
		ivClock.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
	}

	int nScrrenWidth;
	int nScrrenHight;

	private void intializeElements()
	{
		// The Facebook SDK and callback manager are set up here, before showPlaceDetail configures
		// the LikeView. onActivityResult later forwards results to this same manager.
		FacebookSdk.sdkInitialize(this);
		callbackManager = CallbackManager.Factory.create();

		popUp = new PopUpClass(this);
		// These lists are created once and then cleared and refilled by showPlaceMedia and
		// showReviewDetail, so the adapters always receive the same list instances.
		arrayList = new ArrayList<HashMap<String, String>>();
		reviewArrayList = new ArrayList<HashMap<String, String>>();

		tvPlaceName = (TextView) findViewById(R.id.in_place_detail_placename_textview);

		placeDetailDescriptionLayout = (RelativeLayout) findViewById(R.id.in_place_detail_description_layout);
		placeDetailContactLayout = (RelativeLayout) findViewById(R.id.in_place_detail_contact_layout);
		placeDetailLocationLayout = (RelativeLayout) findViewById(R.id.in_place_detail_location_layout);
		placeDetailRiviewLayout = (RelativeLayout) findViewById(R.id.in_place_detail_review_layout);

		ImageView ivGradientPlaceDetail = (ImageView) findViewById(R.id.in_place_detail_image_gradient);
		// The gradient overlay is sized to the screen width with a 1080:635 aspect. For example, a
		// 720px-wide screen gives a height of 720*635/1080 = 423px after integer division.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) ivGradientPlaceDetail.getLayoutParams();
		imageParams.width = displaymetrics.widthPixels;
		imageParams.height = (displaymetrics.widthPixels * 635) / 1080;

		ratingLayout = (LinearLayout) findViewById(R.id.in_place_detail_rating_layout);

		descriptionButton = (Button) findViewById(R.id.btnDescription);
		contactButton = (Button) findViewById(R.id.btnContact);
		locationButton = (Button) findViewById(R.id.btnLocation);
		riviewButton = (Button) findViewById(R.id.btnReview);

		tvPlacePhoneNumber = (TextView) findViewById(R.id.in_place_detail_phonenumber_textview);
		tvPlaceAddress = (TextView) findViewById(R.id.in_place_detail_map_textview);
		tvPlaceEmail = (TextView) findViewById(R.id.in_place_detail_gmail_textview);
		tvPlaceTime = (TextView) findViewById(R.id.in_place_detail_clock_textview);
		tvPlaceWebsite = (TextView) findViewById(R.id.in_place_detail_browser_textview);
		tvPlaceDetailDescription = (WebView) findViewById(R.id.in_place_detail_description_textview);
		placeDetailGallery = (CustomGallery) findViewById(R.id.gallery);

		viewDescriptionDivider = findViewById(R.id.place_detail_description_divider);
		viewContactDivider = findViewById(R.id.place_detail_contact_divider);
		viewLocationDivider = findViewById(R.id.place_detail_location_divider);
		viewRiviewDivider = findViewById(R.id.place_detail_review_divider);

		placeDetailReview = (LinearLayout) findViewById(R.id.in_review_subheader);
		tvRateIt = (TextView) findViewById(R.id.in_place_detail_review_tv_rateit);
		tvLike = (TextView) findViewById(R.id.in_place_detail_like_tv);
		tvPlacePrice = (TextView) findViewById(R.id.in_place_detail_place_rate_textview);

		likeLayout = (RelativeLayout) findViewById(R.id.in_placedetail_like_layout);

		ivShare = (ImageView) findViewById(R.id.in_place_detail_share);
		ivFavButton = (ImageView) findViewById(R.id.in_caorle_imgFavourite);

		ivContact = (ImageView) findViewById(R.id.in_place_detail_phonenumber_image);
		ivMap = (ImageView) findViewById(R.id.in_place_detail_map_image);
		ivMessage = (ImageView) findViewById(R.id.in_place_detail_gmail_image);
		ivWebSite = (ImageView) findViewById(R.id.in_place_detail_browser_image);
		ivClock = (ImageView) findViewById(R.id.in_place_detail_clock_image);
		ivLocationSetting = (ImageView) findViewById(R.id.in_place_detail_location_setting);
		ivLocationNavigation = (ImageView) findViewById(R.id.in_place_detail_location_navigation);

		tvPlaceStar = (TextView) findViewById(R.id.in_place_detail_star_tv);
		reviewDetialListvew = (ListView) findViewById(R.id.in_placedetail_review_listview);

		// The map comes from the layout's SupportMapFragment and is kept in mMap for the location
		// tab, the review tab and the map buttons. Zoom controls are hidden.
		SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.in_place_detail_location_map);
		mMap = fm.getMap();
		mMap.getUiSettings().setZoomControlsEnabled(false);
		placeDetailCallLayout = (RelativeLayout) findViewById(R.id.in_place_detail_phonenumber_layout);
		placeDetailAddressLayout = (RelativeLayout) findViewById(R.id.in_place_detail_map_layout);
		placeDetailMailLayout = (RelativeLayout) findViewById(R.id.in_place_detail_gmail_layout);
		placeDetailBrowserLayout = (RelativeLayout) findViewById(R.id.in_place_detail_browser_layout);
		placeDetailClockLayout = (RelativeLayout) findViewById(R.id.in_place_detail_clock_layout);

	}

	/**
	 * Fills sCurrentLatitude/sCurrentLongitude from GPSTracker when a location is available.
	 * Otherwise it shows a dialog: Allow can send a settings broadcast and then calls this method
	 * again, and Not allow closes the activity.
	 */
	private void getCurrentLocation()
	{
		gps = new GPSTracker(this);
		// The dialog's show() returns right away. Callers in onClick read sCurrentLatitude and sCurrentLongitude
		// before the user answers, and at that point the fields still hold the place coordinates
		// set in showPlaceDetail.
		if (gps.canGetLocation())
		{
			sCurrentLatitude = String.valueOf(gps.getLatitude());
			sCurrentLongitude = String.valueOf(gps.getLongitude());
		}
		else
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(R.string.location_services_title);
			alertDialog.setMessage(R.string.location_service_disable_message);

			alertDialog.setPositiveButton(getString(R.string.allow_title), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// This reads the allowed providers string from secure settings and checks
					// whether "gps" is among them before sending the broadcast.
					String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
					if (!provider.contains("gps"))
					{
						final Intent poke = new Intent();
						poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
						poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
						poke.setData(Uri.parse("3"));
						sendBroadcast(poke);
					}

					dialog.dismiss();
					// Calling the method again re-checks GPSTracker. If location is still off, the
					// same dialog appears again.
					getCurrentLocation();
				}
			});

			alertDialog.setNegativeButton(getString(R.string.not_allow_title), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					// Declining location closes this detail screen.
					finish();
				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Builds one SELECT on places for sPlaceId, joined to the place's default category. The
	 * correlated subqueries add the total likes, the comma-joined review values, and this user's
	 * latest is_favorite and is_liked.
	 */
	private List<HashMap<String, String>> getPlaceDetailFromLocal()
	{

		SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

		// The per-user subqueries use ORDER BY updated_at DESC LIMIT 1, so the most recently saved
		// feedback row decides the favourite and like state, even when the user has several rows.
		String sIsFavoriteQuery = "SELECT is_favorite  FROM user_feedbacks_for_entities WHERE id_user=" + GlobalApplication.nLoggedinUserId + " AND id_entity = p.id_place AND entity_type = 'P' ORDER BY updated_at DESC LIMIT 1";
		String sLikedQuery = "SELECT SUM(is_liked) FROM user_feedbacks_for_entities WHERE id_entity = p.id_place AND entity_type = 'P'";
		String sRateQuery = "SELECT GROUP_CONCAT(review) FROM user_feedbacks_for_entities WHERE id_entity = p.id_place AND entity_type = 'P'";

		String sIsLiked = "SELECT is_liked FROM user_feedbacks_for_entities WHERE id_user=" + GlobalApplication.nLoggedinUserId + " AND id_entity=p.id_place AND entity_type='P' ORDER BY updated_at DESC LIMIT 1";

		// Each subquery is wrapped in CASE ... IS NOT NULL so that no rows gives 0 for the counts
		// and flags and '' for place_rates, instead of NULL. For example, SUM over no rows is NULL
		// and becomes 0.
		String sPlaceDetailSqlQuery = "SELECT p.id_place as id_place, p.place_name as place_name, p.price_range as price_range, p.place_description as description, p.fb_page_id as fb_page_id, " + "p.address as address, p.latitude as latitude, p.longitude as longitude, p.fb_page_id as fb_page_id, " + "p.phone_number as phone_number, p.web_site as web_site, p.email as email, p.time as time, p.admin_rate as admin_rate, c.category_name as category_name, " + "(CASE WHEN (" + sLikedQuery + ") IS NOT NULL THEN (" + sLikedQuery + ") ELSE 0 END) as place_likes, " + "(CASE WHEN (" + sRateQuery + ") IS NOT NULL THEN (" + sRateQuery + ") ELSE '' END) as place_rates, " + "(CASE WHEN (" + sIsFavoriteQuery + ") IS NOT NULL THEN (" + sIsFavoriteQuery + ") ELSE 0 END)  as is_favorite, " + "(CASE WHEN (" + sIsLiked + ") IS NOT NULL THEN (" + sIsLiked + ") ELSE 0 END)  as is_liked" + " FROM  places p " + "LEFT JOIN place_category pc ON p.id_place = pc.id_place AND pc.is_default_category = 1 " + "LEFT JOIN categories c ON pc.id_category = c.id_category " + "WHERE p.id_place = " + DatabaseUtils.sqlEscapeString(sPlaceId) + " AND p.deleted = 0 ";

		return oDb.getList(sPlaceDetailSqlQuery);
	}

	/**
	 * Returns only rows with default_media=0, so the gallery leaves out the place's default image.
	 * The place id is escaped with sqlEscapeString.
	 */
	private List<HashMap<String, String>> getPlaceMedia()
	{
		SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		String sPlaceMediaQuery = "SELECT pm.file_name as place_media FROM place_media pm Where pm.id_place=" + DatabaseUtils.sqlEscapeString(sPlaceId) + " AND pm.default_media=0";
		return oDb.getList(sPlaceMediaQuery);
	}

	/**
	 * Copies each file name into a new map under PLACE_DETAIL_IMAGE and binds the gallery adapter.
	 * If the list is empty, the gallery keeps no adapter and arrayList stays empty.
	 */
	private void showPlaceMedia(List<HashMap<String, String>> aPlaceMediaArray)
	{
		PLACE_DETAIL_IMAGE = "place_media";
		if (aPlaceMediaArray.size() > 0)
		{
			arrayList.clear();
			for (int nDataIndex = 0; nDataIndex < aPlaceMediaArray.size(); nDataIndex++)
			{
				String sPlaceMedia = aPlaceMediaArray.get(nDataIndex).get("place_media");
				HashMap<String, String> hPlaceMedia = new HashMap<String, String>();
				hPlaceMedia.put(PLACE_DETAIL_IMAGE, sPlaceMedia);
				arrayList.add(hPlaceMedia);
			}

			PlaceGalleryAdapter adapter = new PlaceGalleryAdapter(this, R.layout.in_place_detail_items, arrayList);
			placeDetailGallery.setAdapter(adapter);

		}
	}

	/**
	 * Reads the first row of the detail query into fields and fills the texts, the price, the
	 * favourite and like state, the rating and the description. It needs at least one row.
	 */
	private void showPlaceDetail(List<HashMap<String, String>> aPlaceDetailArray)
	{

		placeDetailDescriptionLayout.setVisibility(View.VISIBLE);
		viewDescriptionDivider.setVisibility(View.VISIBLE);
		viewDescriptionDivider.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));

		HashMap<String, String> hPlaceDetailRecord = aPlaceDetailArray.get(0);
		sPlaceDetailId = hPlaceDetailRecord.get("id_place");
		sPlaceDetailTitle = hPlaceDetailRecord.get("place_name");
		sPlaceAdminRate = hPlaceDetailRecord.get("admin_rate");
		String sPlaceRate = hPlaceDetailRecord.get("place_rates");
		sPlaceDetailPhoneNumber = hPlaceDetailRecord.get("phone_number");
		String sPlaceTime = hPlaceDetailRecord.get("time");
		sPlaceDetailEmail = hPlaceDetailRecord.get("email");
		sPlaceDetailAddress = hPlaceDetailRecord.get("address");
		sPlaceWebsite = hPlaceDetailRecord.get("web_site");
		String sPlaceDetailDescription = hPlaceDetailRecord.get("description");
		String sPlacePrice = hPlaceDetailRecord.get("price_range");
		sPlaceLike = hPlaceDetailRecord.get("place_likes");
		String isFavorite = hPlaceDetailRecord.get("is_favorite");
		String sIsLike = hPlaceDetailRecord.get("is_liked");
		sLongitude = hPlaceDetailRecord.get("longitude");
		sLatitude = hPlaceDetailRecord.get("latitude");
		// The current position starts as the place itself, so the map and navigation code has
		// numbers to parse even before a GPS fix replaces them.
		sCurrentLatitude = sLatitude;
		sCurrentLongitude = sLongitude;

		String sFbPageId = hPlaceDetailRecord.get("fb_page_id");
		// The Facebook LikeView is configured only when the place has a non-empty page id.
		// Otherwise it keeps its layout defaults.
		if (sFbPageId.length() > 0)
		{
			LikeView likeView = (LikeView) findViewById(R.id.likeView);
			likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
			likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
			likeView.setObjectIdAndType(sFbPageId, LikeView.ObjectType.OPEN_GRAPH);
		}

		// Only the three price constants map to text. Any other price_range value leaves
		// tvPlacePrice as the layout set it.
		if (sPlacePrice.equalsIgnoreCase(Constants.PRICE_LOW))
		{
			tvPlacePrice.setText(R.string.price_$);
		}
		else if (sPlacePrice.equalsIgnoreCase(Constants.PRICE_MEDIUM))
		{
			tvPlacePrice.setText(R.string.price_$$);
		}
		else if (sPlacePrice.equalsIgnoreCase(Constants.PRICE_HIGH))
		{
			tvPlacePrice.setText(R.string.price_$$$);
		}

		String sCatgoryName;
		// The category named in the intent wins. Otherwise the name is derived from
		// InListingActivity.sPlaceCategoryName through getCategoryName.
		if(!sIntentCategoryName.equalsIgnoreCase("")){sCatgoryName = sIntentCategoryName;}
		else{sCatgoryName = ParentActivity.getCategoryName(InListingActivity.sPlaceCategoryName);}

		// The drawable is looked up by name, as favorite_<category>_icon. getIdentifier returns 0
		// when no such drawable exists.
		int resID = getResources().getIdentifier("favorite_" + sCatgoryName + "_icon", "drawable", "com.si.aroundcaorle1");
		// Here the selected state means "not a favourite". A favourite shows the category icon and
		// is unselected, and onClick reads this state to decide what to save.
		if (isFavorite.equalsIgnoreCase("1") || flagFav == 1)
		{

			ivFavButton.setImageResource(resID);
			ivFavButton.setSelected(false);
		}
		else
		{
			ivFavButton.setImageResource(R.drawable.favorite_icon);
			ivFavButton.setSelected(true);
		}

		// The like button stays enabled only while neither the saved is_liked nor flagLike marks
		// the place as liked. The count text is the same in both branches.
		if (!(sIsLike.equalsIgnoreCase("1")) && flagLike != 1)
		{
			tvLike.setText(sPlaceLike);
			likeLayout.setEnabled(true);
		}
		else
		{
			tvLike.setText(sPlaceLike);
			likeLayout.setEnabled(false);
		}

		Typeface tf = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

		tvPlacePhoneNumber.setText(sPlaceDetailPhoneNumber);
		tvPlacePhoneNumber.setTextColor(Color.parseColor("#282828"));
		tvPlacePhoneNumber.setTypeface(tf);

		tvPlaceTime.setText(sPlaceTime);
		tvPlaceTime.setTextColor(Color.parseColor("#282828"));
		tvPlaceTime.setTypeface(tf);

		tvPlaceAddress.setText(sPlaceDetailAddress);
		tvPlaceAddress.setTextColor(Color.parseColor("#282828"));

		tvPlaceAddress.setTypeface(tf);

		tvPlaceEmail.setText(sPlaceDetailEmail);
		tvPlaceEmail.setTextColor(Color.parseColor("#282828"));

		tvPlaceEmail.setTypeface(tf);

		tvPlaceWebsite.setText(sPlaceWebsite);
		tvPlaceWebsite.setTextColor(Color.parseColor("#282828"));

		tvPlaceWebsite.setTypeface(tf);

		tvPlaceName.setText(sPlaceDetailTitle);

		// The shown rating is the admin rate averaged with every positive user review. For
		// example, admin 4.0 and place_rates "5,3,0" give (4+5+3)/(2+1) = 4.0, because the 0 is
		// skipped and the admin rate counts as one extra vote.
		float fUserRate = 0;
		int nUserCount = 0;
		if (sPlaceRate.length() > 0)
		{
			String[] aPlaceRates = sPlaceRate.split(",");
			for (String sUserRate : aPlaceRates)
			{
				// Non-positive entries are left out of both the sum and the count. A non-numeric
				// entry makes parseFloat throw NumberFormatException.
				if (Float.parseFloat(sUserRate) > 0)
				{
					fUserRate += Float.parseFloat(sUserRate);
					nUserCount++;
				}
			}
		}

		if (sPlaceAdminRate.equalsIgnoreCase(""))
		{
			sPlaceAdminRate = "0.0";
		}
		String sUserRate = stringToTloatOneDecimalValue(((Float.parseFloat(sPlaceAdminRate) + fUserRate) / (nUserCount + 1)));

		tvPlaceStar.setText(sUserRate);

		try
		{
			// The description column is JSON. getString throws if a key is missing, so the keys
			// read before the missing one keep their values and the rest stay "". If parsing
			// fails, main stays "" and nothing is loaded.
			JSONObject oDescription = new JSONObject(sPlaceDetailDescription);
			sPlaceDetailMainDescription = oDescription.getString("main");
			sPlaceDetailFunDescription = oDescription.getString("fun");
			sPlaceDetailNatureDescription = oDescription.getString("nature");
			sPlaceDetailFoodDescription = oDescription.getString("food");
			sPlaceDetailCultureDescription = oDescription.getString("culture");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The font size in the HTML is the dimension converted from pixels to dp. For example,
		// 42px at density 3.0 gives 14. The bundled Roboto-Light asset is declared through
		// @font-face, and the background is transparent.
		String sMainDescriptionHtml = "<html><head>" + "<style type=\"text/css\">@font-face {" + "font-family: 'arial';" + "src: url('file:///android_asset/Roboto-Light.ttf');}" + "html,body {color: #282828; padding-bottom: 10px; background-color: #00000000; font-style:Light; font-size:" + (int) (getResources().getDimension(R.dimen.in_placelisting_textsize) / getResources().getDisplayMetrics().density) + "}</style></head>" + "<body style=\"font-family: arial\">" + sPlaceDetailMainDescription + "</body></html>";

		if (sPlaceDetailMainDescription.length() > 0)
		{
			tvPlaceDetailDescription.loadDataWithBaseURL(null, sMainDescriptionHtml, "text/html", "utf-8", null);
		}

	}

	/**
	 * Each tab handler passes its own layout, divider and button first, then the other three
	 * sections in any order, since changeVisibility hides those three alike.
	 */
	public void placeDetailDescriptionButtonClicked(View descriptionView)
	{
		changeVisibility(placeDetailDescriptionLayout, placeDetailContactLayout, placeDetailLocationLayout, placeDetailRiviewLayout, viewDescriptionDivider, viewContactDivider, viewLocationDivider, viewRiviewDivider, descriptionButton, contactButton, locationButton, riviewButton);
	}

	public void placeDetailContactButtonClicked(View contactView)
	{
		changeVisibility(placeDetailContactLayout, placeDetailDescriptionLayout, placeDetailLocationLayout, placeDetailRiviewLayout, viewContactDivider, viewDescriptionDivider, viewLocationDivider, viewRiviewDivider, contactButton, descriptionButton, locationButton, riviewButton);
	}

	public void placeDetailLocationButtonClicked(View locationView)
	{
		changeVisibility(placeDetailLocationLayout, placeDetailDescriptionLayout, placeDetailContactLayout, placeDetailRiviewLayout, viewLocationDivider, viewDescriptionDivider, viewContactDivider, viewRiviewDivider, locationButton, descriptionButton, contactButton, riviewButton);

		// markers is replaced on each visit to the location tab and holds only this visit's
		// marker. The location-settings button reads it to fit the camera bounds.
		markers = new ArrayList<Marker>();

		// sLatitude and sLongitude must parse as doubles. They come straight from the place row.
		LatLng MarkerLatLong = new LatLng(Double.parseDouble(sLatitude), Double.parseDouble(sLongitude));
		Marker newMarker = mMap.addMarker(new MarkerOptions().position(MarkerLatLong).title(sPlaceDetailAddress).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
		markers.add(newMarker);

		// This centres the camera on the place at zoom level 15, without animation.
		CameraPosition cameraPosition = new CameraPosition.Builder().target(MarkerLatLong).zoom(15).build();
		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
	}

	public void placeDetailRiviewButtonClicked(View riviewView)
	{
		changeVisibility(placeDetailRiviewLayout, placeDetailContactLayout, placeDetailLocationLayout, placeDetailDescriptionLayout, viewRiviewDivider, viewDescriptionDivider, viewContactDivider, viewLocationDivider, riviewButton, descriptionButton, contactButton, locationButton);

		// The rating row is cleared before five stars are added, so repeated visits to the tab
		// don't pile up stars.
		ratingLayout.removeAllViews();

		aReviewDetailArray = getReviewDetails();
		// The review list is rebuilt only when rows exist. If there are none, the list view keeps
		// whatever adapter it had.
		if (aReviewDetailArray.size() > 0)
		{
			showReviewDetail(aReviewDetailArray);
		}

		// Five identical star images are added to the rating row. Tapping the row, handled in
		// onClick, opens the review screen.
		for (int nReview = 1; nReview <= 5; nReview++)
		{
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageParams.setMargins(5, 0, 0, 0);

			ImageView image = new ImageView(InPlaceDetailActivity.this);
			image.setLayoutParams(imageParams);
			image.setBackgroundResource(R.drawable.star);

			ratingLayout.addView(image);

		}
	}

	/**
	 * Returns only this place's feedback rows with a positive review, so rows that hold only
	 * favourites or likes (review 0) don't show up as reviews. It uses the id read from the detail
	 * row.
	 */
	private List<HashMap<String, String>> getReviewDetails()
	{
		SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		String sReviewDetailQuery = "SELECT ufn.id_user as id_user, ufn.user_name as user_name, ufn.comment as comment, ufn.review as review, ufn.updated_at as updated_at " + "FROM user_feedbacks_for_entities ufn WHERE ufn.id_entity = " + sPlaceDetailId + " AND ufn.entity_type = 'P' AND ufn.review > 0";
		return oDb.getList(sReviewDetailQuery);

	}

	private void showReviewDetail(List<HashMap<String, String>> aReviewDetailArray)
	{
		mMap.clear();

		// These keys name the map entries in each review row handed to ReviewAdapter.
		REVIEW_USERNAME = "user_name";
		REVIEW_COMMENT = "comment";
		REVIEW_RATE = "review";
		REVIEW_DATE = "updated_at";

		reviewArrayList.clear();
		for (int nDataIndex = 0; nDataIndex < aReviewDetailArray.size(); nDataIndex++)
		{
			HashMap<String, String> hReviewDetail = aReviewDetailArray.get(nDataIndex);
			String sUsername = hReviewDetail.get("user_name");
			String sComment = hReviewDetail.get("comment");
			String sDate = hReviewDetail.get("updated_at");
			String sRate = hReviewDetail.get("review");

			HashMap<String, String> hReview = new HashMap<String, String>();
			hReview.put(REVIEW_USERNAME, sUsername);
			hReview.put(REVIEW_COMMENT, sComment);
			hReview.put(REVIEW_RATE, sRate);
			hReview.put(REVIEW_DATE, sDate);
			reviewArrayList.add(hReview);
		}
		ReviewAdapter adapter = new ReviewAdapter(this, R.layout.in_review_list_item, reviewArrayList);
		reviewDetialListvew.setAdapter(adapter);

	}

	ArrayList<Marker> markers;

	/**
	 * Shows the selected section and its divider in the category colour and hides the other three.
	 * Their layouts become GONE, their dividers INVISIBLE, and their buttons turn grey (#969696).
	 */
	private void changeVisibility(RelativeLayout selectedView, RelativeLayout firstRelativeLayout, RelativeLayout seconRelativeLayout, RelativeLayout thirdRelativeLayout, View selectedDivider, View firstDivider, View SecondDivider, View ThirdDivider, Button selectedButton, Button firstButton, Button secondButton, Button thirdButton)
	{
		selectedView.setVisibility(View.VISIBLE);
		selectedDivider.setVisibility(View.VISIBLE);
		selectedDivider.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
		selectedButton.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));

		firstRelativeLayout.setVisibility(View.GONE);
		// INVISIBLE keeps each divider's space in the tab bar, so the bar doesn't shift when the
		// tab changes. The layouts use GONE, so hidden sections take no room.
		firstDivider.setVisibility(View.INVISIBLE);
		firstButton.setTextColor(Color.parseColor("#969696"));

		seconRelativeLayout.setVisibility(View.GONE);
		SecondDivider.setVisibility(View.INVISIBLE);
		secondButton.setTextColor(Color.parseColor("#969696"));

		thirdRelativeLayout.setVisibility(View.GONE);
		ThirdDivider.setVisibility(View.INVISIBLE);
		thirdButton.setTextColor(Color.parseColor("#969696"));
	}

	/**
	 * Dispatches by view id. Favourite, like and both rating entries first check that a user is
	 * logged in and show the signup popup if not. The other cases start intents or move the map.
	 */
	@Override
	public void onClick(View view)
	{

		switch (view.getId())
		{
			case R.id.in_caorle_imgFavourite:
			{
				// A user id of 0 means nobody is logged in. The method returns before anything is
				// written.
				if (GlobalApplication.nLoggedinUserId == 0)
				{
					popUp.popupSignup();
					return;
				}

				// Boolean.compareTo(false) gives 1 for true and 0 for false. A button showing a
				// non-favourite (selected) therefore saves is_favorite = 1, and the icon and the
				// selected state then follow the saved value.
				int nFavorite = Boolean.valueOf(ivFavButton.isSelected()).compareTo(false);
				SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);

				String sDateTime = currentDateTime();
				String[] fieldNames =
				{ "id_user", "user_name", "id_entity", "entity_type", "is_favorite", "is_local", "created_at", "updated_at" };
				// user_name is saved as first name and last name joined by the "=|][=" separator,
				// and is_local is "1".
				String[] fieldValues =
				{ String.valueOf(GlobalApplication.nLoggedinUserId), String.valueOf(GlobalApplication.sFirstname) + "=|][=" + String.valueOf(GlobalApplication.sLastname), sPlaceDetailId, "P", String.valueOf(nFavorite), "1", sDateTime, sDateTime };
				oDb.saveRecord("user_feedbacks_for_entities", fieldNames, fieldValues);

				String sCatgoryName;
				if(!sIntentCategoryName.equalsIgnoreCase("")){sCatgoryName = sIntentCategoryName;}
				else{sCatgoryName = getCategoryName(InListingActivity.sPlaceCategoryName);}
				int resID = getResources().getIdentifier("favorite_" + sCatgoryName + "_icon", "drawable", "com.si.aroundcaorle1");
				// The icon and selected state come from the value just saved. For example, saving
				// 1 shows the category icon and clears the selection, so the next tap saves 0.
				ivFavButton.setImageResource(nFavorite == 1 ? resID : R.drawable.favorite_icon);
				ivFavButton.setSelected(nFavorite == 0);
				flagFav = 1;
				break;
			}

			case R.id.in_place_detail_share:
			{
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Shares a fixed plain-text message through the system chooser. No place data is
				// included.
				sendIntent.putExtra(Intent.EXTRA_TEXT, "condiviso con #Caorle_app");
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
	
				break;
			}
			case R.id.in_placedetail_like_layout:
			{
				if (GlobalApplication.nLoggedinUserId == 0)
				{
					popUp.popupSignup();
					return;
				}

				SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
				String sDateTime = currentDateTime();

				String[] fieldNames =
				{ "id_user", "user_name", "id_entity", "entity_type", "is_liked", "is_local", "created_at", "updated_at" };
				String[] fieldValues =
				{ String.valueOf(GlobalApplication.nLoggedinUserId), String.valueOf(GlobalApplication.sFirstname) + "=|][=" + String.valueOf(GlobalApplication.sLastname), sPlaceDetailId, "P", "1", "1", sDateTime, sDateTime };
				// The like is saved as is_liked=1 and the button is disabled. The shown count
				// stays the value loaded in showPlaceDetail.
				oDb.saveRecord("user_feedbacks_for_entities", fieldNames, fieldValues);
				tvLike.setText(sPlaceLike);
				likeLayout.setEnabled(false);
				flagLike = 1;
				break;
			}

			case R.id.in_place_detail_phonenumber_layout:
			{

				// ACTION_CALL dials directly rather than opening the dialer, which on Android
				// requires the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + sPlaceDetailPhoneNumber));
				startActivity(callIntent);
				break;
			}

			case R.id.in_place_detail_gmail_layout:
			{
				// A mailto: URI with ACTION_VIEW opens a mail app addressed to the place, with a
				// fixed subject and an empty body.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("mailto:" + sPlaceDetailEmail));
				intent.putExtra(Intent.EXTRA_SUBJECT, "Enquiry from Caorle app");
				intent.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(intent);
				break;
			}
			case R.id.in_place_detail_browser_layout:
			{
				// The website string is sent as a web search query rather than opened as a URL.
				Intent search = new Intent(Intent.ACTION_WEB_SEARCH);
				search.putExtra(SearchManager.QUERY, sPlaceWebsite);
				startActivity(search);
				break;
			}

			case R.id.in_place_detail_review_tv_rateit:
			{
				if (GlobalApplication.nLoggedinUserId == 0)
				{
					popUp.popupSignup();
					return;
				}

				// Both the rate-it text and the star row open InReviewActivity with the place id
				// from the detail row.
				Intent rateIntent = new Intent(getApplicationContext(), InReviewActivity.class);
				rateIntent.putExtra("place_id", sPlaceDetailId);
				startActivity(rateIntent);
				break;
			}

			case R.id.in_place_detail_rating_layout:
			{

				if (GlobalApplication.nLoggedinUserId == 0)
				{
					popUp.popupSignup();
					return;
				}

				Intent rateIntent = new Intent(getApplicationContext(), InReviewActivity.class);
				rateIntent.putExtra("place_id", sPlaceDetailId);
				startActivity(rateIntent);
				break;
			}

			case R.id.in_place_detail_location_navigation:
			{
				getCurrentLocation();
				// The route URL uses saddr for the start and daddr for the destination. With a
				// start of 1.5,2.5 and a place at 3.0,4.0, it ends in saddr=1.5,2.5&daddr=3.0,4.0.
				String uri = "http://maps.google.com/maps?saddr=" + sCurrentLatitude +","+sCurrentLongitude+ "&daddr="+ sLatitude+","+sLongitude;
				Intent navIntent  = new  Intent (Intent.ACTION_VIEW, Uri.parse (uri));
		
				startActivity(navIntent);
			
				break;
			}

			case R.id.in_place_detail_location_setting:
			{
				getCurrentLocation();
				LatLng currentLatLng = new LatLng(Double.parseDouble(sCurrentLatitude), Double.parseDouble(sCurrentLongitude));

				// The bounds include the current position and every marker in markers, so the
				// camera fits both the user and the place.
				LatLngBounds.Builder b = new LatLngBounds.Builder();
				b.include(currentLatLng);
				for (Marker m : markers)
				{
					b.include(m.getPosition());
				}

				LatLngBounds bounds = b.build();
				// newLatLngBounds with width 200, height 200 and padding 25 (in pixels) fits the
				// bounds into that area of the map.
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 200, 200, 25);
				mMap.moveCamera(cu);
				// The camera jumps to the bounds first and then runs the same update as an
				// animation. The my-location layer is turned on afterwards.
				mMap.animateCamera(cu);
				mMap.setMyLocationEnabled(true);
				break;
			}
			
		}
	}

	/**
	 * Results are forwarded to callbackManager so the Facebook SDK can finish its flows, such as a
	 * LikeView action.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
