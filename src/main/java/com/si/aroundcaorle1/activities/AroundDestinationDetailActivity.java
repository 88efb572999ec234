package com.si.aroundcaorle1.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.adapters.DestinationGalleryAdapter;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.CustomGallery;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.PopUpClass;
import com.si.aroundcaorle1.classes.SiCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/***
 * Extends the Activity Class to define AroundDestinationDetailActivity
 */
public class AroundDestinationDetailActivity extends ParentActivity implements View.OnClickListener {
    // Footer layout which contains
    // different tabs
    LinearLayout destinationFooterLayout;
    // Text view to show the place name
    TextView tvPlaceName;
    // Description texts for each category
    String sMainDescription = "";
    /**
     * Category texts read from the description JSON and trimmed. Each stays "" when its key is
     * missing or the JSON fails, and its tab then shows a blank page.
     */
    String sFunDescription = "";
    String sNatureDescription = "";
    String sFoodDescription = "";
    String sCultureDescription = "";
    /**
     * Route id of one route_places row for the place. An empty value hides routeLayout; otherwise
     * it is passed as the "route_id" extra.
     */
    String sRouteId = "";
    /**
     * Taken as received from the "place_id" extra. Queries use the normalized form from
     * toPlaceIdLiteral, while the favorite record stores this string unchanged.
     */
    String sGetPlaceId = "";
    String sLatitude = "";
    String sLongitude = "";
    /**
     * Distance in km from the position held in GlobalApplication to the place, both parsed as
     * floats, and shown as "Distance … Km".
     */
    float fDistance;
    /**
     * HTML pages built once in showDestinationDetail; the main page uses dark text #282828, and
     * the category pages use white text and links for the teal panel. font-size is the
     * around_description_textsize dimension in pixels divided by the display density and
     * truncated, e.g. 42 px at density 3.0 gives 14.
     */
    String sMainDescriptionHtml = "";
    String sFunDescriptionHtml = "";
    String sCultureDescriptionHtml = "";
    String sFoodDescriptionHtml = "";
    String sNatureDescriptionHtml = "";
    // Dividers between the footer tabs
    View funDivider, natureDevider, cultureDevider;
    /**
     * Hidden when the place has no route id; a click opens AroundRouteDetailActivity with
     * sRouteId.
     */
    RelativeLayout routeLayout;
    /**
     * Always set to the fixed label "Route" rather than a route name.
     */
    TextView tvRouteName;
    // Array list which holds destination media
    List<HashMap<String, String>> aPlaceDestinationMediaArray;
    /**
     * Shows the sign-up popup when the favorite button is pressed with no user logged in.
     */
    PopUpClass popUp;
    // Variable used for favorite button flag
    int flagFav = 0;
    /**
     * Result of getDestinationDetail. showDestinationDetail reads only the first row, so an empty
     * result throws IndexOutOfBoundsException there.
     */
    List<HashMap<String, String>> aDestinationDetailArray;
    /**
     * Public static key, set to "place_media" by showPlaceMedia before it builds the gallery
     * items; it stays null until that method runs. Gallery item maps hold the media file name
     * under this key.
     */
    public static String DESTINATION_DETAIL_IMAGE;
    /***
     * Layout configuration passed to the parent activity
     */
    protected static Map<String, Integer> configArray;
    static {
        // Filled once when the class loads, so the map is ready before the constructor hands it to
        // ParentActivity.
        configArray = new HashMap<>();
        configArray.put("requireLayout", R.layout.around_destination_detail);
        configArray.put("caorleHeaderText", 0);
    }
    // List of gallery items built from the place media
    ArrayList<HashMap<String, String>> arrayList;
    // Footer content layout
    RelativeLayout contentLayout;
    // Relative layout which contains different
    // section for the Footer tab Layout
    RelativeLayout foodLayout, natureLayout, funLayout, cultureLayout;
    // Image views for creating the footer menu
    // section with different icons and backgrounds
    ImageView ivFun, ivClose, ivNature, ivFood, ivCulture, ivFavButton;
    // Text views for creating the footer menu
    // section with different icons and backgrounds
    TextView tvFood, tvFun, tvNature, tvCulture, tvDistance;
    //ImageView variable for showing listing image
    ImageView placeImage;
    //Custom Gallery for the destination
    CustomGallery destinationDetailGallery;
    //Getting the description of the destination
    WebView destinationDetailDescriptionTextview;
    /**
     * One dot per gallery item, kept by each instance of this activity for its own gallery.
     */
    ImageView mDotsText[];
    //Linear layout which shows the number of slides present in the image
    private LinearLayout mDotsLayout;
    /**
     * Equals the gallery adapter count at onCreate time and is the bound of every loop over
     * mDotsText.
     */
    private int mDotsCount;
    /***
     * Overriding the parent class constructor
     */
    public AroundDestinationDetailActivity() {
        super(configArray);
    }
    @SuppressWarnings({"deprecation", "unchecked", "rawtypes"})
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // calling super to pass the bundle
        super.onCreate(savedInstanceState);
        // Calling initialization method
        intializeElements();
        //Making destination footer
        makeDestinationFooter();
        //Getting place id from previous activity
        sGetPlaceId = getIntent().getStringExtra("place_id");
        //Getting destination detail data
        aDestinationDetailArray = getDestinationDetail(sGetPlaceId);
        //Showing destination detail data
        showDestinationDetail(aDestinationDetailArray);
        //Getting place media
        aPlaceDestinationMediaArray = getPlaceDestinationMedia();
        //Showing place media
        showPlaceMedia(aPlaceDestinationMediaArray);
        // Getting the reference of LinearLayout from the
        // xml file for showing the count of slides present in the image
        mDotsLayout = findViewById(R.id.destination_image_count);
        // Getting the number of slides present in the image; with no media no adapter is set
        mDotsCount = arrayList.size();
        //Creating the dots array
        mDotsText = new ImageView[mDotsCount];
        //Looping through the number of slides present
        for (int i = 0; i < mDotsCount; i++) {
            //Defining layout params for every dots in the gallery section
            LinearLayout.LayoutParams im = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.gallery_width_hight),
                    (int) getResources().getDimension(R.dimen.gallery_width_hight));
            // Dot width and height both come from gallery_width_hight; the left margin of 3 is in
            // raw pixels, not scaled by density.
            im.setMargins(3, 0, 0, 0);
            //Creating the ImageView
            mDotsText[i] = new ImageView(this);
            mDotsText[i].setImageResource(R.drawable.gallery_pointer);
            mDotsText[i].setLayoutParams(im);
            // Dots are appended in position order and all start with the unselected drawable; none
            // is highlighted until the gallery reports a selection.
            mDotsLayout.addView(mDotsText[i]);
        }
        //Assigning the item selected listener for the image
        destinationDetailGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Clears every dot, then highlights the one at the gallery position. Dots were added
            // in position order, so index i matches adapter position i. The array length is the
            // adapter count read once in onCreate, so a position at or past that count would throw
            // ArrayIndexOutOfBoundsException.
            public void onItemSelected(AdapterView adapterView, View view, int position, long l) {
                for (int i = 0; i < mDotsCount; i++) {
                    mDotsText[i].setImageResource(R.drawable.gallery_pointer);
                }
                mDotsText[position].setImageResource(R.drawable.gallery_pointer_selected);
            }
            // With nothing selected the dots keep their current state.
            public void onNothingSelected(AdapterView adapterView) {
            }
        });
        //Consuming move events so the web view does not scroll
        destinationDetailDescriptionTextview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Returning true only for ACTION_MOVE consumes drags, so the web view itself never
                // scrolls. Down, up and other events return false and still reach the web view, so
                // taps are not blocked.
                return action == MotionEvent.ACTION_MOVE;
            }
        });
        //Listening to the favourite button click event
        ivFavButton.setOnClickListener(this);
        //Listening the redirection to the route detail
        routeLayout.setOnClickListener(this);
    }
    /***
     * Defining the method to make the destination footer layout
     */
    private void makeDestinationFooter() {
        //Getting the display matrix for the device having all the information about the current dimensions
        // of the screen, such as the density and font scaling
        DisplayMetrics displaymetrics = new DisplayMetrics();
        //Getting the default display of the windows
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        //Getting the layout params for the relative layout
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) destinationFooterLayout.getLayoutParams();
        //Scaling the height relative to a 1920px reference screen height
        rl.height = ((displaymetrics.heightPixels * 128) / 1920);
    }
    /***
     * Defining the method to get the place destination media and its related records from the local database
     * @return place destination media and its related records from the local database as list of hash map
     */
    private List<HashMap<String, String>> getPlaceDestinationMedia() {
        //Creating the object of the SiCommon Class passing the parameter constant
        SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
        //Making the query to get the place destination media and its related records from the database
        String sPlaceMediaQuery = "SELECT pm.file_name as place_media FROM place_media pm Where pm.id_place=" + toPlaceIdLiteral(sGetPlaceId) + " AND pm.default_media=0";
        //Getting the list of the place destination and its related media from the local database by comparing with the element
        return oDb.getList(sPlaceMediaQuery);
    }
    /***
     * Defining the method to show and set the place media in the gallery view
     * @param aPlaceDestinationMediaArray, array list having the place destination media and its related data in key value pairs
     */
    private void showPlaceMedia(List<HashMap<String, String>> aPlaceDestinationMediaArray) {
        //Giving the interested key name for which value will be taken
        DESTINATION_DETAIL_IMAGE = "place_media";
        //If the place destination media array list size is greater than 0 evaluates to true
        if (aPlaceDestinationMediaArray.size() > 0) {
            //All elements and its key value pairs are cleared from the array list
            arrayList.clear();
            //Looping through the place destination array size
            for (int nDataIndex = 0; nDataIndex < aPlaceDestinationMediaArray.size(); nDataIndex++) {
                //Getting the place media from the place destination array list
                String sPlaceMedia = aPlaceDestinationMediaArray.get(nDataIndex).get("place_media");
                //Creating the object of HashMap class
                HashMap<String, String> hPlaceMedia = new HashMap<>();
                //Putting hPlaceMedia elements into the DESTINATION_DETAIL_IMAGE key name of the hash map
                hPlaceMedia.put(DESTINATION_DETAIL_IMAGE, sPlaceMedia);
                //Adding the HashMap into the array list
                arrayList.add(hPlaceMedia);
            }
            //custom gallery adapter is created by passing the current class, R.layout.around_destination_detail_item, and the arraylist
            DestinationGalleryAdapter adapter = new DestinationGalleryAdapter(this, R.layout.around_destination_detail_item, arrayList);
            //Adding adapter on the xml view of gallery object
            destinationDetailGallery.setAdapter(adapter);
        }
    }
    /***
     * Initializing all the layout variables using findViewById()
     */
    private void intializeElements() {
        // POPUPClass variable which shows popup window at the center of
        // the screen
        popUp = new PopUpClass(this);
        //Creating the array list object
        arrayList = new ArrayList<>();
        // Runs first in onCreate, because makeDestinationFooter, showDestinationDetail and
        // showPlaceMedia all use views and arrayList assigned here. The listing image is sized to
        // the screen width with a 1080:635 ratio, e.g. 720 px wide gives 720 * 635 / 1080 = 423 px
        // high. The footer later gets 128/1920 of the screen height, e.g. 1280 px gives 85 px.
        tvDistance = findViewById(R.id.destination_detail_distance);
        //Defining text view variable for the place name
        tvPlaceName = findViewById(R.id.around_destination_detail_placename);
        //ImageView variable for showing listing image
        placeImage = findViewById(R.id.destination_detail_image_gradient);
        //Getting the display metrics and adding the values into the matrix
        DisplayMetrics displaymetrics = new DisplayMetrics();
        //Getting the default display of the windows
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        //Getting the layout params for the relative layout
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) placeImage.getLayoutParams();
        //Setting the width of the display to the width of the image
        rl.width = displaymetrics.widthPixels;
        //Calculating the height value from the width
        rl.height = (displaymetrics.widthPixels * 635) / 1080;
        // Making the object of the Relative Layout xml elements
        // which contains different section for the
        // Footer tab Layout
        foodLayout = findViewById(R.id.around_destination_detail_foodButton);
        natureLayout = findViewById(R.id.around_destination_detail_natureButton);
        funLayout = findViewById(R.id.around_destination_detail_funButton);
        cultureLayout = findViewById(R.id.around_destination_detail_cultureButton);
        // Making the object of the ImageView xml elements
        // for creating the footer menu section with
        // different icons and backgrounds
        ivFood = findViewById(R.id.around_destination_detail_iv_food);
        ivNature = findViewById(R.id.around_destination_detail_iv_nature);
        ivCulture = findViewById(R.id.around_destination_detail_iv_culture);
        ivFun = findViewById(R.id.around_destination_detail_iv_fun);
        // Making the object of the TextView xml elements
        // for creating the footer menu section with
        // different icons and backgrounds
        tvFood = findViewById(R.id.around_destination_tv_food);
        tvNature = findViewById(R.id.around_destination_tv_nature);
        tvCulture = findViewById(R.id.around_destination_tv_culture);
        tvFun = findViewById(R.id.around_destination_tv_fun);
        // Making the object of the footer content layout
        contentLayout = findViewById(R.id.around_destination_detail_footer_content);
        //Getting destination detail Description from the web view
        destinationDetailDescriptionTextview = (WebView) findViewById(R.id.destination_detail_description);
        //devider element for the click event
        funDivider = findViewById(R.id.destination_detail_fun_devider);
        natureDevider = findViewById(R.id.destination_detail_nature_devider);
        cultureDevider = findViewById(R.id.destination_detail_culture_devider);
        //ImageView for the closing the menu
        ivClose = findViewById(R.id.destination_detail_close);
        //ImageView for favourite button click
        ivFavButton = findViewById(R.id.iv_destination_detail_favoritebtn);
        //Gallery view initialization for image
        destinationDetailGallery = findViewById(R.id.destination_detail_gallery);
        //Route layout initialization
        routeLayout = (RelativeLayout) findViewById(R.id.destination_route_layout);
        tvRouteName = (TextView) findViewById(R.id.destination_route_tv);
        //Getting the destination footer layout information form the layout
        destinationFooterLayout = findViewById(R.id.around_caorle_footer_layout);
    }
    /***
     * Defining the method to get the destination detail and related records from the local database
     * @return destination detail with its route id and favorite information by passing the place id
     */
    private List<HashMap<String, String>> getDestinationDetail(String sPlaceId) {
        //Creating the object of the SiCommon Class passing the parameter constant
        SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
        //Making the query to get the favorite status'
        String sIsFavoriteQuery = "SELECT is_favorite  FROM user_feedbacks_for_entities WHERE id_user=" + GlobalApplication.nLoggedinUserId + " AND id_entity = p.id_place AND entity_type = 'P' ORDER BY updated_at DESC LIMIT 1";
        //Making the query to get the destination detail from the database by passing the place id
        String sPlaceIdLiteral = toPlaceIdLiteral(sPlaceId);
        // The favorite subquery is correlated on p.id_place and appears twice, once in the test
        // and once for the value, so both read the newest row by updated_at for this user and
        // place. With no such row the CASE yields 0. id_route takes one route_places row through
        // LIMIT 1 with no ORDER BY, so SQLite does not define which route a place on several
        // routes gets. A place whose deleted is not 0 yields no row, and showDestinationDetail
        // reads index 0 of the result.
        String sSelectQuery = "SELECT p.id_place as id_place, p.place_name as place_name, p.place_description as description, p.latitude as latitude, p.longitude as longitude, (SELECT id_route FROM route_places WHERE id_place = " + sPlaceIdLiteral + " LIMIT 1) as id_route, (CASE WHEN (" + sIsFavoriteQuery + ") IS NOT NULL THEN (" + sIsFavoriteQuery + ") ELSE 0 END)  as is_favorite FROM places p WHERE p.id_place = " + sPlaceIdLiteral + " AND p.deleted = 0";
        //Getting the list of the destination detail and its related data from the local database by passing the place id
        return oDb.getList(sSelectQuery);
    }
    /***
     * Converts the place id into a numeric literal for use in a query
     * @param sPlaceId place id as received
     * @return the place id as a numeric literal
     */
    private String toPlaceIdLiteral(String sPlaceId) {
        // Long.parseLong after trim accepts only an optional sign and decimal digits, so the text
        // returned holds nothing but a number, e.g. " 0042 " becomes "42" and "+7" becomes "7".
        // Any other input, including an empty string, throws NumberFormatException, and null
        // throws NullPointerException on trim. Neither is caught by the query builders or by
        // onCreate.
        return String.valueOf(Long.parseLong(sPlaceId.trim()));
    }
    /***
     * Defining the method to show the destination detail in the View controls
     * @param aDestinationDetailArray, array list having the destination detail and its related data in key value pairs
     */
    private void showDestinationDetail(List<HashMap<String, String>> aDestinationDetailArray) {
        //Creating the object of the hash map and adding the array list index element into the hash map
        HashMap<String, String> hDestinationDetailRecord = aDestinationDetailArray.get(0);
        //Getting the route id
        sRouteId = hDestinationDetailRecord.get("id_route");
        //Checking whether the route id is empty
        if (sRouteId.equalsIgnoreCase("")) {
            //Hides the view
            routeLayout.setVisibility(View.GONE);
        }
        //Getting is_favorite from the hash map
        String isFavorote = hDestinationDetailRecord.get("is_favorite");
        //Getting place name from the hash map
        String sPlaceName = hDestinationDetailRecord.get("place_name");
        //Getting description from the hash map
        String sDescription = hDestinationDetailRecord.get("description");
        //Getting the route name from the hash map
        String sRouteName = hDestinationDetailRecord.get("route_name");
        //Getting the place latitude from the hash map
        float fLatitude = Float.parseFloat(hDestinationDetailRecord.get("latitude"));
        //Getting the place longitude from the hash map
        float fLongtiude = Float.parseFloat(hDestinationDetailRecord.get("longitude"));
        //If is favorite is 1 or the favorite flag is set then evaluates to true
        if (isFavorote.equalsIgnoreCase("1") || flagFav == 1) {
            //Setting the favorite image as clicked
            ivFavButton.setImageResource(R.drawable.favorite_appblue_icon);
            //Setting false to the is selected
            ivFavButton.setSelected(false);
        } else {
            //Setting the favorite image as unclicked
            ivFavButton.setImageResource(R.drawable.favorite_icon);
            //Setting true to the is selected
            ivFavButton.setSelected(true);
        }
        //Setting the text as the place name which we have fetched from the hash map
        tvPlaceName.setText(sPlaceName);
        //Getting the distance in Km for the above place location
        fDistance = getDistaceInKm(Float.parseFloat(GlobalApplication.dLatitude), Float.parseFloat(GlobalApplication.dLongitude), fLatitude, fLongtiude);
        //Converting String to float for the distance value by rounding off the value to one decimal
        String sDistance = stringToTloatOneDecimalValueForDistance(fDistance);
        //Setting the Distance value in Km n the view screen
        tvDistance.setText("Distance " + sDistance + " Km");
        //Setting the route label
        tvRouteName.setText("Route");
        // Fetching the HTML content stored as string in the DESCRIPTION column and storing it in a variable to set it in to the
        // Web page View
        try {
            // Defining a JSON object. from where we can extract, the distinct place description with the place category
            JSONObject oDescription = new JSONObject(sDescription);
            // Getting the item for each category by passing category name
            // for  main we are using it
            // to show the description by default
            sMainDescription = oDescription.getString("main");
            // Trimming the value to remove white space
            sMainDescription = sMainDescription.trim();
            // for fun
            sFunDescription = oDescription.getString("fun");
            // Trimming the value to remove white space
            sFunDescription = sFunDescription.trim();
            // for nature
            sNatureDescription = oDescription.getString("nature");
            // Trimming the value to remove white space
            sNatureDescription = sNatureDescription.trim();
            // for food
            sFoodDescription = oDescription.getString("food");
            // Trimming the value to remove white space
            sFoodDescription = sFoodDescription.trim();
            // for culture
            sCultureDescription = oDescription.getString("culture");
            // Trimming the value to remove white space
            sCultureDescription = sCultureDescription.trim();
        } catch (Exception e) {
            // getString throws as soon as the description is not JSON or lacks a key, and keys are
            // read in the order main, fun, nature, food, culture. Values read before the failure
            // keep their trimmed text and the rest stay "". With "nature" missing, the main and
            // fun tabs show text while nature, food and culture show a blank page.
            e.printStackTrace();
        }
        // Building the HTML page for each description with a transparent background
        // for main
        sMainDescriptionHtml = "<html><head><style type=\"text/css\">@font-face {font-family: 'arial';src: url('file:///android_asset/Roboto-Light.ttf');}html,body {color: #282828; padding-bottom: 10px; background-color: #00000000; font-style:Light; font-size:" + (int) (getResources().getDimension(R.dimen.around_description_textsize) / getResources().getDisplayMetrics().density) + "}</style></head><body  style=\"font-family: arial\">" + sMainDescription + "</body></html>";
        // for fun
        sFunDescriptionHtml = "<html><head><style type=\"text/css\">@font-face {font-family: 'arial';src: url('file:///android_asset/Roboto-Light.ttf');}html,body {color: #ffffff; padding-bottom: 10px; background-color: #00000000; font-style:Light; font-size:" + (int) (getResources().getDimension(R.dimen.around_description_textsize) / getResources().getDisplayMetrics().density) + "}a {color: #FFF;}</style></head><body  style=\"font-family: arial\">" + sFunDescription + "</body></html>";
        // for nature
        sNatureDescriptionHtml = "<html><head><style type=\"text/css\">@font-face {font-family: 'arial';src: url('file:///android_asset/Roboto-Light.ttf');}html,body {color: #ffffff; padding-bottom: 10px; background-color: #00000000; font-style:Light; font-size:" + (int) (getResources().getDimension(R.dimen.around_description_textsize) / getResources().getDisplayMetrics().density) + "}a {color: #FFF;}</style></head><body  style=\"font-family: arial\">" + sNatureDescription + "</body></html>";
        // for culture
        sCultureDescriptionHtml = "<html><head><style type=\"text/css\">@font-face {font-family: 'arial';src: url('file:///android_asset/Roboto-Light.ttf');}html,body {color: #ffffff; padding-bottom: 10px; background-color: #00000000; font-style:Light; font-size:" + (int) (getResources().getDimension(R.dimen.around_description_textsize) / getResources().getDisplayMetrics().density) + "}a {color: #FFF;}</style></head><body>" + sCultureDescription + "</body></html>";
        // for food
        sFoodDescriptionHtml = "<html><head><style type=\"text/css\">@font-face {font-family: 'arial';src: url('file:///android_asset/Roboto-Light.ttf');}html,body {color: #ffffff; padding-bottom: 10px; background-color: #00000000; font-style:Light; font-size:" + (int) (getResources().getDimension(R.dimen.around_description_textsize) / getResources().getDisplayMetrics().density) + "}a {color: #FFF;}</style></head><body  style=\"font-family: arial\">" + sFoodDescription + "</body></html>";
        // Loading the sShowDescription HTML text as a web page to the web view
        destinationDetailDescriptionTextview.loadUrl("about:blank"); //Clearing the WebView
        // Fully transparent, like the background-color #00000000 inside the HTML, so the panel
        // colour behind shows through. That is the teal #1ECDC8 that changeColor puts on
        // contentLayout for the category tabs, and white after closeButtonClicked.
        destinationDetailDescriptionTextview.setBackgroundColor(0x00000000);
        // Loading the html sValue to the view if the description is more than 0
        if (sMainDescription.length() > 0) {
            // loadUrl("about:blank") above drops the previous page, and the HTML is loaded with a
            // null base URL. When the main description is empty the web view stays blank.
            destinationDetailDescriptionTextview.loadDataWithBaseURL(null, sMainDescriptionHtml, "text/html", "utf-8", null);
        }
    }
    /***
     * This Method Will Implement the click event more non redundancy
     * of the code
     *
     * @param foodButtonView View of the LinearLayout showing the food section
     */
    public void foodButtonClicked(View foodButtonView) {
        // Method Will Implement the click event on the Food section of the footer layout
        // This method will update with necessary steps needed for the
        // click event according to our requirement
        // changing colors and content
        changeColor(foodLayout, cultureLayout, funLayout, natureLayout, tvFood, tvCulture, tvFun, tvNature, ivClose, contentLayout);
        // Drawable arguments pair with the ImageView arguments by position, so the selected icon
        // comes first together with the tapped tab's ImageView. changeIcon changes only icons, so
        // it is always paired with changeColor.
        changeIcon(R.drawable.food_selected_icon, R.drawable.culture_icon, R.drawable.fun_icon, R.drawable.nature_icon, ivFood, ivCulture, ivFun, ivNature);
        // Loading the html sValue to the view if the description is more than 0
        destinationDetailDescriptionTextview.loadUrl("about:blank"); //Clearing the WebView
        destinationDetailDescriptionTextview.setBackgroundColor(0x00000000);
        // An empty category description leaves the web view on about:blank.
        if (sFoodDescription.length() > 0) {
            destinationDetailDescriptionTextview.loadDataWithBaseURL(null, sFoodDescriptionHtml, "text/html", "utf-8", null);
        }
        //Seting the visbility of the devider for the click event
        funDivider.setVisibility(View.VISIBLE);
        // Each tab hides its own fixed set of dividers and shows the rest; closeButtonClicked
        // makes all three visible again.
        natureDevider.setVisibility(View.INVISIBLE);
        cultureDevider.setVisibility(View.VISIBLE);
    }
    /***
     * This Method Will Implement the click event more non redundancy
     * of the code
     *
     * @param natureButtonView View of the LinearLayout showing the Nature section
     */
    public void natureButtonClicked(View natureButtonView) {
        // This Method Will Implement the click event on the Nature section of the footer layout
        // This method will update with necessary steps needed for the
        // click event according to our requirement
        // changing colors and content
        changeColor(natureLayout, cultureLayout, funLayout, foodLayout, tvNature, tvCulture, tvFun, tvFood, ivClose, contentLayout);
        changeIcon(R.drawable.nature_selected_icon, R.drawable.culture_icon, R.drawable.fun_icon, R.drawable.food_icon, ivNature, ivCulture, ivFun, ivFood);
        // Loading the html sValue to the view if the description is more than 0
        destinationDetailDescriptionTextview.loadUrl("about:blank"); //Clearing the WebView
        destinationDetailDescriptionTextview.setBackgroundColor(0x00000000);
        if (sNatureDescription.length() > 0) {
            destinationDetailDescriptionTextview.loadDataWithBaseURL(null, sNatureDescriptionHtml, "text/html", "utf-8", null);
        }
        //Seting the visibility of the devider for the click event
        funDivider.setVisibility(View.INVISIBLE);
        natureDevider.setVisibility(View.INVISIBLE);
        cultureDevider.setVisibility(View.VISIBLE);
    }
    /***
     * This Method Will Implement the click event more non redundancy
     * of the code
     *
     * @param cultureButtonView View of the LinearLayout showing the Culture section
     */
    public void cultureButtonClicked(View cultureButtonView) {
        // This Method Will Implement the click event on the Culture section of the footer layout
        // This method will update with necessary steps needed for the
        // click event according to our requirement
        // changing colors and content
        changeColor(cultureLayout, funLayout, natureLayout, foodLayout, tvCulture, tvFun, tvNature, tvFood, ivClose, contentLayout);
        changeIcon(R.drawable.culture_selecte_icon, R.drawable.fun_icon, R.drawable.nature_icon, R.drawable.food_icon, ivCulture, ivFun, ivNature, ivFood);
        // Loading the html sValue to the view if the description is more than 0
        destinationDetailDescriptionTextview.loadUrl("about:blank"); //Clearing the WebView
        destinationDetailDescriptionTextview.setBackgroundColor(0x00000000);
        if (sCultureDescription.length() > 0) {
            destinationDetailDescriptionTextview.loadDataWithBaseURL(null, sCultureDescriptionHtml, "text/html", "utf-8", null);
        }
        //Seting the visibility of the devider for the click event
        natureDevider.setVisibility(View.VISIBLE);
        cultureDevider.setVisibility(View.INVISIBLE);
        funDivider.setVisibility(View.VISIBLE);
    }
    /**
     * Same steps as the other tabs, for the fun category. Like them it is public and takes one
     * View, the form a layout onClick attribute requires.
     */
    public void funButtonClicked(View funButtonView) {
        // This Method Will Implement the click event on the Fun section of the footer layout
        // This method will update with necessary steps needed for the
        // click event according to our requirement
        // changing colors and content
        changeColor(funLayout, cultureLayout, natureLayout, foodLayout, tvFun, tvCulture, tvNature, tvFood, ivClose, contentLayout);
        changeIcon(R.drawable.fun_selected_icon, R.drawable.culture_icon, R.drawable.nature_icon, R.drawable.food_icon, ivFun, ivCulture, ivNature, ivFood);
        // Loading the html sValue to the view if the description is more than 0
        destinationDetailDescriptionTextview.loadUrl("about:blank"); //Clearing the WebView
        destinationDetailDescriptionTextview.setBackgroundColor(0x00000000);
        if (sFunDescription.length() > 0) {
            destinationDetailDescriptionTextview.loadDataWithBaseURL(null, sFunDescriptionHtml, "text/html", "utf-8", null);
        }
        //Seting the visibility of the devider for the click event
        cultureDevider.setVisibility(View.INVISIBLE);
        natureDevider.setVisibility(View.VISIBLE);
        funDivider.setVisibility(View.INVISIBLE);
    }
    /***
     * This Method Will Implement the click event more non redundancy
     * of the code
     *
     * @param ivClose View of the ImageView showing the closing section
     */
    public void closeButtonClicked(View ivClose) {
        // This Method Will Implement the click event on the closing section of the footer layout
        // This method will update with necessary steps needed for the
        // click event according to our requirement
        // changing colors and content
        // Loading the html sValue to the view if the description is more than 0
        destinationDetailDescriptionTextview.loadUrl("about:blank"); //Clearing the WebView
        // The parameter ivClose hides the field of the same name, so the final step hides the view
        // passed in, not necessarily the field. Clearing to about:blank first means an empty main
        // description leaves a blank page instead of the previous tab's text.
        destinationDetailDescriptionTextview.setBackgroundColor(0x00000000);
        if (sMainDescription.length() > 0) {
            destinationDetailDescriptionTextview.loadDataWithBaseURL(null, sMainDescriptionHtml, "text/html", "utf-8", null);
        }
        // Resetting all footer buttons to the unselected state
        // For Culture Button
        cultureLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Reset values match the unselected state set by changeColor and changeIcon: white
        // background, #494949 text and the plain icon.
        tvCulture.setTextColor(Color.parseColor("#494949"));
        ivCulture.setImageResource(R.drawable.culture_icon);
        ivCulture.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // For Fun Button
        funLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        tvFun.setTextColor(Color.parseColor("#494949"));
        ivFun.setImageResource(R.drawable.fun_icon);
        ivFun.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // For Nature Button
        natureLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        tvNature.setTextColor(Color.parseColor("#494949"));
        ivNature.setImageResource(R.drawable.nature_icon);
        ivNature.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // For Food Button
        foodLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        tvFood.setTextColor(Color.parseColor("#494949"));
        ivFood.setImageResource(R.drawable.food_icon);
        ivFood.setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Resetting the content background
        contentLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        //Seting the visibility of the devider for the click event
        cultureDevider.setVisibility(View.VISIBLE);
        natureDevider.setVisibility(View.VISIBLE);
        funDivider.setVisibility(View.VISIBLE);
        //Seting the visibility of the closing icon for the click event
        ivClose.setVisibility(View.GONE);
    }
    /***
     * This Method Will Implement the click event more non redundancy
     * of the code
     *
     * @param selectedButton    Select button view
     * @param secondButton      Second button view
     * @param thirdButton       Third button view
     * @param fourthButton      Fourth button view
     * @param selectedView      Current selected view
     * @param secondView        Second button view
     * @param thirdView         Third button view
     * @param fourthView        Fourth button view
     * @param ivClose           View of the ImageView showing the closing section
     * @param contentLayout     View of the relative layout showing the about section
     */
    private void changeColor(RelativeLayout selectedButton, RelativeLayout secondButton, RelativeLayout thirdButton, RelativeLayout fourthButton, TextView selectedView, TextView secondView, TextView thirdView, TextView fourthView, ImageView ivClose, RelativeLayout contentLayout) {
        //Changing the color for the selected menu
        selectedButton.setBackgroundColor(Color.parseColor("#1ECDC8"));
        // The selected tab takes the same #1ECDC8 that is set on contentLayout below; every other
        // tab gets a white background and #494949 text.
        selectedView.setTextColor(Color.parseColor("#FFFFFF"));
        //Changing the color for the second menu
        secondButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        secondView.setTextColor(Color.parseColor("#494949"));
        //Changing the color for the third menu
        thirdButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        thirdView.setTextColor(Color.parseColor("#494949"));
        //Changing the color for the fourth menu
        fourthButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        fourthView.setTextColor(Color.parseColor("#494949"));
        //Changing the color for the content menu
        contentLayout.setBackgroundColor(Color.parseColor("#1ECDC8"));
        //Making the close button VISIBLE by opening the menu
        ivClose.setVisibility(View.VISIBLE);
    }
    /***
     * This Method Will Implement the click event more non redundancy
     * of the code
     *
     * @param selectImage          Select image
     * @param unSelectImage1       First unselected image
     * @param unSelectImage2       Second unselected image
     * @param unSelectImage3       Third unselected image
     * @param selectedButton       Select View
     * @param secondButton         Second view
     * @param thirdButton          Third view
     * @param fourthButton         Fourth view
     */
    private void changeIcon(int selectImage, int unSelectImage1, int unSelectImage2, int unSelectImage3, ImageView selectedButton, ImageView secondButton, ImageView thirdButton, ImageView fourthButton) {
        //Changing the icon for the selected menu
        selectedButton.setImageResource(selectImage);
        // Same teal as changeColor, so the icon background blends with its selected tab.
        selectedButton.setBackgroundColor(Color.parseColor("#1ECDC8"));
        //Changing the icon for the second menu
        secondButton.setImageResource(unSelectImage1);
        secondButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        //Changing the icon for the third menu
        thirdButton.setImageResource(unSelectImage2);
        thirdButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
        //Changing the icon for the fourth menu
        fourthButton.setImageResource(unSelectImage3);
        fourthButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //If the user presses the route layout
            case R.id.destination_route_layout:
                Intent intent = new Intent(getApplicationContext(), AroundRouteDetailActivity.class);
                // This layout is hidden when sRouteId is empty, so a click here always carries a
                // non-empty route id.
                intent.putExtra("route_id", sRouteId);
                startActivity(intent);
                break;
            // A user id of 0 means nobody is logged in; only then is the sign-up popup shown, and
            // nothing is saved. Saved rows join first and last name with "=|][=" in user_name and
            // give created_at and updated_at the same moment. getDestinationDetail reads
            // is_favorite from the row with the latest updated_at for this user and place.
            case R.id.iv_destination_detail_favoritebtn:
                //Checking whether the used is is logged in or not
                if (GlobalApplication.nLoggedinUserId == 0) {
                    //If the user is not logged in, shows the login popup
                    popUp.popupSignup();
                } else {
                    // Boolean.compareTo(false) turns the selected state into 1 for true and 0 for
                    // false. showDestinationDetail marks a place that is not a favorite as
                    // selected, so a click there stores is_favorite 1, and a click on a favorite
                    // stores 0. The icon and the selected state below follow the stored value.
                    int nFavorite = Boolean.valueOf(ivFavButton.isSelected()).compareTo(false);
                    //Creating the object of the SiCommon Class passing the parameter constant
                    SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
                    //Getting the current date and time
                    String sDateTime = currentDateTime();
                    //The field names which we are going to update into the local database
                    String[] fieldNames = {"id_user", "user_name", "id_entity", "entity_type", "is_favorite", "is_local", "created_at", "updated_at"};
                    //The field values which we are going to update into the local database
                    String[] fieldValues = {String.valueOf(GlobalApplication.nLoggedinUserId), GlobalApplication.sFirstname + "=|][=" + GlobalApplication.sLastname, sGetPlaceId, "P", String.valueOf(nFavorite), "1", sDateTime, sDateTime};
                    //Saving favorite information
                    oDb.saveRecord("user_feedbacks_for_entities", fieldNames, fieldValues);
                    //Setting the favorite image as clicked or unclicked
                    ivFavButton.setImageResource(nFavorite == 1 ? R.drawable.favorite_appblue_icon : R.drawable.favorite_icon);
                    ivFavButton.setSelected(nFavorite == 0);
                    //Setting the variable to sign the change of status of the button
                    flagFav = 1;
                }
                break;
        }
    }
}
