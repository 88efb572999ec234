/*
 * Serves as a base activity that child screens extend, passing a config map to the constructor
 * that chooses the layout and which shared header controls show. onCreate inflates that layout,
 * finds the common header and side drawer views, and applies the config. It then restores the
 * login: with network it posts the stored login key to the autologin web service, whose reply is
 * handled by autoLoginResponse; without network it reads the cached user session from the local
 * application_params table. Login state lives in static GlobalApplication fields, which
 * setGlobalVariables and unsetGlobalVariables write and slideAnimation reads to pick the drawer's
 * menu entries. A background thread repeats the autologin when the network comes back, and the
 * rest are helpers for distances, number formatting, image paths and map zoom.
 */
package com.si.aroundcaorle1.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.HttpAsyncTask;
import com.si.aroundcaorle1.classes.HttpRequestResponse;
import com.si.aroundcaorle1.classes.PopUpClass;
import com.si.aroundcaorle1.classes.SiCommon;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentActivity extends FragmentActivity implements HttpRequestResponse {

	/**
	 * Keys read here are requireLayout (the layout resource id), showBackButton, showDrawer,
	 * showHeaderDivider and caorleHeaderText; only requireLayout gets no default.
	 */
	public Map<String, Integer> configArray;
	public static Context thisActivity;
	TextView tvHeaderText;
	View vHeaderDivider;
	ImageView ivBack, ivDrawer;
	RelativeLayout drawerLayout, drawerHomeLayout, drawerProfileLayout,
			drawerSavedLayout, drawerLocalKnowledgeLayout,
			drawerRateAppLayout, drawerSuggestEditLayout,
			drawerChangePasswordLayout, drawerLoginLayout, drawerOutsideLayout,
			backHeaderLayout, drawerHeaderLayout;
	EditText searchEdittext;
	Button drawerOutsideButton;
	String sGetSearchValue;
	/**
	 * Empty means no stored login key; both onCreate and the network thread overwrite it with
	 * getKey().
	 */
	String sLoginKey = "";
	/**
	 * Created in intializeElements and used by drawerLoginClicked to show the sign-up popup.
	 */
	PopUpClass popUp;

	/**
	 * The constructor which passes the config array while calling this parent
	 * activity using the same constructor while extending the parent activity
	 */

	public ParentActivity(Map<String, Integer> configArray) {

		// The caller's map is kept and changed in place, since the defaults below are put into it,
		// so it must accept put calls.
		this.configArray = configArray;
		// A missing flag defaults to 1, so an element is hidden only when a child passes an
		// explicit 0.
		if (this.configArray.get("showBackButton") == null) {
			this.configArray.put("showBackButton", 1);
		}
		if (this.configArray.get("showDrawer") == null) {
			this.configArray.put("showDrawer", 1);
		}
		if (this.configArray.get("showHeaderDivider") == null) {
			this.configArray.put("showHeaderDivider", 1);
		}

		/*
		 * Whenever you pass the configArray inside the base constructor method
		 * inside child activities you can pass {{"caorleHeaderText",0}} for
		 * the around title heading and if you pass {{"caorleHeaderText",1}}
		 * then you'll get App Name in header
		 */

		if (this.configArray.get("caorleHeaderText") == null) {
			// With the default of 1, controlsStatus shows the app name.
			this.configArray.put("caorleHeaderText", 1);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requireLayout has no default, so a child that leaves it out gets null here, and intValue
		// throws a NullPointerException.
		super.onCreate(savedInstanceState);

		/* The layout here is a config parameter passed by every child activity */
		setContentView(configArray.get("requireLayout").intValue());
		// Must follow setContentView because findViewById searches the inflated layout;
		// controlsStatus must follow this because it uses the fields set here.
		intializeElements();
		controlsStatus();
		
		// getKey returns an empty string when no login_key row exists, which skips both restore
		// paths below.
		sLoginKey = getKey();
		
		if(sLoginKey.length() > 0) {
			
			// Online, the server confirms the key; offline, the last saved session is trusted as
			// is.
			if(GlobalApplication.bNetworkStatus) {
				doAutoLogin(sLoginKey);
			}
			else {
				
				try {
					// A stored login key is expected to come with a user_session row whose JSON
					// holds id_user, first_name and last_name for setGlobalVariables.
					String sUserSession = getUserDetails().get("attribute_value");
					JSONObject jUserSession = new JSONObject(sUserSession);
					setGlobalVariables(jUserSession);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		// The thread reference is static on GlobalApplication, so only an activity created while
		// it is null starts one; later activities leave the running thread alone.
		if(GlobalApplication.networkCheckThread == null) {
			
			GlobalApplication.networkCheckThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// Polls the shared flags without end: going offline sets bStatusChange, and
					// the first pass that sees the network up again clears it and repeats the
					// autologin. Example: online, offline, online gives one doAutoLogin for that
					// reconnection.
					while(true) {
						
						if(GlobalApplication.bNetworkStatus) {
							if(GlobalApplication.bStatusChange) {
								GlobalApplication.bStatusChange = false;
								// Writes sLoginKey of the activity that created this Runnable,
								// from the background thread.
								sLoginKey = getKey();
								if(sLoginKey.length() > 0) {
									doAutoLogin(sLoginKey);
								}
							}
						}
						else {
							GlobalApplication.bStatusChange = true;
						}
					}
				}
			});
			
			GlobalApplication.networkCheckThread.start();
		}
		
		// Returning true consumes every touch, so ACTION_DOWN and ACTION_UP alone drive the
		// pressed look and the action; other actions change nothing.
		backHeaderLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View oView, final MotionEvent oMotionEvent) {

				switch (oMotionEvent.getAction()) {

				case MotionEvent.ACTION_DOWN: {

					backHeaderLayout
							.setBackgroundColor(Color.parseColor("#969696"));
					ivBack.setImageResource(R.drawable.back_arrow_hover);
				}
					break;

				case MotionEvent.ACTION_UP: {

					backHeaderLayout
							.setBackgroundColor(Color.parseColor("#ffffff"));
					ivBack.setImageResource(R.drawable.back_arrow);
					hideKeyboard();
					
					// Resets the listing type to "r", the same value unsetGlobalVariables writes
					// on logout.
					GlobalApplication.sListingType = "r";

					finish();
					hideKeyboard();
					GlobalApplication.sListingType = "r";
					finish();

				}
					break;

				}
				return true;

			}

		});

		// Same press pattern as the back button, but lifting the finger opens or closes the
		// drawer.
		drawerHeaderLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(final View oView, final MotionEvent oMotionEvent) {

				switch (oMotionEvent.getAction()) {

				case MotionEvent.ACTION_DOWN: {

					drawerHeaderLayout
							.setBackgroundColor(Color.parseColor("#969696"));
					ivDrawer.setImageResource(R.drawable.ic_drawer_white);
				}
					break;

				case MotionEvent.ACTION_UP: {

					drawerHeaderLayout
							.setBackgroundColor(Color.parseColor("#ffffff"));
					ivDrawer.setImageResource(R.drawable.ic_drawer);
					slideAnimation();
				}
					break;

				}
				return true;

			}

		});
		
	}

	/**
	 * This method will set the visibility status of the controls if required as
	 * per config passed inside the constructor while extending this activity
	 * from child activities.
	 */

	private void controlsStatus() {

		/* Hide Back Button */

		if (configArray.get("showBackButton").intValue() == 0) {
			// Both the touch area and the icon are hidden, so the back action can no longer be
			// triggered.
			backHeaderLayout.setVisibility(View.GONE);
			ivBack.setVisibility(View.GONE);
		}

		/* Hide Drawer */

		if (configArray.get("showDrawer").intValue() == 0) {
			// Only the icon is hidden; drawerHeaderLayout stays visible and a touch on it still
			// toggles the drawer.
			ivDrawer.setVisibility(View.GONE);
		}

		/* Hide Header Divider */

		if (configArray.get("showHeaderDivider").intValue() == 0) {
			vHeaderDivider.setVisibility(View.GONE);
		}

		// 0 shows around_title and 1 shows app_name; any other value leaves the layout's own
		// header text.
		if (configArray.get("caorleHeaderText").intValue() == 0) {
			tvHeaderText.setText(R.string.around_title);
		}

		if (configArray.get("caorleHeaderText").intValue() == 1) {
			tvHeaderText.setText(R.string.app_name);
		}
	}

	/******
	 * This method returns the object of controls used for accessing them
	 * permenantly
	 *******/

	private void intializeElements() {

		// The popup is built with this activity, before any drawer entry can use it.
		popUp = new PopUpClass(this);
		
		/* Common Header controls Start */

		tvHeaderText = (TextView) findViewById(R.id.header_tv_title);
		ivBack = (ImageView) findViewById(R.id.header_iv_back);
		ivDrawer = (ImageView) findViewById(R.id.header_iv_drawer);
		// The sliding panel; slideAnimation treats its GONE visibility as the closed state.
		drawerLayout = (RelativeLayout) findViewById(R.id.drawer_layout);

		vHeaderDivider = findViewById(R.id.header_divider);

		/* Common Header controls End */

		/* Common Drawer controls Start */

		drawerHomeLayout = (RelativeLayout) findViewById(R.id.drawer_home_layout);
		drawerProfileLayout = (RelativeLayout) findViewById(R.id.drawer_profile_layout);
		drawerSavedLayout = (RelativeLayout) findViewById(R.id.drawer_saved_layout);
		drawerLocalKnowledgeLayout = (RelativeLayout) findViewById(R.id.drawer_local_knowledge_layout);
		drawerRateAppLayout = (RelativeLayout) findViewById(R.id.drawer_rate_app_layout);
		drawerSuggestEditLayout = (RelativeLayout) findViewById(R.id.drawer_suggest_edit_layout);
		drawerChangePasswordLayout = (RelativeLayout) findViewById(R.id.drawer_change_password_layout);
		drawerLoginLayout = (RelativeLayout) findViewById(R.id.drawer_login_layout);
		// The search field sits in the drawer, and its Enter key handling is set in
		// slideAnimation.
		searchEdittext = (EditText) findViewById(R.id.search_edittext);

		// The outside button and shadow are shown only while the drawer is open, and a tap on the
		// button closes it through drawerOutsideButton.
		drawerOutsideButton = (Button) findViewById(R.id.drawer_outside_button);
		drawerOutsideLayout = (RelativeLayout) findViewById(R.id.drawer_outside_shadow);

		// These wrappers around the back and drawer icons receive the touch listeners set in
		// onCreate.
		backHeaderLayout = (RelativeLayout) findViewById(R.id.header_iv_back_layout);
		drawerHeaderLayout = (RelativeLayout) findViewById(R.id.header_iv_drawer_layout);

		/* Common Drawer controls End */

	}

	/*
	 * This method is used for converting density pixels to px according to
	 * the device's display metrics.
	 */

	public int dpToPx(int Value) {
		DisplayMetrics metrics = getApplicationContext().getResources()
				.getDisplayMetrics();
		// This scales by the logical density. With a density of 2, 10 dp gives 20 px.
		return Math.round(Value * metrics.density);
	}

	/******
	 * This method appends a string to the file name of the image/video file
	 * inside the url, before its extension.
	 *******/

	public String addImageComponent(String sImagePath, String sComponent) {

		// With no slash this is -1, so the whole path is taken as the file name.
		int nLastIndexOfSlash = sImagePath.lastIndexOf('/');
		String sFileName = sImagePath.substring(nLastIndexOfSlash + 1);
		// Only names with exactly one dot are rewritten. Example: ".../img/photo.jpg" with
		// "_thumb" gives ".../img/photo_thumb.jpg", while "a.b.jpg" or "photo" come back
		// unchanged.
		String[] aFileNameElements = sFileName.split("\\.");
		if (aFileNameElements.length == 2) {
			sFileName = aFileNameElements[0] + sComponent + "."
					+ aFileNameElements[1];
			// A path rewritten here must contain a slash; with none, substring(0, -1) throws.
			sImagePath = sImagePath.substring(0, nLastIndexOfSlash) + '/'
					+ sFileName;
		}
		return sImagePath;

	}

	/**
	 * Uses the haversine formula on a sphere and returns kilometres. Example: points 1 degree of
	 * latitude apart give c of about 0.017453, so 111195 m, returned as about 111.2 km.
	 */
	public float getDistaceInKm(float nFromLat, float nFromLng, float nToLat,
			float nToLng) {

		double nEarthRadius = 6371000; // meters
		// Order of subtraction doesn't matter, because each difference is only used squared
		// through sin.
		double dLat = Math.toRadians(nFromLat - nToLat);
		double dLng = Math.toRadians(nFromLng - nToLng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(nToLat))
				* Math.cos(Math.toRadians(nFromLat)) * Math.sin(dLng / 2)
				* Math.sin(dLng / 2);
		// The atan2 form gives the central angle in radians, which times the radius in meters
		// gives the arc length.
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		float nDistanceInMeters = (float) (nEarthRadius * c);

		return nDistanceInMeters / 1000;
		
	}

	/**
	 * Both this and inDrawerClicked only toggle the drawer, and their View parameter matches the
	 * signature Android uses for layout onClick handlers.
	 */
	public void drawerOutsideButton(View oView) {
		slideAnimation();
	}

	public void inDrawerClicked(View oView) {
		slideAnimation();
	}

	private void slideAnimation() {
		// Opening makes the panel visible first so the slide-in from 500 px to the right, over
		// 1000 ms, is drawn; closing starts the slide-out and sets GONE in the same call.
		if (drawerLayout.getVisibility() == View.GONE) {
			drawerLayout.setVisibility(View.VISIBLE);
			TranslateAnimation animSlide = new TranslateAnimation(500.0f, 0.0f,
					0.0f, 0.0f);
			animSlide.setDuration(1000);
			drawerLayout.startAnimation(animSlide);
			// Tints the area outside the drawer, and the outside button catches taps there while
			// open.
			drawerOutsideLayout.setBackgroundColor(getResources().getColor(
					R.color.black_tranpernacy_outside));
			drawerOutsideButton.setVisibility(View.VISIBLE);
		} else {
			TranslateAnimation animSlide = new TranslateAnimation(0.0f, 500.0f,
					0.0f, 0.0f);
			animSlide.setDuration(1000);
			drawerLayout.startAnimation(animSlide);
			drawerOutsideLayout.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			drawerLayout.setVisibility(View.GONE);
			drawerOutsideButton.setVisibility(View.GONE);
		}

		// A user id of 0 means logged out. Menu entries are chosen from that state on every
		// toggle, and the other state's entries are hidden.
		if (GlobalApplication.nLoggedinUserId == 0) {
			drawerLoginLayout.setVisibility(View.VISIBLE);
			drawerProfileLayout.setVisibility(View.GONE);
			drawerSavedLayout.setVisibility(View.GONE);
			drawerLocalKnowledgeLayout.setVisibility(View.GONE);
			drawerChangePasswordLayout.setVisibility(View.GONE);
		} else {
			drawerProfileLayout.setVisibility(View.VISIBLE);
			drawerSavedLayout.setVisibility(View.VISIBLE);
			drawerLocalKnowledgeLayout.setVisibility(View.VISIBLE);
			drawerChangePasswordLayout.setVisibility(View.VISIBLE);
			drawerLoginLayout.setVisibility(View.GONE);
		}

		// A View holds one OnKeyListener, so setting it again on each toggle replaces the previous
		// one.
		searchEdittext.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Enter on key-down starts a search with the typed text and then clears the field
				// even when it was empty; returning true consumes the key.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
						sGetSearchValue = searchEdittext.getText().toString();
						if (sGetSearchValue.length() > 0) {
							Intent intent = new Intent(new Intent(
									ParentActivity.this,
									SearchPlacesActivity.class));
							intent.putExtra("search_value", sGetSearchValue);
							startActivity(intent);
						}
						searchEdittext.getText().clear();
						return true;
					default:
						break;
					}
				}
				return false;

			}
		});
	}

	public void drawerHomeClicked(View oView) {
		Intent intent = new Intent(getApplicationContext(), CategoryListActivity.class);
		startActivity(intent);
	}

	public void drawerProfileClicked(View oView) {
		Intent proflieActivityIntent = new Intent(getApplicationContext(), InCaorleProfileActivity.class);
		// Profile, saved and local knowledge all open InCaorleProfileActivity, told apart only by
		// profileValue "p", "s" or "l".
		proflieActivityIntent.putExtra("profileValue", "p");
		startActivity(proflieActivityIntent);
	}

	public void drawerSavedClicked(View oView) {
		Intent savedActivityIntent = new Intent(getApplicationContext(), InCaorleProfileActivity.class);
		savedActivityIntent.putExtra("profileValue", "s");
		startActivity(savedActivityIntent);
	}

	public void drawerLocalKnowledgeClicked(View oView) {
		Intent localKnowledgeActivityIntent = new Intent(getApplicationContext(), InCaorleProfileActivity.class);
		localKnowledgeActivityIntent.putExtra("profileValue", "l");
		startActivity(localKnowledgeActivityIntent);
	}

	public void drawerChangePasswordClicked(View oView) {
		Intent changePasswordActivityIntent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
		startActivity(changePasswordActivityIntent);
	}

	public void drawerRateAppClicked(View oView) {

		try {
			// The market scheme is handled by the store app; when no activity can handle it,
			// ActivityNotFoundException triggers the fallback to the store web page in a browser.
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.si.aroundcaorle1")));
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.si.aroundcaorle1")));
		}
	}

	public void drawerSuggestEditClicked(View oView) {

		// Unlike drawerRateAppClicked there is no fallback, so with no app for mailto,
		// startActivity throws ActivityNotFoundException.
		Intent suggestEditActivityIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("mailto:" + "info@mail.example"));
		suggestEditActivityIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Caorle app suggestion");
		suggestEditActivityIntent.putExtra(Intent.EXTRA_TEXT, "");
		startActivity(suggestEditActivityIntent);
	}

	public void searchClicked(View oView) {

		// A local variable shadows the field here, and unlike the Enter path the field is not
		// cleared after searching.
		String sGetSearchValue = searchEdittext.getText().toString();
		if (sGetSearchValue.length() > 0) {
			Intent intent = new Intent(new Intent(this,
					SearchPlacesActivity.class));
			intent.putExtra("search_value", sGetSearchValue);
			startActivity(intent);
		}

	}
	
	public void drawerLoginClicked(View oView) {
		// Toggles the drawer, which closes it when the entry was tapped in the open drawer, before
		// showing the sign-up popup.
		slideAnimation();
		popUp.popupSignup();
	}
	
	public String getKey() {
		
		SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		int nDataIndex;
		String loginKey = "";
		String sQuery = "SELECT attribute_value FROM application_params WHERE attribute_name = 'login_key'";
		List<HashMap<String, String>> lLoginKey = oDb.getList(sQuery);
		// With several matching rows the last one wins; with none the result stays an empty
		// string.
		for (nDataIndex = 0; nDataIndex < lLoginKey.size(); nDataIndex ++) {
			loginKey = lLoginKey.get(nDataIndex).get("attribute_value");
		}
		return loginKey;
		
	}
	
	public HashMap<String, String> getUserDetails() {
		
		SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		int nDataIndex;
		// Stays null when no user_session row exists; otherwise it holds the last row, keyed by
		// attribute_value.
		HashMap<String, String> hRecord = null;
		String sQuery = "SELECT attribute_value FROM application_params WHERE attribute_name = 'user_session'";
		List<HashMap<String, String>> lUserSession = oDb.getList(sQuery);
		for (nDataIndex = 0; nDataIndex < lUserSession.size(); nDataIndex ++) {
			hRecord = lUserSession.get(nDataIndex);
		}
		return hRecord;
		
	}
	
	public void doAutoLogin(String sLoginKey) {
		
		// The stored key is sent as the form field unique_key.
		List<NameValuePair> nameValuePairsData = new ArrayList<NameValuePair>();
        nameValuePairsData.add(new BasicNameValuePair("unique_key", sLoginKey));

        JSONObject oData = new JSONObject();
        
        try {
        
        oData.put("requestUrl",
                getString(R.string.web_service_url) + "/users/autologin");
        oData.put("requestMethod", "POST");
        oData.put("isInBackground", "true");
        oData.put("data", nameValuePairsData);
        // These two entries name this class and its static autoLoginResponse, which handles the
        // reply; httpResult below is left empty.
        oData.put("current_activity_name", "com.si.aroundcaorle1.activities.ParentActivity");
        oData.put("responceMethod", "autoLoginResponse");

        HttpAsyncTask httpasynctask = new HttpAsyncTask(oData, this, this);

        httpasynctask.execute(oData);
		}

		catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public static void autoLoginResponse(String sResponse) {
		
		try {
			// Only a case-insensitive login_successful restores the globals from the reply; any
			// other responseType deletes the stored key and session and logs out, while a reply
			// without responseType changes nothing.
			JSONObject jResult = new JSONObject(sResponse);
			if (jResult.has("responseType")) {
				if(jResult.getString("responseType").equalsIgnoreCase("login_successful")) {
					setGlobalVariables(jResult);
				}
				else {
					deleteUserSession();
					unsetGlobalVariables();
				}
			}
			
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Required by HttpRequestResponse; it does nothing in this class.
	 */
	@Override
	public void httpResult(String sResult) {
		
	}
	
	public static void setGlobalVariables(JSONObject jResult) {
		
		try {
			// id_user must be a numeric string, as parseInt throws NumberFormatException
			// otherwise, which is not caught. A missing key throws JSONException after the earlier
			// fields are set, so a reply without last_name still updates the id and first name.
			GlobalApplication.nLoggedinUserId = Integer.parseInt(jResult.getString("id_user"));
			GlobalApplication.sFirstname = jResult.getString("first_name");
			GlobalApplication.sLastname = jResult.getString("last_name");
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
	
	public static void unsetGlobalVariables() {
		
		// A user id of 0 is what slideAnimation treats as logged out.
		GlobalApplication.nLoggedinUserId = 0;
		GlobalApplication.sFirstname = "";
		GlobalApplication.sLastname = "";
		GlobalApplication.sListingType = "r";
		
	}
	
	public static void deleteUserSession() {
		
		// Removes both rows, so getKey then returns an empty string and the next onCreate skips
		// restoring the login.
		SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
		String sTableName = "application_params";
		String sWhere = " WHERE attribute_name = 'login_key'";
		oDb.deleteRecordById(sTableName, sWhere);
		sWhere = " WHERE attribute_name = 'user_session'";
		oDb.deleteRecordById(sTableName, sWhere);
		
	}
	
	@SuppressLint("SimpleDateFormat")
	public static String currentDateTime() {
		
		// SimpleDateFormat built from a pattern alone uses the default locale and time zone, which
		// is the lint warning suppressed above.
		SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATABASEDATEFORMATE);
		String currentDateTime = sdf.format(new Date());
		
		return currentDateTime;
		
	}
	
	public void hideKeyboard() {
		
	    // Check if a view has focus:
	    View view = this.getCurrentFocus();
	    // With nothing focused there's no window token to pass, so nothing is hidden.
	    if (view != null) {
	        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	    
	}
	
	public static void refreshActivity(Context context) {
		
		// The context must be an Activity or the casts throw ClassCastException; the same activity
		// is restarted from its own intent with the transition animations off.
		Intent intent = ((Activity) context).getIntent();

		((Activity) context).overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		((Activity) context).finish();
		((Activity) context).overridePendingTransition(0, 0);

		context.startActivity(intent);
		
	}
	
	public void zoomMarkers(ArrayList<Marker> markers, GoogleMap googleMap) {
		
		// The bounds grow to contain every marker; build() throws IllegalStateException when no
		// point was included, so the list must not be empty.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (Marker marker : markers) {
            builder.include(marker.getPosition());
        }
		
        int padding = 25;
        // The bounds are fitted into an assumed 350 by 350 px view with 25 px padding; moveCamera
        // jumps there and animateCamera then targets the same update.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 350, 350, padding);
        googleMap.moveCamera(cu);
        googleMap.animateCamera(cu);
        
	}
	
	public static String stringToTloatOneDecimalValue(float nNumericValue) {
		
		// One decimal with '.' as the separator whatever the device locale, so 2 gives "2.0" and
		// 12.34 gives "12.3".
		DecimalFormat df = new DecimalFormat("0.0");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		String sNumericValue = df.format(nNumericValue);
		
		return sNumericValue;
		
	}
	
public static String stringToTloatOneDecimalValueForDistance(float nNumericValue) {
		
		// The "00.0" pattern pads to at least two integer digits, so 7 gives "07.0" while 12.34
		// stays "12.3".
		DecimalFormat df = new DecimalFormat("00.0");
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();
		
		dfs.setDecimalSeparator('.');
		df.setDecimalFormatSymbols(dfs);
		String sNumericValue = df.format(nNumericValue);
		
		return sNumericValue;
		
	}

public static String getCategoryName(String sCategoryname) {
	
	// A fresh map is built on each call; every key maps to itself except "service", which becomes
	// "info".
	HashMap<String, String> aCategoryNames = new HashMap<String, String>();
	aCategoryNames.put("eat", "eat");
	aCategoryNames.put("drink", "drink");
	aCategoryNames.put("stay", "stay");
	aCategoryNames.put("beauty", "beauty");
	aCategoryNames.put("shop", "shop");
	aCategoryNames.put("play", "play");
	aCategoryNames.put("service", "info");
	aCategoryNames.put("event", "event");
	
	// Unknown or null keys return null, so callers must handle a null label.
	String sSelectedCategoryName = aCategoryNames.get(sCategoryname);
	
	return sSelectedCategoryName;
}


}
