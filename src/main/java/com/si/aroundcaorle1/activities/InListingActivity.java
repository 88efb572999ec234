/*
 * Lists the places of one category from a local database and lets the user narrow and reorder them
 * through a filter drawer and a sort drawer. The three panes sit in one horizontal scroll view and
 * are moved only by code: the header buttons slide to a drawer, and each drawer's Done button
 * slides back to the content pane and re-runs the place query. onCreate must run intializeElements
 * before everything else, because the theme, the sizing and all loaders use the views and lists it
 * creates. Category chip taps fill the static alFilterCategories and sFilterCategories, and the
 * sort buttons set sSortQuery. getPlacesFromLocal reads these only when Done is pressed.
 */
package com.si.aroundcaorle1.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.adapters.PlaceAdapter;
import com.si.aroundcaorle1.adapters.PriceAdapter;
import com.si.aroundcaorle1.adapters.ServiceAdapter;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.CustomScrollView;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.PredicateLayout;
import com.si.aroundcaorle1.classes.SiCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One listener object handles the Done buttons, the drawer headers, the five sort buttons and list
 * item taps; onClick and onItemClick tell them apart by view id.
 */
public class InListingActivity extends ParentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    // Layouts
    PredicateLayout predicateLayout;
    /**
     * serviceLayout is resized once before its first draw by the pre-draw listener set in
     * onCreate.
     */
    RelativeLayout contentLayout, serviceLayout;
    /**
     * filterLayout and sortLayout each get two thirds of the screen width in onCreate, and their
     * widths give the scroll offsets.
     */
    LinearLayout filterLayout, sortLayout;
    RelativeLayout inSortLayout, inFilterLayout, inFilterCategoryLayout,
            inFilterDoneLayout, inSortDoneLayout, inFiltersortBelowDivider;
    /**
     * The scroll view holding the three panes; onClick, onWindowFocusChanged and scrollAnimation
     * drive it through scrollX.
     */
    CustomScrollView hsv;
    GridView filterPriceGridView, filterServiceGridView;
    // Textviews
    TextView tvFilter, tvSort, tvNoDataFound, tvFilterDone, tvSortDone,
            tvSortByPrice, tvSortByRate, tvFilterCategories, tvFilterPrice,
            tvFilterService;
    Button btnAlfabatically, btnPriceHighToLow, btnPriceLowToHigh,
            btnRateHighToLow, btnRateLowToHigh;
    // ImageView
    ImageView ivSortIcon, ivFilterIcon;
    // Dividers
    View inFiltersortCenterDivider, inFilterCategoryDivider,
            inFilterPriceDivider, inSortByPriceDivider, inSortByRateDivider;
    // variables
    String sSortQuery = "";

    /**
     * Scroll offsets worked out in onCreate. On a 1080 px wide screen nFilterWidth is 720, which
     * is the offset used to show the content pane, and nContentWidth is 1080 + 360 = 1440, which
     * is used for the sort drawer. nCategoryId is the parent category from the intent.
     */
    int nContentWidth, nSortWidth, nFilterWidth, nCategoryId;

    // index varaibles
    int nPHToL = 0, nPLToH = 0, nRHToL = 0, nRLToH = 0, nAlphaBeticallyFlag = 0;

    // Array Variables
    List<HashMap<String, String>> aPlaceListArray, aFilterCategories, aFilterServices, aFilterPrices;
    /**
     * arrayList is the exact list handed to PlaceAdapter, so onItemClick can read a row by its
     * list position; showPlaceList clears and refills it in place.
     */
    ArrayList<HashMap<String, String>> arrayList, aServiceArrayList, aPriceArrayList, aCategoryArrayList;

    // custom data variables
    public static ArrayList<String> alFilterCategories, alFilterPrices, alFilterServices;
    /**
     * sFilterCategories is rebuilt on every chip tap as comma-separated ids without brackets, for
     * example "12, 15". getPlacesFromLocal reads it only while alFilterCategories is non-empty.
     */
    public static String sFilterCategories = "", sFilterPriceRange = "", sFilterServices = "";

    // static variables
    public static String sPlaceCategoryName = "", CATEGORY_NAME, ID_CATEGORY, SERVICE_NAME, SERVICE_ID, PRICE, PRICE_ID, SERVICE_IMAGE;

    // list variables
    public static String IN_PLACE_ID, PLACE_TITLE, PLACE_IMAGE, PLACE_RATE, ADMIN_RATE, PRICE_RATE, PLACE_IS_FAV, PLACE_LIKE_COUNT, IS_LIKED, FB_PAGE_ID;

    // price range variables
    String[] sarrPriceIds = {Constants.PRICE_LOW, Constants.PRICE_MEDIUM, Constants.PRICE_HIGH};

    // ListView
    ListView placeListingListView;

    // Superclass Constructor
    protected static Map<String, Integer> configArray;
    /**
     * Created in intializeElements and fed every activity result in onActivityResult.
     */
    CallbackManager callbackManager;

    static {
        // The superclass receives this map through the constructor; the "requireLayout" entry
        // names the layout that holds every view found in intializeElements.
        configArray = new HashMap<String, Integer>();
        configArray.put("requireLayout", R.layout.in_caorle_listing);
    }

    /**
     * The static block has already filled configArray before this constructor runs, so the
     * superclass always gets the listing layout.
     */
    public InListingActivity() {
        super(configArray);
    }

    /**
     * Calls run in this order: views and lists, theme, pane widths, filter widgets, then the place
     * list. The place query reads the filter lists created in intializeElements.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set device Dimensions
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // The full display width in pixels drives all three pane widths below.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displaymetrics);

        // Get data from the intent
        nCategoryId = getIntent().getIntExtra("category_id", 0);
        // A missing "category_id" extra gives 0, which then becomes the parent id in the category,
        // service and place queries. A missing name leaves sPlaceCategoryName null.
        sPlaceCategoryName = getIntent().getStringExtra("category_name");


        // Initializing the elements

        intializeElements();

        // Apply Themes
        applyTheme();

        // Getting the current layout parameters
        android.widget.RelativeLayout.LayoutParams mFilterParameters = (android.widget.RelativeLayout.LayoutParams) filterLayout
                .getLayoutParams();
        // These LayoutParams objects are changed in place; the casts require each pane's parent to
        // be a RelativeLayout.
        android.widget.RelativeLayout.LayoutParams mContentParameters = (android.widget.RelativeLayout.LayoutParams) contentLayout
                .getLayoutParams();
        android.widget.RelativeLayout.LayoutParams mSortParameters = (android.widget.RelativeLayout.LayoutParams) sortLayout
                .getLayoutParams();

        // Adjusting the width for each layout
        mFilterParameters.width = displaymetrics.widthPixels
                - (displaymetrics.widthPixels / 3); // third column width
        // Integer division: with a width of 1000 the drawer gets 1000 - 333 = 667 px.
        nFilterWidth = mFilterParameters.width;

        // The content pane spans the whole screen. nContentWidth adds a third of the width, so
        // scrolling there leaves the last third of the content visible beside the sort drawer.
        mContentParameters.width = displaymetrics.widthPixels;// first column
        // width
        nContentWidth = mContentParameters.width
                + (displaymetrics.widthPixels / 3); // 2nd third column

        mSortParameters.width = displaymetrics.widthPixels
                - (displaymetrics.widthPixels / 3); // 3rd third column width
        // The sort drawer gets the same two-thirds width as the filter drawer.
        nSortWidth = mSortParameters.width;

        // Get service categories
        aFilterCategories = getFilterCategoriesFromLocal(nCategoryId);

        // Show Filter Categories in the filter drawer
        showFilterCategories(aFilterCategories);

        // Build the filter prices
        getFilterPrices();

        // Get services

        aFilterServices = getFilterServicesFromLocal(nCategoryId);

        // Show Services in the filter drawer
        showFilterServices(aFilterServices);

        // Get Places Details
        getPlaceDetails();

        // Make the services layout 250px taller than measured, once
        ViewTreeObserver vto = serviceLayout.getViewTreeObserver();
        // A pre-draw listener runs after measurement, so getMeasuredHeight already has a real
        // value here; in onCreate it would still be 0.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Example: a measured height of 600 px becomes a height of 850 px.
                int nHeight = serviceLayout.getMeasuredHeight();

                android.widget.RelativeLayout.LayoutParams mServiceParams = (android.widget.RelativeLayout.LayoutParams) serviceLayout
                        .getLayoutParams();

                nHeight += 250;
                mServiceParams.height = nHeight;

                // The listener removes itself, so the extra height is added only once and does not
                // grow on every frame.
                serviceLayout.getViewTreeObserver()
                        .removeOnPreDrawListener(this);

                // Returning false cancels the current frame, so the first frame on screen comes
                // from a new pass that uses the changed height.
                return false;
            }
        });

        // Adding click listeners
        inFilterDoneLayout.setOnClickListener(this);
        // The filter chips get their own listeners in showFilterCategories; the price and service
        // grids get no item listener here.
        inSortDoneLayout.setOnClickListener(this);
        btnAlfabatically.setOnClickListener(this);
        btnPriceHighToLow.setOnClickListener(this);
        btnPriceLowToHigh.setOnClickListener(this);
        btnRateHighToLow.setOnClickListener(this);
        btnRateLowToHigh.setOnClickListener(this);
        placeListingListView.setOnItemClickListener(this);
        inFilterLayout.setOnClickListener(this);
        inSortLayout.setOnClickListener(this);

    }// End of the OnCreate()

    /**
     * Initializing
     */
    private void intializeElements() {
        // FACEBOOK SHARING:
        FacebookSdk.sdkInitialize(this);
        // The SDK is initialised first because the CallbackManager belongs to the Facebook SDK.
        callbackManager = CallbackManager.Factory.create();

        // Each new instance replaces the static selection lists, so filters picked in an earlier
        // instance of this screen stop applying. Only the static strings keep their old values,
        // and those are ignored while the lists are empty.
        aFilterPrices = new ArrayList<HashMap<String, String>>();
        alFilterCategories = new ArrayList<String>();
        alFilterServices = new ArrayList<String>();
        alFilterPrices = new ArrayList<String>();
        arrayList = new ArrayList<HashMap<String, String>>();
        aCategoryArrayList = new ArrayList<HashMap<String, String>>();
        aServiceArrayList = new ArrayList<HashMap<String, String>>();
        aPriceArrayList = new ArrayList<HashMap<String, String>>();
        tvFilter = (TextView) findViewById(R.id.in_caorle_listing_filter);
        tvSort = (TextView) findViewById(R.id.in_caorle_listing_sort);
        placeListingListView = (ListView) findViewById(R.id.in_place_listview);
        filterLayout = (LinearLayout) findViewById(R.id.in_filter_drawer);
        contentLayout = (RelativeLayout) findViewById(R.id.in_content_layout);
        inFilterLayout = (RelativeLayout) findViewById(R.id.in_filter_layout);
        inSortLayout = (RelativeLayout) findViewById(R.id.in_sort_layout);
        sortLayout = (LinearLayout) findViewById(R.id.in_sort_drawer);
        hsv = (CustomScrollView) findViewById(R.id.in_hsv);
        // Scrolling is turned off on the scroll view, so the panes are moved by scrollAnimation
        // and scrollTo and not by dragging.
        hsv.setEnableScrolling(false);
        tvFilterDone = (TextView) findViewById(R.id.filter_drawer_done_textview);
        tvSortDone = (TextView) findViewById(R.id.sort_drawer_done_textview);
        tvNoDataFound = (TextView) findViewById(R.id.in_place_listing_nodatafound);
        btnAlfabatically = (Button) findViewById(R.id.sort_drawer_btn_Alphabatically);
        btnPriceHighToLow = (Button) findViewById(R.id.sort_drawer_by_price_highToLow);
        btnPriceLowToHigh = (Button) findViewById(R.id.sort_drawer_by_price_LowToHigh);
        btnRateHighToLow = (Button) findViewById(R.id.sort_drawer_by_rate_highToLow);
        btnRateLowToHigh = (Button) findViewById(R.id.sort_drawer_by_rate_LowToHigh);
        filterServiceGridView = (GridView) findViewById(R.id.filter_drawer_gridview_services);
        filterPriceGridView = (GridView) findViewById(R.id.filter_drawer_gridview_prices);
        inFilterCategoryLayout = (RelativeLayout) findViewById(R.id.filter_drawer_layout_categories);
        inFiltersortCenterDivider = findViewById(R.id.around_listing_divider);
        inFiltersortBelowDivider = (RelativeLayout) findViewById(R.id.in_caorle_listing_devider_layout);
        tvFilterCategories = (TextView) findViewById(R.id.filter_drawer_tv_categories);
        tvFilterPrice = (TextView) findViewById(R.id.filter_drawer_tv_price);
        tvFilterService = (TextView) findViewById(R.id.filter_drawer_services_textview);
        inFilterDoneLayout = (RelativeLayout) findViewById(R.id.filter_drawer_done_layout);
        inSortDoneLayout = (RelativeLayout) findViewById(R.id.sort_drawer_done_layout);
        inFilterCategoryDivider = findViewById(R.id.filter_drawer_categories_divider_view);
        inFilterPriceDivider = findViewById(R.id.filter_drawer_price_divider_view);
        inSortByPriceDivider = findViewById(R.id.sort_drawer_price_divider_view);
        inSortByRateDivider = findViewById(R.id.sort_drawer_rate_divider_view);
        tvSortByRate = (TextView) findViewById(R.id.sort_drawer_price_textview);
        tvSortByPrice = (TextView) findViewById(R.id.sort_drawer_tv_by_rate);
        ivFilterIcon = (ImageView) findViewById(R.id.in_caorle_iv_filter);
        ivSortIcon = (ImageView) findViewById(R.id.in_caorle_iv_sort);
        // Every view used later must be found here; applyTheme and the sizing code in onCreate
        // would fail on any null view.
        serviceLayout = (RelativeLayout) findViewById(R.id.filter_drawer_services_layout);
    }

    /**
     * Applying Theme
     */
    private void applyTheme() {

        // dynamic coloring
        tvHeaderText.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        // Each call parses GlobalApplication.sCategoryColorCode again. It must be a colour string
        // that Color.parseColor accepts, such as "#RRGGBB", or the call throws and onCreate stops.
        vHeaderDivider.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        tvFilter.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        tvSort.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        inFiltersortCenterDivider.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        inFiltersortBelowDivider.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        tvFilterCategories.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        tvFilterPrice.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        tvFilterService.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        inFilterDoneLayout.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        inSortDoneLayout.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        inFilterCategoryDivider.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        inFilterPriceDivider.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        inSortByPriceDivider.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        inSortByRateDivider.setBackgroundColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        tvSortByRate.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        tvSortByPrice.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
        // SRC_ATOP tints only the icon's opaque pixels and keeps its shape.
        ivFilterIcon.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
        ivSortIcon.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
    }

    // Get Place from local DB
    private void getPlaceDetails() {
        // Method to get places

        aPlaceListArray = getPlacesFromLocal();
        // With no rows the list is hidden but keeps its previous adapter, and the "no data" text
        // is shown. This method runs at start-up and after each Done press.
        if (aPlaceListArray.size() > 0) {
            placeListingListView.setVisibility(View.VISIBLE);
            tvNoDataFound.setVisibility(View.INVISIBLE);
            showPlaceList(aPlaceListArray);
        } else {
            placeListingListView.setVisibility(View.INVISIBLE);
            tvNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    private List<HashMap<String, String>> getPlacesFromLocal() {
        // querying places to local DB
        SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,
                Constants.DBNAME);
        // Correlated subquery: it gets the current user's most recent is_favorite for the outer
        // row p, using the newest updated_at row.
        String cIsFavoriteQuery = "SELECT is_favorite FROM user_feedbacks_for_entities WHERE id_user="+GlobalApplication.nLoggedinUserId+" AND id_entity = p.id_place AND entity_type = 'P' ORDER BY updated_at DESC LIMIT 1";

        // SUM over all users' feedback rows gives the like count. SUM over no rows is NULL, which
        // the CASE below replaces with 0.
        String cIsLikeQuery = "SELECT SUM(is_liked) FROM user_feedbacks_for_entities WHERE id_entity = p.id_place AND entity_type = 'P'";

        // GROUP_CONCAT joins every review value for the place into one comma-separated string, or
        // NULL when there are none, which becomes ''.
        String cRatePlaceQuery = "SELECT GROUP_CONCAT(review) FROM user_feedbacks_for_entities WHERE id_entity = p.id_place AND entity_type = 'P'";

        // The same latest-row pattern as the favourite subquery, but for this user's is_liked
        // flag.
        String sIsLiked = "SELECT is_liked FROM user_feedbacks_for_entities WHERE id_user="
                + GlobalApplication.nLoggedinUserId
                + " AND id_entity = p.id_place AND entity_type='P' ORDER BY updated_at DESC LIMIT 1";

        // Each CASE runs its subquery twice, once for the NULL test and once for the value, so the
        // map always gets 0 or '' in place of NULL. A place is kept only if it has a place_media
        // row with default_media = 1, because the WHERE clause tests pm.default_media.
        // c.id_category is filled only when the place's category is top-level (id_parent = 0).
        String sQuerySql = "SELECT p.id_place as id_place, p.place_name as place_name, " +
                "p.latitude as latitude, p.longitude as longitude, " +
                "p.fb_page_id as fb_page_id, p.price_range as price_range, p.admin_rate as admin_rate, pm.file_name as place_media, " +
                "c.id_category as id_category, " +
                // SUM() to get total count of likes
                "(CASE WHEN (" + cIsLikeQuery + ") IS NOT NULL THEN (" + cIsLikeQuery + ") ELSE 0 END) as place_likes, " +
                // GROUP_CONCAT() to get all the values for review from the respective filels
                "(CASE WHEN (" + cRatePlaceQuery + ") IS NOT NULL THEN (" + cRatePlaceQuery + ") ELSE '' END) as place_rates, " +
                "(CASE WHEN (" + cIsFavoriteQuery + ") IS NOT NULL THEN (" + cIsFavoriteQuery + ") ELSE 0 END)  as is_favorite, " +
                "(CASE WHEN (" + sIsLiked + ") IS NOT NULL THEN (" + sIsLiked + ") ELSE 0 END)  as is_liked " +
                "FROM places p LEFT JOIN place_media pm " +
                "ON p.id_place = pm.id_place LEFT JOIN place_category pc " +
                "ON p.id_place = pc.id_place LEFT JOIN place_services ps " +
                "ON p.id_place = ps.id_place LEFT JOIN categories c " +
                "ON pc.id_category = c.id_category AND c.id_parent = 0 " +
                "WHERE p.in_city = 1 AND p.deleted = 0 AND pm.default_media = 1";


        // Picked subcategories replace the parent category in the filter. Example: chips 12 and 15
        // add " AND pc.id_category IN (12, 15)"; with no chips the clause is "IN (nCategoryId)".
        if (alFilterCategories.size() > 0) {
            sQuerySql += " AND pc.id_category IN ("+sFilterCategories.replace("[", "").replace("]", "")+")";
        } else {
            sQuerySql += " AND pc.id_category IN ("+nCategoryId+")";
        }
        // sFilterPriceRange is pasted in as it is, so it must already be a valid SQL value list
        // when alFilterPrices is non-empty.
        if(alFilterPrices.size()>0) {
            sQuerySql += " AND p.price_range IN ("+sFilterPriceRange+")";
        }
        // The bracket removal turns a list-style string such as "[3, 7]" into "3, 7".
        if(alFilterServices.size()>0) {
            sQuerySql += " AND ps.id_service IN ("+sFilterServices.replace("[", "").replace("]", "")+")";
        }

        // The joins to categories and services can give one row per match; grouping by place gives
        // one row per place.
        sQuerySql += " GROUP BY p.id_place";

        // sSortQuery starts with its own " ORDER BY". When it is empty, or a sort button was
        // turned off, the list falls back to case-insensitive name order.
        if (sSortQuery.length()> 0) {
            sQuerySql += sSortQuery;
        } else {
            sQuerySql += " ORDER BY p.place_name COLLATE NOCASE ASC";
        }

        return oDb.getList(sQuerySql);
    }// End of the getPlacesFromLocal

    /**
     * Show Normal PLaces
     *
     * @param aPlaceListArray
     */
    private void showPlaceList(List<HashMap<String, String>> aPlaceListArray) {
        // The key names are static and equal the SQL column aliases, so each copied row keeps the
        // same keys it had in the query result.
        PlaceAdapter adapter;
        IN_PLACE_ID = "id_place";
        PLACE_TITLE = "place_name";
        PLACE_IMAGE = "place_media";
        PLACE_RATE = "place_rates";
        ADMIN_RATE = "admin_rate";
        PRICE_RATE = "price_range";
        PLACE_IS_FAV = "is_favorite";
        PLACE_LIKE_COUNT = "place_likes";
        IS_LIKED = "is_liked";
        FB_PAGE_ID = "fb_page_id";

        // The list is cleared rather than replaced because onItemClick and the new adapter both
        // use this same object.
        arrayList.clear();
        for (int nDataIndex = 0; nDataIndex < aPlaceListArray.size(); nDataIndex++) {
            HashMap<String, String> hPlaceRecord = aPlaceListArray
                    .get(nDataIndex);
            String sPlaceId = hPlaceRecord.get("id_place");
            String sPlaceName = hPlaceRecord.get("place_name");
            String sPlaceImagePath = hPlaceRecord.get("place_media");
            String sPlaceRate = hPlaceRecord.get("place_rates");
            String sAdminRate = hPlaceRecord.get("admin_rate");
            String sPriceRange = hPlaceRecord.get("price_range");
            String isFavorite = hPlaceRecord.get("is_favorite");
            String sPlaceLikeCount = hPlaceRecord.get("place_likes");
            String sIsLiked = hPlaceRecord.get("is_liked");
            String sFbPageId = hPlaceRecord.get("fb_page_id");

            HashMap<String, String> placeList = new HashMap<String, String>();
            placeList.put(PLACE_TITLE, sPlaceName);
            placeList.put(IN_PLACE_ID, sPlaceId);
            placeList.put(PLACE_IMAGE, sPlaceImagePath);
            placeList.put(PLACE_RATE, sPlaceRate);
            placeList.put(ADMIN_RATE, sAdminRate);
            placeList.put(PRICE_RATE, sPriceRange);
            placeList.put(PLACE_IS_FAV, isFavorite);
            placeList.put(PLACE_LIKE_COUNT, sPlaceLikeCount);
            placeList.put(IS_LIKED,sIsLiked);
            placeList.put(FB_PAGE_ID, sFbPageId);

            arrayList.add(placeList);
        }
        // A new adapter is built on every reload instead of telling the old one that its data
        // changed.
        adapter = new PlaceAdapter(InListingActivity.this,
                R.layout.in_place_items, arrayList);
        placeListingListView.setAdapter(adapter);

    }// End of the showPlaceList

    /**
     * Get Categories from local for filter drawer
     *
     * @param nCategoryId parent category id
     */
    private List<HashMap<String, String>> getFilterCategoriesFromLocal(
            int nCategoryId) {
        SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,
                Constants.DBNAME);

        String sFilterCategoriesQuery = "SELECT id_category, category_name, category_description FROM categories "
                + "WHERE id_parent = "
                + nCategoryId
                + " AND deleted = 0 ";

        List<HashMap<String, String>> aFilterCategories = oDb
                .getList(sFilterCategoriesQuery);

        return aFilterCategories;
    }// End of the getFilterCategoriesFromLocal

    /**
     * Show Filter Categories in filter drawer
     *
     * @param aFilterCategories Filter Category List Arraylist
     */

    private void showFilterCategories(List<HashMap<String, String>> aFilterCategories) {
        // A new PredicateLayout is added to inFilterCategoryLayout on each call. This runs once,
        // from onCreate.
        predicateLayout = new PredicateLayout(InListingActivity.this);

        for (int nDataIndex = 0; nDataIndex < aFilterCategories.size(); nDataIndex++) {
            HashMap<String, String> hCategoryRecord = aFilterCategories
                    .get(nDataIndex);
            String sCategoryId = hCategoryRecord.get("id_category");
            String sCategoryName = hCategoryRecord.get("category_name");

            LinearLayout categoryLayout = new LinearLayout(this);
            // View ids are 100 + index for rows and 1000 + index for chips, so the first chip is
            // 1000 inside row 100.
            categoryLayout.setId(100 + nDataIndex);
            categoryLayout.setOrientation(LinearLayout.HORIZONTAL);
            predicateLayout.addView(categoryLayout,
                    new PredicateLayout.LayoutParams(10, 10));

            final TextView tvCategories = new TextView(InListingActivity.this);
            tvCategories.setId(1000 + nDataIndex);
            tvCategories.setBackgroundResource(R.drawable.rounded_gray_textview);
            tvCategories.setText(sCategoryName);
            // The tag carries the category id, and the click listener reads it back from the tag.
            tvCategories.setTag(sCategoryId);
            tvCategories.setTextColor(getResources().getColor(R.color.filter_item_default_textcolor));
            // getDimension returns pixels, so dividing by density turns it back into the
            // resource's dp value for setTextSize. Example: 14dp at density 2 is 28 px, and 28 / 2
            // gives 14.
            tvCategories.setTextSize((int) getResources().getDimension(R.dimen.in_filter_drawer_category_textsize) / getResources().getDisplayMetrics().density);
            tvCategories.setFocusableInTouchMode(false);

            categoryLayout.addView(tvCategories);

            tvCategories.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickview) {

                    String sCategoryId = (String) clickview.getTag();

                    // The selected flag flips on every tap and serves as the chip's on/off state;
                    // the colour and list changes below follow it.
                    if (tvCategories.isSelected()) {
                        tvCategories.setSelected(false);
                    } else {
                        tvCategories.setSelected(true);
                    }

                    if (tvCategories.isSelected()) {

                        tvCategories.getBackground().setColorFilter(
                                Color.parseColor(GlobalApplication.sCategoryColorCode),
                                PorterDuff.Mode.SRC_ATOP);
                        tvCategories.setTextColor(Color
                                .parseColor(getResources().getString(
                                        R.color.white)));
                        // Because the flag alternates, each chip adds its id and removes it again
                        // on the next tap, so one chip never adds the same id twice.
                        alFilterCategories.add(sCategoryId);

                    } else {
                        tvCategories.getBackground().setColorFilter(
                                Color.parseColor("#f0f0f0"),
                                PorterDuff.Mode.SRC_ATOP);
                        tvCategories.setTextColor(Color
                                .parseColor(getResources().getString(
                                        R.color.filter_item_default_textcolor)));
                        // remove(Object) drops the first equal id string, the one this chip added.
                        alFilterCategories.remove(sCategoryId);
                    }

                    // Example: ["12", "15"] becomes "[12, 15]" through toString and then "12, 15".
                    // An empty list gives "". The query is rerun only when Done is pressed.
                    sFilterCategories = alFilterCategories.toString()
                            .replace("[", "").replace("]", "");
                }// End of the On Click
            });

        }// end of multiple for loop
        inFilterCategoryLayout.addView(predicateLayout);
    }// End of showFilterCategories

    /**
     * Get Services from local for filter drawer
     *
     * @param nCategoryId for the selected items
     * @return aFilterServicesList services list
     */
    private List<HashMap<String, String>> getFilterServicesFromLocal(
            int nCategoryId) {
        SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,
                Constants.DBNAME);

        // The WHERE test on cs.id_category drops services with no category_services row, so only
        // services linked to the parent category are returned.
        String sServiceQuery = "SELECT s.id_service as id_service, s.service_name as service_name FROM services s LEFT JOIN category_services cs ON s.id_service = cs.id_service WHERE cs.id_category = "
                + nCategoryId;

        List<HashMap<String, String>> aFilterServicesList = oDb
                .getList(sServiceQuery);
        return aFilterServicesList;

    }// End of the getFilterServicesFromLocal

    /**
     * Show Filter Services in filter drawer
     *
     * @param aFilterService Filter Service List Arraylist
     */
    private void showFilterServices(List<HashMap<String, String>> aFilterService) {

        // The key constants are static, and the adapter's rows use these same key names.
        ServiceAdapter adapter;
        SERVICE_NAME = "service_name";
        SERVICE_ID = "id_service";
        aServiceArrayList.clear();

        for (int nDataIndex = 0; nDataIndex < aFilterService.size(); nDataIndex++) {
            HashMap<String, String> hServiceRecord = aFilterService.get(nDataIndex);
            String sServiceId = hServiceRecord.get("id_service");
            String sServiceName = hServiceRecord.get("service_name");

            HashMap<String, String> hService = new HashMap<String, String>();
            hService.put(SERVICE_ID, sServiceId);
            hService.put(SERVICE_NAME, sServiceName);
            aServiceArrayList.add(hService);
        }
        // The adapter gets aServiceArrayList, which was cleared and refilled above.
        adapter = new ServiceAdapter(InListingActivity.this,R.layout.grid_filter_services, aServiceArrayList);
        filterServiceGridView.setAdapter(adapter);
    }// End of the showFilterServices

    /**
     * Add Prices and its id in a Hashmap before calling showFilterPrices
     */
    private void getFilterPrices() {
        // Each price entry stores a drawable resource id, kept as a string, under "price". Its id
        // comes from sarrPriceIds at the same index, so both arrays must hold the same number of
        // entries in the same order.
        int[] sarrPriceValues = {R.drawable.law_price_range, R.drawable.medium_price_range, R.drawable.high_price_range};

        for (int priceIndex = 0; priceIndex < sarrPriceValues.length; priceIndex++) {
            HashMap<String, String> hPrice = new HashMap<>();
            hPrice.put("price", String.valueOf(sarrPriceValues[priceIndex]));
            hPrice.put("price_id", sarrPriceIds[priceIndex]);
            // aFilterPrices is appended to and never cleared. This method runs once per onCreate,
            // after intializeElements has created the list.
            aFilterPrices.add(hPrice);
        }

        showFilterPrices(aFilterPrices);
    }

    /**
     * Show Filter Prices in filter drawer
     *
     * @param aPriceListArray Filter Prices List Arraylist
     */
    private void showFilterPrices(List<HashMap<String, String>> aPriceListArray) {
        // The keys are the same strings as in getFilterPrices, so each record is copied with the
        // same keys into aPriceArrayList.
        PRICE = "price";
        PRICE_ID = "price_id";
        aPriceArrayList.clear();

        for (int nDataIndex = 0; nDataIndex < aPriceListArray.size(); nDataIndex++) {
            HashMap<String, String> hPriceRecord = aPriceListArray.get(nDataIndex);
            String sPrice = hPriceRecord.get("price");
            String sPriceID = hPriceRecord.get("price_id");

            HashMap<String, String> priceList = new HashMap<String, String>();
            priceList.put(PRICE, sPrice);
            priceList.put(PRICE_ID, sPriceID);
            aPriceArrayList.add(priceList);
        }
        PriceAdapter adapter = new PriceAdapter(InListingActivity.this, R.layout.grid_filter_price, aPriceArrayList);
        filterPriceGridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Both Done buttons slide back to the content pane and reload with the current filters and
        // sort. The two drawer headers only slide the view.
        switch (v.getId()) {
            case R.id.filter_drawer_done_layout:
                scrollAnimation(hsv, nFilterWidth);
                getPlaceDetails();
                break;

            case R.id.in_filter_layout:
                // Offset 0 is the left edge, where the filter drawer is shown.
                scrollAnimation(hsv, 0);
                break;

            case R.id.in_sort_layout:
                // nContentWidth keeps a third of the content visible next to the sort drawer.
                scrollAnimation(hsv, nContentWidth);
                break;
            case R.id.sort_drawer_btn_Alphabatically:
                changeColor(btnAlfabatically, btnPriceHighToLow, btnPriceLowToHigh, btnRateHighToLow, btnRateLowToHigh);
                // Each sort button keeps its own flag, and pressing a button clears the others'
                // flags. A press on a button whose flag is 1 empties sSortQuery and restores name
                // order. The new order is applied only when Done triggers getPlaceDetails.
                nPHToL = nPLToH = nRHToL = nRLToH = 0;
                if (nAlphaBeticallyFlag == 0) {
                    sSortQuery = " ORDER BY p.place_name COLLATE NOCASE ASC";
                    nAlphaBeticallyFlag = 1;
                } else {
                    sSortQuery = "";
                    nAlphaBeticallyFlag = 0;
                }
                break;

            // changeColor toggles the pressed button's selected state at the same moment as its
            // flag, so the highlight and the flag stay in step.
            case R.id.sort_drawer_by_price_highToLow:
                changeColor(btnPriceHighToLow, btnAlfabatically,
                        btnPriceLowToHigh, btnRateHighToLow, btnRateLowToHigh);
                nAlphaBeticallyFlag = nPLToH = nRHToL = nRLToH = 0;
                if (nPHToL == 0) {
                    // The CASE maps H to 0, M to 1 and L to 2, so ascending order puts high prices
                    // first. Any other price_range gives NULL, which SQLite sorts before 0.
                    sSortQuery = " ORDER BY CASE p.price_range WHEN 'H' THEN 0 WHEN 'M' THEN 1 WHEN 'L' THEN 2 END";
                    nPHToL = 1;
                } else {
                    sSortQuery = "";
                    nPHToL = 0;
                }

                break;

            case R.id.sort_drawer_by_price_LowToHigh:
                changeColor(btnPriceLowToHigh, btnPriceHighToLow,
                        btnAlfabatically, btnRateHighToLow, btnRateLowToHigh);
                nAlphaBeticallyFlag = nPHToL = nRHToL = nRLToH = 0;
                if (nPLToH == 0) {
                    // The mapping is reversed here, so low prices come first; the NULL case still
                    // sorts first.
                    sSortQuery = " ORDER BY CASE p.price_range WHEN 'L' THEN 0 WHEN 'M' THEN 1 WHEN 'H' THEN 2 END ";
                    nPLToH = 1;
                } else {
                    sSortQuery = "";
                    nPLToH = 0;
                }
                break;

            case R.id.sort_drawer_by_rate_highToLow:
                changeColor(btnRateHighToLow, btnPriceHighToLow,
                        btnPriceLowToHigh, btnAlfabatically, btnRateLowToHigh);
                nAlphaBeticallyFlag = nPHToL = nPLToH = nRLToH = 0;
                if (nRHToL == 0) {
                    // Ordering uses only the stored admin_rate, not the user reviews in
                    // place_rates.
                    sSortQuery = " ORDER BY p.admin_rate DESC";
                    nRHToL = 1;
                } else {
                    sSortQuery = "";
                    nRHToL = 0;
                }
                break;


            case R.id.sort_drawer_by_rate_LowToHigh:
                changeColor(btnRateLowToHigh, btnPriceHighToLow,
                        btnPriceLowToHigh, btnRateHighToLow, btnAlfabatically);
                nAlphaBeticallyFlag = nPHToL = nPLToH = nRHToL = 0;
                if (nRLToH == 0) {
                    sSortQuery = " ORDER BY p.admin_rate ASC";
                    nRLToH = 1;
                } else {
                    sSortQuery = "";
                    nRLToH = 0;
                }

                break;

            case R.id.sort_drawer_done_layout:
                // This is the same as the filter Done button: back to the content offset, then a
                // new query that also applies any sort change.
                scrollAnimation(hsv, nFilterWidth);
                getPlaceDetails();
                break;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The content pane is set again without animation each time window focus changes, for
        // example on return from the detail screen, so an open drawer is closed.
        hsv.scrollTo(nFilterWidth, 0);
    }

    /**
     * Toggles the pressed button and repaints the other four in the default colours, unselected.
     */
    private void changeColor(Button nSelectedButtonId, Button nOtherBtn1,
                             Button nOtherBtn2, Button nOtherBtn3, Button nOtherBtn4) {
        // The pressed button toggles, so a second press turns its highlight off, which matches the
        // cleared sort flag in onClick.
        if (nSelectedButtonId.isSelected()) {
            nSelectedButtonId.setSelected(false);
        } else {
            nSelectedButtonId.setSelected(true);
        }
        if (nSelectedButtonId.isSelected()) {
            nSelectedButtonId.getBackground().setColorFilter(
                    Color.parseColor(GlobalApplication.sCategoryColorCode),
                    PorterDuff.Mode.SRC_ATOP);
            nSelectedButtonId.setTextColor(Color
                    .parseColor(getResources().getString(R.color.white)));
        } else {
            nSelectedButtonId.getBackground().setColorFilter(
                    Color.parseColor("#f0f0f0"), PorterDuff.Mode.SRC_ATOP);
            nSelectedButtonId.setTextColor(Color
                    .parseColor(getResources().getString(
                            R.color.filter_item_default_textcolor)));
        }

        // The other four are always set to unselected and to the default colours, so at most one
        // sort button is highlighted.
        nOtherBtn1.setSelected(false);
        nOtherBtn1.getBackground().setColorFilter(Color.parseColor("#f0f0f0"),
                PorterDuff.Mode.SRC_ATOP);
        nOtherBtn1.setTextColor(Color.parseColor(getResources().getString(
                R.color.filter_item_default_textcolor)));
        nOtherBtn2.setSelected(false);
        nOtherBtn2.getBackground().setColorFilter(Color.parseColor("#f0f0f0"),
                PorterDuff.Mode.SRC_ATOP);
        nOtherBtn2.setTextColor(Color.parseColor(getResources().getString(
                R.color.filter_item_default_textcolor)));
        nOtherBtn3.setSelected(false);
        nOtherBtn3.getBackground().setColorFilter(Color.parseColor("#f0f0f0"),
                PorterDuff.Mode.SRC_ATOP);
        nOtherBtn3.setTextColor(Color.parseColor(getResources().getString(
                R.color.filter_item_default_textcolor)));
        nOtherBtn4.setSelected(false);
        nOtherBtn4.getBackground().setColorFilter(Color.parseColor("#f0f0f0"),
                PorterDuff.Mode.SRC_ATOP);
        nOtherBtn4.setTextColor(Color.parseColor(getResources().getString(
                R.color.filter_item_default_textcolor)));
    }

    // function to handle scroll animations
    private void scrollAnimation(HorizontalScrollView hsv, int nval) {
        // The animator calls setScrollX on the scroll view from its current offset to nval.
        ObjectAnimator ob;
        ob = ObjectAnimator.ofInt(hsv, "scrollX", nval);
        // Each slide takes one second.
        ob.setDuration(1000);
        ob.start();
    }

    @Override
    public void onItemClick(AdapterView<?> listName, View arg1, int position,
                            long arg3) {

        // The switch only reacts to the place list.
        switch (listName.getId()) {
            case R.id.in_place_listview:
                Intent intent = new Intent(getApplicationContext(),
                        InPlaceDetailActivity.class);
                // position indexes arrayList, which is the same list the adapter shows, so the row
                // matches the tapped item. IN_PLACE_ID is "id_place" once showPlaceList has run.
                intent.putExtra("place_id", arrayList.get(position).get(IN_PLACE_ID));
                startActivity(intent);
                break;

        }
    }// End of list view click method

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result to the Facebook CallbackManager lets its registered callbacks see the
        // result of a share screen started from this activity.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}// End of the In list activity
