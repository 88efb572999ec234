package com.si.aroundcaorle1.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.adapters.RoutePlaceAdapter;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GPSTracker;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.HttpAsyncTask;
import com.si.aroundcaorle1.classes.HttpRequestResponse;
import com.si.aroundcaorle1.classes.PopUpClass;
import com.si.aroundcaorle1.classes.SiCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AroundRouteDetailActivity extends ParentActivity implements View.OnClickListener, HttpRequestResponse{
	PopUpClass popUp;
	GridView grid_routedetail_place;
	GPSTracker gps;
	TextView routeName,placeName;
	WebView tvDescription;
	ArrayList<HashMap<String, String>> arrayList;
	public static String PLACE_COUNT,PLACE_ID;
	String sRouteId;
	String sRouteLatitude;
	String sRouteLongitude;
	GoogleMap mMap;
	ImageView ivMapSetting,ivRouteFavorite,ivMapNavigation;
	RelativeLayout navigationLayout;
	LatLng MarkerLatLong;
	ArrayList<Marker> markers ;
	
	String sSrcLat = "";
	String sSrcLong = "";
	String sLatitude = "";
	String sLongitude = "";
	/**
	 * Static so the static block below fills it before any constructor runs; the parent receives
	 * the filled map through super(configArray).
	 */
	protected static Map<String, Integer> configArray = new HashMap<String, Integer>();
	static {
			
		    configArray.put("requireLayout", R.layout.around_route_detail);
		    configArray.put("caorleHeaderText", 0);
    }
	
	public AroundRouteDetailActivity(){
		super(configArray);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Must run first: getRouteDetail and showRouteDetail write into these views and into
		// arrayList.
		intializeElements();
		
		/**
		 * Get Route id from the starting intent
		 * */
		sRouteId = getIntent().getStringExtra("route_id");
		

		
		List<HashMap<String, String>> aRouteDetailArray = getRouteDetail(sRouteId);
		
		
		/** showing Route Details */
		showRouteDetail(aRouteDetailArray);
		
		/**get marker on Map */
		drawRouteApiCall();
		
		
		/** 
		 * 
		 * Show place detail on click of grid items   
		 * 
		 * **/
		
		grid_routedetail_place.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
                
            	 Intent intent = new Intent (getApplicationContext() , AroundDestinationDetailActivity.class);
            	// PLACE_ID is a static key set in showRouteDetail; each grid entry holds one place
            	// id under it.
            	intent.putExtra("place_id", arrayList.get(position).get(PLACE_ID));
                startActivity(intent);
            	
            }
		});
		
		
		/** consume move events so the description webview does not scroll */
        tvDescription.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                // Only moves are consumed; taps and other actions return false and still reach the
                // WebView.
                return m.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
		
		
		ivMapSetting.setOnClickListener(this);
		ivRouteFavorite.setOnClickListener(this);
		navigationLayout.setOnClickListener(this);
		
	}
	
	/**
	 * 
	 * Api call to get route marker for map 
	 * 
	 * **/
	public void drawRouteApiCall()
	{
		 try 
			{
				 JSONObject data = new JSONObject();
				 List<NameValuePair> nameValuePairsData = new ArrayList<NameValuePair>();
				 String sRouteApi = getResources().getString( R.string.web_service_url ) + "/routes/getroutecoordinates";
		    	
		         nameValuePairsData.add(new BasicNameValuePair("data[id_route]", sRouteId));
		
		         data.put("requestUrl", sRouteApi);
				 data.put("requestMethod", "POST");
				 data.put("data", nameValuePairsData);
				 // The activity is passed as the HttpRequestResponse, so the reply arrives in
				 // httpResult.
				 HttpAsyncTask httpasynctask = new HttpAsyncTask(data,this,this);
				 httpasynctask.execute(data);
			 }
		     catch (JSONException e){
				 e.printStackTrace();
			 }
	}
	
	
	 /**
		    * Function to initialize all Elements
		    * */
	private void intializeElements() 
	{
		popUp = new PopUpClass(this);
		
		routeName = (TextView)findViewById(R.id.routedetail_route_view);
		placeName = (TextView)findViewById(R.id.routedetail_place_view);
		tvDescription = (WebView)findViewById(R.id.routedetail_desc_view);
		
		grid_routedetail_place = (GridView)findViewById(R.id.gridView_destination_place_footer);
		arrayList = new ArrayList<HashMap<String,String>>();
		

		 SupportMapFragment fm = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.around_route_detail_map);
	     mMap = fm.getMap();
	     mMap.getUiSettings().setZoomControlsEnabled(false);
	     // The location layer stays off until the map setting icon is tapped.
	     mMap.setMyLocationEnabled(false);
	     
	     ivMapSetting = (ImageView)findViewById(R.id.around_route_detail_map_setting);
	     ivMapNavigation = (ImageView)findViewById(R.id.around_route_detail_map_navigation);
		 ivRouteFavorite = (ImageView)findViewById(R.id.routedetail_favorite_image);
		 navigationLayout = (RelativeLayout)findViewById(R.id.around_route_detail_map_navigation_layout);
	}
	
	
	 /**
	    * Function to get Particular Route Deatils
	    * */
	private List<HashMap<String, String>> getRouteDetail(String sRouteId) 
	{
		SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,Constants.DBNAME);
		// The subquery is correlated to r.id_route and keeps only the most recently updated
		// feedback row, so the latest tap wins.
		String isFavoriteQuery = "SELECT is_favorite FROM user_feedbacks_for_entities WHERE id_user="
				+ GlobalApplication.nLoggedinUserId
				+ " AND id_entity = r.id_route AND entity_type = 'R' ORDER BY updated_at DESC LIMIT 1";
		// Without GROUP BY the aggregates collapse the joined places into one row. Ids join with
		// the default comma, which showRouteDetail splits on. Names join with "|]=", which is
		// shown as "-". The LEFT JOINs keep the route even when it has no places.
		String sSelectQuery = "SELECT r.id_route as id_route, r.route_name as route_name, r.description as description, GROUP_CONCAT(DISTINCT p.id_place) as id_places, " +
				"GROUP_CONCAT(p.place_name, '|]=') as place_name, r.kml_file_name as kml_file_name, (CASE WHEN (" + isFavoriteQuery + ") IS NOT NULL " +
					"THEN (" + isFavoriteQuery + ") ELSE 0 END) as is_favorite FROM routes r LEFT JOIN route_places rp ON r.id_route = rp.id_route " +
						"LEFT JOIN places p ON rp.id_place = p.id_place AND p.deleted=0 WHERE r.id_route =" + DatabaseUtils.sqlEscapeString(String.valueOf(sRouteId));
		
		
		return  oDb.getList(sSelectQuery);
	}

	
	 /**
	    * Function to show route Details
	    * */
	private void showRouteDetail(List<HashMap<String, String>> aRouteDetailArray) {		
	
		HashMap<String, String> hRouteDetailRecord = aRouteDetailArray.get(0);
		// Turns the "|]=" separator from the query into a visible "-" between place names.
		String sPlaceName = hRouteDetailRecord.get("place_name").replace( "|]=" , "-");
		String sPlaceId = hRouteDetailRecord.get("id_places");
		String sDescription = hRouteDetailRecord.get("description");
		String sRouteName = hRouteDetailRecord.get("route_name");
		String sRouteFavorite = hRouteDetailRecord.get("is_favorite");
		String sKmlFileName = hRouteDetailRecord.get("kml_file_name");
		sRouteLatitude = hRouteDetailRecord.get("latitude");
		sRouteLongitude = hRouteDetailRecord.get("longitude");
		
		
		
		routeName.setText(sRouteName);
		placeName.setText(sPlaceName);
		
		String sRouteDescriptionHtml = "<html><head><style type=\"text/css\">@font-face {font-family: 'arial';src: url('file:///android_asset/Roboto-Light.ttf');}html,body "
				+ "{color: #282828; "
				+ "padding-bottom: 10px; "
				+ "background-color: #00000000; "
				+ "font-style:Light; "
				+ "font-size:"+(int)(getResources().getDimension(R.dimen.around_description_textsize)/getResources().getDisplayMetrics().density)+"}</style></head><body  style=\"font-family: arial\">"+ sDescription +"</body></html>";
		
		tvDescription.loadDataWithBaseURL(null, sRouteDescriptionHtml, "text/html", "utf-8", null);
		
		String[] aPlaceIds = sPlaceId.split(",");
		
		
		 PLACE_COUNT = "place_count";
		 PLACE_ID = "id_place";
		 
		 // Places are numbered from 1 in list order through PLACE_COUNT.
		 if (sPlaceId.length() > 0)
		 {
			 for(int nPlacesIndex = 0; nPlacesIndex < aPlaceIds.length ; nPlacesIndex++)	 
			 {
				 HashMap<String, String> hPlaceDetails = new HashMap<String, String>();
				 hPlaceDetails.put(PLACE_COUNT, String.valueOf(nPlacesIndex+1));
				 hPlaceDetails.put(PLACE_ID, String.valueOf(aPlaceIds[nPlacesIndex]));
			     arrayList.add(hPlaceDetails);
			  }
			  
			 RoutePlaceAdapter adapter = new RoutePlaceAdapter(this,R.layout.around_route_detail_places_listing,arrayList);
			 grid_routedetail_place.setAdapter(adapter);

		 }
		
		 
		 // The selected state holds the value the next tap will save. A current favorite stays
		 // unselected so a tap stores 0; otherwise it is selected so a tap stores 1.
		 if(sRouteFavorite.equalsIgnoreCase("1"))
		 {
			 ivRouteFavorite.setImageResource(R.drawable.favorite_appblue_route_icon);
			 ivRouteFavorite.setSelected(false);
		 }
		 else
		 {
			 ivRouteFavorite.setImageResource(R.drawable.favourite_route_icon);
			 ivRouteFavorite.setSelected(true);
		 }
		 
	}

	
	
	/**
	 * Function call on Click
	 * */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		
		   case R.id.routedetail_favorite_image:
			   
		   // A user id of 0 means no one is logged in, so a signup prompt is shown instead of
		   // saving.
		   if (GlobalApplication.nLoggedinUserId == 0)
           {
			 	 	  popUp.popupSignup();
           }
		   else
		   {
				 	  	/** on favourite click add route to user feedback*/

				 	    int nFavorite = Boolean.valueOf(ivRouteFavorite.isSelected()).compareTo(false);
				 	    String sDateTime = currentDateTime();
				 	  	SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,Constants.DBNAME);
				 	  	
				 	   	String[] fieldNames = {"id_user", "user_name", "id_entity", "entity_type", "is_favorite", "is_local", "created_at", "updated_at"};
				 	   	String[] fieldValues = {String.valueOf(GlobalApplication.nLoggedinUserId), GlobalApplication.sFirstname + "=|][=" + GlobalApplication.sLastname, sRouteId, "R", String.valueOf(nFavorite), "1", sDateTime, sDateTime};
				 	   	// Every tap inserts a new feedback row, marked local, with both timestamps
				 	   	// equal; the read query picks the newest by updated_at.
				 	   	oDb.saveRecord("user_feedbacks_for_entities", fieldNames, fieldValues);
						
						// Reloads the screen so the icon reflects the row just saved.
						refreshActivity(this);
		   }
                 
          
				 	
		   break;
		   
		   
		    case R.id.around_route_detail_map_navigation_layout:
		    	
		    	getCurrentLocation();
		    	
		    	
		    	// saddr takes the device position and daddr the first placemark, stored by
		    	// httpResult. When location is unavailable the dialog appears without blocking, so
		    	// the URI uses the previous or empty coordinates.
		    	String uri = "http://maps.google.com/maps?saddr=" + sLatitude + "," + sLongitude + "&daddr=" + sSrcLat + "," + sSrcLong;
		    	Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		    	startActivity(intent);
		    	break;
		   
		    case R.id.around_route_detail_map_setting:
		    	

				getCurrentLocation();
		    	
		    	mMap.setMyLocationEnabled(true);
			    // MarkerLatLong (last placemark) and markers are only set by httpResult; until a
			    // placemark has arrived there is nothing to fit the camera to.
			    if (MarkerLatLong == null) {
			    	break;
			    }
			    LatLngBounds.Builder b = new LatLngBounds.Builder();
			    b.include(MarkerLatLong);
			    for (Marker m : markers ) {
			        b.include(m.getPosition());
			    }
			    
			    	// Fits all points into a 200 by 200 px area with 25 px padding.
			    	CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(),200,200,25);
				    mMap.moveCamera(cu);
				    mMap.animateCamera(cu);
		    

		    	break;
		    	
		    default:
           
           	 	break;
		}
		
	}
	
	
	/** 
	 * This method return the current location of user
	 * its used to implement google map navigation
     * */
	
	private void getCurrentLocation() {
		

		gps = new GPSTracker(this);
		
		if(gps.canGetLocation())
		{
			sLatitude = String.valueOf(gps.getLatitude());
			sLongitude = String.valueOf(gps.getLongitude());
		}
		else
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

		        // Setting Dialog Title
		        alertDialog.setTitle(R.string.location_services_title);

		        // Setting Dialog Message
		        alertDialog.setMessage(R.string.location_service_disable_message);

		        // On pressing Yes button
		        alertDialog.setPositiveButton(getString(R.string.allow_title), new DialogInterface.OnClickListener() 
		        {
		            public void onClick(DialogInterface dialog,int which)
		            {
		            
		            
		        	String provider = Settings.Secure.getString(getContentResolver(),Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		        	// The setting is a comma-separated list of enabled providers; the broadcast is
		        	// sent only when "gps" is absent.
		        	if(!provider.contains("gps")){ //if gps is disabled
		        		// toggle GPS through the settings widget broadcast
		        		final Intent poke = new Intent();
		        		poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider"); 
		        		poke.addCategory(Intent.CATEGORY_ALTERNATIVE); 
		        		poke.setData(Uri.parse("3")); 
		        		sendBroadcast(poke);
		        	} 
		        	
		        	dialog.dismiss();
		        	// Checks again after the attempt; if location is still unavailable the dialog
		        	// shows again.
		        	getCurrentLocation();
		            
		            }
		        });
		            // on pressing cancel button
		        alertDialog.setNegativeButton(getString(R.string.not_allow_title), new DialogInterface.OnClickListener() 
		        {
		        
		            public void onClick(DialogInterface dialog, int which) 
		            {
		            dialog.dismiss();            
		            // Declining location closes the screen.
		            finish();
		            }
		        });

		        // Showing Alert Message
		        alertDialog.show();

			    
			    
			    
		}
		
	}
	
	
	/** 
	 * This method return the response to draw marker Map
     * */
	@Override
	public void httpResult(String sResult)
	{
	
		try 
		{
			
		// Clears the old polyline and markers so a repeated result does not stack drawings.
		mMap.clear();
		
		 ArrayList<LatLng> points = new ArrayList<LatLng>();
	     PolylineOptions lineOptions = new PolylineOptions();
		 markers = new ArrayList<Marker>();
			
		 JSONObject jObject = new JSONObject(sResult);
		 String sResponseType = "route_list";
		   
		   // Only a "route_list" reply with code "1" is drawn; otherwise the map stays cleared.
		   // "cordinates" and "placemark" are the key names as sent by the server.
		   if (jObject.getString( "responseType" ).equalsIgnoreCase(sResponseType) == true && jObject.getString( "responseCode" ).equalsIgnoreCase("1") == true)
		   {
			   
			   
			   
		 	 JSONArray jArray = jObject.getJSONArray( "cordinates");
		 	 JSONArray jMarkerArray = jObject.getJSONArray("placemark");
	
		 	 
		         	  
		 	 	for(int routeIndex = 0; routeIndex < jArray.length(); routeIndex++)   
		 	 	{
		 	 		
		                JSONObject oRouteDetail = jArray.getJSONObject(routeIndex);
		                
		                String sLatitude = "";
		                String sLongitude = "";
		                sLatitude = oRouteDetail.getString("lat");
		                sLongitude = oRouteDetail.getString("long");
		                // A malformed number throws, and the catch below ends drawing before the
		                // polyline is added.
		                LatLng position = new LatLng(Double.parseDouble(sLatitude), Double.parseDouble(sLongitude));
		   
		                points.add(position);
		            
		        }
		 	 	
		 	 	
		        	  lineOptions.addAll(points);
		 	          lineOptions.width(3);
		 	          lineOptions.color(Color.BLACK);
		 	          mMap.addPolyline(lineOptions);
				 	
				 	
				 	 for(int markerIndex = 0; markerIndex < jMarkerArray.length(); markerIndex++)   
				 	 {
					 		
				 		 JSONObject oMarkerDetail = jMarkerArray.getJSONObject(markerIndex);
			                
			             String  sLatitude = oMarkerDetail.getString("lat");
			             String	sLongitude = oMarkerDetail.getString("long");
			           
			           // The first placemark becomes the navigation destination used in onClick.
			           if(markerIndex==0)
			           {
			        	   sSrcLat = sLatitude;
			        	   sSrcLong = sLongitude;
			           }
			               
			             // After the loop MarkerLatLong holds the last placemark, which the map
			             // setting button includes in its bounds.
			             MarkerLatLong = new LatLng(Double.parseDouble(sLatitude), Double.parseDouble(sLongitude));
				         Marker newMarker = mMap.addMarker(new MarkerOptions().position(MarkerLatLong).icon(BitmapDescriptorFactory.fromResource(R.drawable.route_marker)));
				         markers.add(newMarker);
				           
				            
				   }
		 	 	
			    LatLngBounds.Builder builder = new LatLngBounds.Builder();
			    for (Marker marker : markers) {
			        builder.include(marker.getPosition());
			    }
			    
			    // With no placemarks build() throws; the catch below leaves the camera unchanged.
			    LatLngBounds bounds = builder.build();
			    // Fits all placemarks into a 400 by 400 px area with 100 px padding; the move
			    // positions the camera at once and the animation targets the same view.
			    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 400, 400, 100);
			    mMap.moveCamera(cu);
			    mMap.animateCamera(cu);
			        
		}
			 
		
		} 
			catch (Exception e) 
			{
			e.printStackTrace();
		}
		
	}
	
}
