/*
 * Runs the user's profile screen, which has three panels (profile, saved items, local knowledge),
 * and onCreate opens the one named by the "profileValue" intent extra. The profile panel reads
 * like and review counts from the local SQLite database and asks the server for the profile
 * picture. The saved panel queries the user's favourite places and routes and builds a card for
 * each in code, and the category icons narrow the place list through the shared aCategoryIds and
 * sCategoryIds fields. A new picture is picked from the gallery or the camera, saved as JPEG under
 * sCashImageName (chosen in onClick and read back in onActivityResult), and posted by
 * uploadProfilePicApi. Every server reply comes back through httpResult, which acts on its
 * responseType.
 */
package com.si.aroundcaorle1.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.LikeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.HttpAsyncTask;
import com.si.aroundcaorle1.classes.HttpRequestResponse;
import com.si.aroundcaorle1.classes.PopUpClass;
import com.si.aroundcaorle1.classes.RoundedImageView;
import com.si.aroundcaorle1.classes.SiCommon;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so all fixed views found in intializeElements route their taps to
 * onClick, and HttpRequestResponse so each HttpAsyncTask started here reports back through
 * httpResult.
 */
public class InCaorleProfileActivity extends ParentActivity implements OnClickListener,HttpRequestResponse{
	RelativeLayout  localKnowledgeLayout, savedLayout,mainSavedPlacesLayout,profileLayout, rlSavedPlaces,logoutLayout,profileDropDownMenuLayout;
	Button likesButton, reviewsButton,profileButton,localKnowledgeButton,savedButton,dropGallaryButton,dropCameraButton,dropCancelButton;
	View profileDivider, savedDivider,localKnowledgeDivider;
	RoundedImageView ivProfileImage;	
	/**
	 * Built once in the static block and handed to ParentActivity through the constructor, under
	 * the single key "requireLayout".
	 */
	protected static Map<String, Integer> configArray;
	Context activity;
	ArrayList<String> aCategoryIds;
	ImageView inProfileEat, inProfileDrink, inProfileStay,inProfileBeauty, inProfileShop, inProfilePlay, inProfileInfo, inProfileRoute;
	/**
	 * sCategoryIds is the comma-joined, quoted category list used in the SQL IN clause.
	 * sCashImageName is the picture file name picked in onClick and reused in onActivityResult.
	 * sFilePath is set in onActivityResult and read by uploadProfilePicApi.
	 */
	String sCategoryIds="", sPlaceFavorite="", sPlaceId="", sIdRoute="", sRouteFavorite="", sCashImageName = "", sFilePath = "";
	TextView tvProfileName, tvProfileSurname;
	/**
	 * Both saved lists are replaced by fresh query results on every refresh in displaySavedData,
	 * not edited in place.
	 */
	List<HashMap<String, String>> aSavedRouteArray = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> aSavedPlaceArray = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> savePlaceArrayList,saveRouteArrayList;
	/**
	 * displaySavedData switches on the literals 1 and 2 rather than on these fields, so the values
	 * here must stay in step with that switch; any other value loads both kinds.
	 */
	int ONLY_PLACES = 1,ONLY_ROUTES = 2,BOTH_ROUTE_AND_PLACE_DATA = 0;
	/**
	 * The two counters are view IDs for the saved cards: places count up from 101 and routes from
	 * 201, and each card is stacked BELOW the ID before it. The two IMAGE_FROM values are the
	 * request codes matched in onActivityResult.
	 */
	int nListPlaceItems=100, nListRouteItems=200, IMAGE_FROM_CAMERA = 1,IMAGE_FROM_GALLERY = 2;
	private TranslateAnimation animSlide;
	CallbackManager callbackManager;
	PopUpClass popUp;

	

	// config array
	static {
		// Runs once when the class loads, before any instance is constructed, so configArray is
		// ready for the constructor's super call.
		configArray = new HashMap<String, Integer>();
		configArray.put("requireLayout", R.layout.in_caorle_profile);
	}

	/**
	 * Passes the shared config map to ParentActivity before onCreate runs.
	 */
	public InCaorleProfileActivity() {
		super(configArray);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any panel method below, since those methods use the views and lists this
		// call assigns.
		intializeElements();
		
		// Accepts "p", "s" or "l" in either case; any other value leaves every panel as the layout
		// defines it.
		String profileValue = getIntent().getStringExtra("profileValue");				
		if (profileValue.equalsIgnoreCase("p")) 
			profileView();
		else if (profileValue.equalsIgnoreCase("s")) 
			savedView();
		else if (profileValue.equalsIgnoreCase("l")) 
			localKnowledgeView();
		
		// Listeners are attached after the first panel is drawn. inProfileRoute gets no listener
		// here.
		profileButton.setOnClickListener(this);
		savedButton.setOnClickListener(this);
		localKnowledgeButton.setOnClickListener(this);
			
			
			// The seven category icons toggle filters in onClick, the profile picture opens the
			// picture menu, and the three menu buttons pick a source or close it.
			inProfileEat.setOnClickListener(this);
			inProfileDrink.setOnClickListener(this);
			inProfileStay.setOnClickListener(this);
			inProfileBeauty.setOnClickListener(this);
			inProfileShop.setOnClickListener(this);
			inProfilePlay.setOnClickListener(this);
			inProfileInfo.setOnClickListener(this);			
			ivProfileImage.setOnClickListener(this);
			dropGallaryButton.setOnClickListener(this);
			dropCameraButton.setOnClickListener(this);
			dropCancelButton.setOnClickListener(this);
			logoutLayout.setOnClickListener(this);
		}

		/**
		 * Method to fetch the Total Likes Done By the Login User
		 */
		private List<HashMap<String, String>> getTotalLikes() {
			// Opens the local database on each call, with the package directory and database name
			// from Constants.
			SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,Constants.DBNAME);	 
			// COUNT always yields exactly one row, even when nothing matches, so showLikes can
			// read index 0. Only place likes (entity_type 'P') by the logged-in user are counted.
			String sTotalLikes = "SELECT COUNT(is_liked) AS likes FROM user_feedbacks_for_entities WHERE id_user="+GlobalApplication.nLoggedinUserId+" AND entity_type = 'P' AND is_liked = 1";
			return oDb.getList(sTotalLikes);
			
		}
		private void showLikes(List<HashMap<String, String>> aProfileLikeArray) {
			// Reads the single COUNT row; the else branch writes "0" when the value comes back
			// empty.
			String sLikes = aProfileLikeArray.get(0).get("likes");
				
			if(sLikes.length()>0){
				likesButton.setText(getString(R.string.likes_btn).concat(" ").concat(sLikes));
			}else{
				likesButton.setText(getString(R.string.likes_btn).concat(" ").concat("0"));
			}		
		}

		
		
		/**
		 * Method to Fetch the Total Reviews Give By Login User
		 */
		private List<HashMap<String, String>> getTotalReviews() {
			SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,Constants.DBNAME);	 
			// Counts this user's place feedback rows with a positive review score, so rows that
			// only hold a like or a favourite flag are left out.
			String sTotalReviews = "SELECT COUNT(id_user_feedbacks_for_entity) AS reviews FROM user_feedbacks_for_entities WHERE id_user="+GlobalApplication.nLoggedinUserId+" AND entity_type = 'P' AND review > 0";
			return oDb.getList(sTotalReviews);
		}
		
	
		
		
		/**
		 * Same single-row read as showLikes, falling back to "0" for an empty count.
		 */
		private void showReviews(List<HashMap<String, String>> aProfileReviewArray) {
			String sReviews = aProfileReviewArray.get(0).get("reviews");
					
			if(sReviews.length()>0){
				reviewsButton.setText(getString(R.string.review_btn).concat(" ").concat(sReviews));
			}else{
				reviewsButton.setText(getString(R.string.review_btn).concat(" ").concat("0"));
			}
		}



		/**
		 * Method to fetch Saved places
		 */
		private List<HashMap<String, String>> getSavedPlaces(String sCategorieIds) {
			// Builds one query with correlated subqueries, each keyed on p.id_place from the outer
			// query, so every place row gets its own like, rating and favourite figures.
			SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,Constants.DBNAME);	 
			// Because un-favouriting inserts a new row with is_favorite 0 rather than updating,
			// only this user's newest row (by updated_at) decides whether the place still counts
			// as saved.
			String sFavouriteQuery = "SELECT is_favorite  " +
									"FROM user_feedbacks_for_entities " +
									"WHERE id_user="+GlobalApplication.nLoggedinUserId+" " +
									"AND id_entity = p.id_place " +
									"AND entity_type = 'P' " +
									"ORDER BY updated_at DESC LIMIT 1";
			
			// Sum of likes from all users for the place; SUM gives NULL when no rows exist, which
			// the CASE below turns into 0.
			String sLikedQuery = "SELECT SUM(is_liked) " +
							"FROM user_feedbacks_for_entities " +
							"WHERE id_entity = p.id_place " +
							"AND entity_type = 'P'";
			
			// All users' review scores for the place joined with commas, for example "5,0,3";
			// showSavedPlaces splits this to compute the shown rating.
			String sRateQuery = "SELECT GROUP_CONCAT(review) " +
								"FROM user_feedbacks_for_entities " +
								"WHERE id_entity = p.id_place " +
								"AND entity_type = 'P'";
			
			// This user's newest like flag for the place, used to disable the like button once
			// already liked.
			String sIsLiked = "SELECT is_liked FROM user_feedbacks_for_entities " +
							"WHERE id_user="+GlobalApplication.nLoggedinUserId+" " +
							"AND id_entity=p.id_place AND entity_type='P' " +
							"ORDER BY updated_at DESC LIMIT 1";
					
			// Each subquery is written twice inside CASE so that a NULL result becomes 0. The
			// WHERE conditions on pm.default_media and ufn.id_user drop places that have no
			// default media row or no feedback row from this user, despite the LEFT JOINs. Only
			// rows with in_city = 1 and deleted = 0 are kept.
			String sPlaceQuery = "SELECT p.id_place as id_place, p.place_name as place_name, p.in_city as in_city, " +
							"p.latitude as latitude, p.longitude as longitude, p.fb_page_id as fb_page_id, " +
							"p.price_range as price_range, p.admin_rate as admin_rate, MIN(ufn.is_favorite) as is_favorite, " +
							"pm.file_name as place_media, c.id_category as id_category, c.category_name as category_name, " +
							"(CASE WHEN ("+sLikedQuery+") IS NOT NULL THEN ("+sLikedQuery+") ELSE 0 END) as place_likes, " +
							"(CASE WHEN ("+sRateQuery+") IS NOT NULL THEN ("+sRateQuery+") ELSE 0 END) as place_rates, " +
							"(CASE WHEN ("+sIsLiked+") IS NOT NULL THEN ("+sIsLiked+") ELSE 0 END) as is_liked, " +
							"(CASE WHEN ("+sFavouriteQuery+") IS NOT NULL THEN ("+sFavouriteQuery+") ELSE 0 END) as my_favorite " +
							"FROM places p LEFT JOIN place_media pm ON p.id_place = pm.id_place " +
							"LEFT JOIN place_category pc ON p.id_place = pc.id_place " +
							"LEFT JOIN categories c ON pc.id_category = c.id_category " +
							"LEFT JOIN user_feedbacks_for_entities ufn ON p.id_place = ufn.id_entity AND ufn.entity_type = 'P' " +
							"WHERE p.deleted = 0 AND pm.default_media = 1 AND ufn.id_user = "+GlobalApplication.nLoggedinUserId+" AND p.in_city=1";
			
			// sCategorieIds arrives already quoted and comma-joined from onClick, for example
			// "'3', '7'". An empty string means no category filter.
			if(sCategorieIds.length()>0){				
				sPlaceQuery += " AND pc.id_category IN ("+sCategorieIds+") ";
			}
				
			// GROUP BY folds the extra rows from several categories or feedback rows into one per
			// place, and HAVING keeps only places whose newest favourite flag is 1. The category
			// columns then come from one row of the group.
			sPlaceQuery += " GROUP BY p.id_place HAVING my_favorite=1";	
			
			return oDb.getList(sPlaceQuery);
		}
		
		
		/**
		 * Method to fetch Saved Routes
		 */
		private List<HashMap<String, String>> getSavedRoutes() {
			// The WHERE on p.deleted also removes deleted places from id_places and place_names,
			// and a route with no remaining place drops out of the result.
			SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,Constants.DBNAME);	 
			
			// Only this user's newest row for the route (by updated_at) is joined, so an un-saved
			// route that is saved again is listed, and each place comes once. place_names is
			// joined with the |]= separator that loadSaveData splits on.
			String sRouteQuery = "SELECT r.id_route as id_route, r.route_name as route_name, " +
								"r.route_image as route_image, " +
								"\tufn.is_favorite as is_favorite, " +
								"GROUP_CONCAT(p.id_place) as id_places, " +
								"GROUP_CONCAT(p.place_name, '|]=') as place_names " +
								"FROM routes r LEFT JOIN route_places rp ON r.id_route = rp.id_route " +
								"LEFT JOIN places p ON rp.id_place = p.id_place " +
								"LEFT JOIN user_feedbacks_for_entities ufn ON r.id_route = ufn.id_entity AND ufn.entity_type = 'R' " +
								"AND ufn.id_user_feedbacks_for_entity = (SELECT id_user_feedbacks_for_entity FROM user_feedbacks_for_entities " +
								"WHERE id_user = ufn.id_user AND id_entity = r.id_route AND entity_type = 'R' ORDER BY updated_at DESC LIMIT 1) " +
								"WHERE p.deleted = 0 AND ufn.id_user = "+GlobalApplication.nLoggedinUserId+" GROUP BY r.id_route HAVING is_favorite=1";
			 return oDb.getList(sRouteQuery);
	 }
		/**
		 * Method to Display saved places and Routes 
		 * @param filterParams
		 */
		private void displaySavedData(int filterParams) {
			
			// ONLY_PLACES (1) and ONLY_ROUTES (2) hit the numbered cases;
			// BOTH_ROUTE_AND_PLACE_DATA (0) and any other value fall to default.
			switch (filterParams) {
			case 1:
				// Clearing the route list is what hides routes while a place category filter is in
				// use, since only the place list is reloaded.
				aSavedPlaceArray.clear();
				aSavedRouteArray.clear();
				aSavedPlaceArray = getSavedPlaces(sCategoryIds);
				loadSaveData();
				break;
			case 2:
				// Clearing the place list here shows routes alone; the category filter is not
				// applied to routes.
				aSavedPlaceArray.clear();
				aSavedRouteArray.clear();
				aSavedRouteArray = getSavedRoutes();
				loadSaveData();
				break;
			default:
				// Reloads both kinds, and the places still honour whatever category filter
				// sCategoryIds currently holds.
				aSavedPlaceArray.clear();
				aSavedRouteArray.clear();
				aSavedRouteArray = getSavedRoutes();
				aSavedPlaceArray = getSavedPlaces(sCategoryIds);
				loadSaveData();
				break;
			}
	
		}

		/**
		 * Rebuilds the card list, then tags each category icon with the id_category of a saved
		 * place in that category. An icon whose category has no saved place in this result keeps
		 * its earlier tag, which onClick reads to build the filter.
		 */
		private void loadSaveData() {						
			HashMap<String, HashMap<String, String>> resultHashMap=showSavedPlaces(aSavedPlaceArray,aSavedRouteArray);
			if(resultHashMap.size()>0){
				if(resultHashMap.containsKey("eat")){
					HashMap<String, String> hCatgoryEatRecord = resultHashMap.get("eat");
						inProfileEat.setTag(hCatgoryEatRecord.get("id_category"));
					}
					if(resultHashMap.containsKey("drink")){
						HashMap<String, String> hCatgoryDrinkRecord = resultHashMap.get("drink");
						inProfileDrink.setTag(hCatgoryDrinkRecord.get("id_category"));;
					}
					if(resultHashMap.containsKey("stay")){
						HashMap<String, String> hCatgoryStayRecord = resultHashMap.get("stay");
						inProfileStay.setTag(hCatgoryStayRecord.get("id_category"));;
					}
					if(resultHashMap.containsKey("beauty")){
						HashMap<String, String> hCatgoryBeautyRecord = resultHashMap.get("beauty");
						inProfileBeauty.setTag(hCatgoryBeautyRecord.get("id_category"));
					}
					if(resultHashMap.containsKey("shop")){
						HashMap<String, String> hCatgoryShopRecord = resultHashMap.get("shop");
						inProfileShop.setTag(hCatgoryShopRecord.get("id_category"));
					}
					if(resultHashMap.containsKey("play")){
						HashMap<String, String> hCatgoryPlayRecord = resultHashMap.get("play");
						inProfilePlay.setTag(hCatgoryPlayRecord.get("id_category"));
					}
					// Rows whose category_name is "service" tag the info icon, although onClick
					// for that icon switches to routes and does not read its tag.
					if(resultHashMap.containsKey("service")){
						HashMap<String, String> hCatgoryInfoRecord = resultHashMap.get("service");
						inProfileInfo.setTag(hCatgoryInfoRecord.get("id_category"));
					}
				}
		}

		/**
		 * Method to show Saved places
		 * @param aSavedPlaceArray
		 * @param aSavedRouteArray
		 * @return saved place records keyed by category name
		 */
		private HashMap<String, HashMap<String, String>> showSavedPlaces(List<HashMap<String, String>> aSavedPlaceArray,
			List<HashMap<String, String>> aSavedRouteArray){
		
			// Keyed by category_name; a later place in the same category overwrites the earlier
			// one, so each value is the last saved place of that category.
			HashMap<String, HashMap<String, String>> resultHashMap = new HashMap<String, HashMap<String, String>>();
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
	    	getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    	int nScreenWidth = displaymetrics.widthPixels;
	    	// Keeps images at a 1080:435 ratio using integer division, for example a 720 px wide
	    	// screen gives (720 * 435) / 1080 = 290 px high.
	    	int nScrenHeight = (nScreenWidth * 435)/1080;	
			
			
	    	// Emptying the container and resetting both counters lets every rebuild restart IDs at
	    	// 101 and 201, so the BELOW rules point only at cards made in this pass.
	    	mainSavedPlacesLayout.removeAllViews();
			nListPlaceItems=100;
			nListRouteItems=200;
			
			//Places
			for (int nDataIndex=0; nDataIndex<aSavedPlaceArray.size(); nDataIndex++){
				// Incremented before use, so the first place card gets ID 101.
				nListPlaceItems++;								
				HashMap<String, String> hPlaceRecord = aSavedPlaceArray.get(nDataIndex);
				String sCategoryName = hPlaceRecord.get("category_name");
				// The sPlaceId field is overwritten on every pass, so listeners below read their
				// place id from the view tag instead of from this field.
				sPlaceId = hPlaceRecord.get("id_place");
				String sPlaceName = hPlaceRecord.get("place_name");
				String sPlaceImagePath = hPlaceRecord.get("place_media");
				String sPlaceRate = hPlaceRecord.get("place_rates");
				String sPriceRange = hPlaceRecord.get("price_range");
				String sPlaceLike = hPlaceRecord.get("place_likes");
				String sIsLike = hPlaceRecord.get("is_liked");				
				String sFbPageId = hPlaceRecord.get("fb_page_id");
				String sAdminRate = hPlaceRecord.get("admin_rate");
												
				// Records this place under its category for loadSaveData to tag the icons.
				resultHashMap.put(sCategoryName, hPlaceRecord);

				RelativeLayout.LayoutParams savedlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				savedlayoutParams.setMargins(0, 0, 0,(int)getResources().getDimension(R.dimen.in_listing_divider_height));
				rlSavedPlaces = new RelativeLayout(this);
				rlSavedPlaces.setLayoutParams(savedlayoutParams);
				// The card's ID is what the next card's BELOW rule refers to.
				rlSavedPlaces.setId(nListPlaceItems);
				rlSavedPlaces.setTag(sPlaceId);
				mainSavedPlacesLayout.addView(rlSavedPlaces);
				
				// Card 101 gets no BELOW rule and sits at the top; each later card goes below the
				// one before. The rule lands on the same params object already attached, so it
				// still takes effect at the next layout pass.
				if(nListPlaceItems != 100+1){
					savedlayoutParams.addRule(RelativeLayout.BELOW ,nListPlaceItems-1);
				}
				
				// Reads the id from the tapped card's tag, because by tap time the sPlaceId field
				// holds the last place in the loop.
				rlSavedPlaces.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View clickview) {
						String sPlaceId = (String) clickview.getTag();					
						Intent placeInatent = new Intent(InCaorleProfileActivity.this, InPlaceDetailActivity.class);
						placeInatent.putExtra("place_id", sPlaceId);
						startActivity(placeInatent);
					}
				});
				
				LayoutParams inProfileSavePlaceImageLayoutParams = new LayoutParams(nScreenWidth, nScrenHeight);
				ImageView inProfileSavePlaceImage = new ImageView(this);
				// Child IDs use a different offset per kind plus the loop index, so within one
				// card every child ID stays distinct and can serve as an anchor for RelativeLayout
				// rules.
				inProfileSavePlaceImage.setId(nDataIndex+300);
				inProfileSavePlaceImage.setLayoutParams(inProfileSavePlaceImageLayoutParams);
				inProfileSavePlaceImage.setAdjustViewBounds(true);
				rlSavedPlaces.addView(inProfileSavePlaceImage);
				
				// Glide fills the view asynchronously; DiskCacheStrategy.RESULT keeps the resized
				// result on disk for later loads.
				Glide.with(InCaorleProfileActivity.this).load(sPlaceImagePath).diskCacheStrategy(DiskCacheStrategy.RESULT)
				.into(inProfileSavePlaceImage);
				
				
				LayoutParams savePlaceGradientImageParams = new LayoutParams(nScreenWidth,nScrenHeight);

				

				ImageView inProfileSavePlaceGradientImage = new ImageView(this);
				inProfileSavePlaceGradientImage.setId(nDataIndex+400);
				// Added after the photo at the same size, so the gradient is drawn over it and
				// keeps the white text readable.
				inProfileSavePlaceGradientImage.setBackgroundResource(R.drawable.image_gradient);
				inProfileSavePlaceGradientImage.setLayoutParams(savePlaceGradientImageParams);
				rlSavedPlaces.addView(inProfileSavePlaceGradientImage);
				
				LayoutParams savePlacesMainLayoutLp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				RelativeLayout savePlacesMainLayout = new RelativeLayout(this);
				savePlacesMainLayout.setLayoutParams(savePlacesMainLayoutLp);
				rlSavedPlaces.addView(savePlacesMainLayout);
				
				
				LayoutParams savePlaceNameTvParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				savePlaceNameTvParams.setMargins((int)getResources().getDimension(R.dimen.left_margin),(int)getResources().getDimension(R.dimen.top_margin), 0, 0);

				
				TextView tvPlaceName = new TextView(this);
				tvPlaceName.setId(nDataIndex+500);
				tvPlaceName.setText(sPlaceName);
				tvPlaceName.setTextColor(Color.WHITE);
				tvPlaceName.setSingleLine();				
				// getDimension returns pixels; truncating to int and dividing by density turns it
				// back into a scaled size for setTextSize, for example 36 px at density 2.0
				// becomes 18.
				tvPlaceName.setTextSize((int)getResources().getDimension(R.dimen.around_destination_textsize)/ getResources().getDisplayMetrics().density);
				tvPlaceName.setTypeface(null, Typeface.BOLD);
				tvPlaceName.setLayoutParams(savePlaceNameTvParams);
				savePlacesMainLayout.addView(tvPlaceName);
	            
	            LayoutParams savePlacePriceTvLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				savePlacePriceTvLayoutParams.addRule(RelativeLayout.BELOW , tvPlaceName.getId());
				savePlacePriceTvLayoutParams.setMargins((int)getResources().getDimension(R.dimen.left_margin),(int)getResources().getDimension(R.dimen.top_margin_negative), 0, 0);

				
				TextView tvSacePlacePrice = new TextView(this);
				tvSacePlacePrice.setId(nDataIndex+600);
				// Any price_range other than the three constants leaves this text view empty.
				if(sPriceRange.equalsIgnoreCase(Constants.PRICE_LOW)){
					tvSacePlacePrice.setText(R.string.price_$);
				}else if(sPriceRange.equalsIgnoreCase(Constants.PRICE_MEDIUM)){
					tvSacePlacePrice.setText(R.string.price_$$);
				}else if(sPriceRange.equalsIgnoreCase(Constants.PRICE_HIGH)){
					tvSacePlacePrice.setText(R.string.price_$$$);
				}
				tvSacePlacePrice.setTextColor(Color.WHITE);
				tvSacePlacePrice.setTextSize((int)getResources().getDimension(R.dimen.around_destination_textsize)/getResources().getDisplayMetrics().density);
				tvSacePlacePrice.setTypeface(null, Typeface.BOLD);
				tvSacePlacePrice.setLayoutParams(savePlacePriceTvLayoutParams);
				savePlacesMainLayout.addView(tvSacePlacePrice);
				
													
				
				
				
				RelativeLayout.LayoutParams savePlaceSubLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				// Aligning the button row to the bottom of the gradient places rating, like and
				// favourite controls on the lower edge of the photo.
				savePlaceSubLayoutParams.addRule( RelativeLayout.ALIGN_BOTTOM, inProfileSavePlaceGradientImage.getId());
				savePlaceSubLayoutParams.setMargins((int)getResources().getDimension(R.dimen.left_margin),0, 0, (int)getResources().getDimension(R.dimen.bottom_margin));
				RelativeLayout savePlaceSubLayout = new RelativeLayout(this);
				savePlaceSubLayout.setLayoutParams(savePlaceSubLayoutParams);
				rlSavedPlaces.addView(savePlaceSubLayout);
				
				
				RelativeLayout.LayoutParams savePlaceLikeLayoutParams = new LayoutParams((int)getResources().getDimension(R.dimen.roundd_button_style_width), (int)getResources().getDimension(R.dimen.roundd_button_style_height));
				savePlaceLikeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, savePlaceSubLayout.getId());
				savePlaceLikeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				
				RelativeLayout savePlaceLikeLayout = new RelativeLayout(this);
				savePlaceLikeLayout.setId(nDataIndex+700);
				// The like box starts GONE and nothing in this code makes it visible, so only the
				// rating box and the Facebook like button show in the row.
				savePlaceLikeLayout.setVisibility(View.GONE);
				savePlaceLikeLayout.setTag(sPlaceId);
				savePlaceLikeLayout.setGravity(Gravity.CENTER);
				savePlaceLikeLayout.setBackgroundResource(R.drawable.round_corner);
				savePlaceLikeLayout.setLayoutParams(savePlaceLikeLayoutParams);
				savePlaceSubLayout.addView(savePlaceLikeLayout);
				
				
				RelativeLayout.LayoutParams savePlaceLikeSubLayoutLp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				savePlaceLikeSubLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
				RelativeLayout savePlaceLikeSubLayout = new RelativeLayout(this);
				savePlaceLikeSubLayout.setLayoutParams(savePlaceLikeSubLayoutLp);
				savePlaceLikeLayout.addView(savePlaceLikeSubLayout);
				
				RelativeLayout.LayoutParams savePlaceLikeImageLp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				savePlaceLikeImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
				ImageView savePlaceLikeImage = new ImageView(this);
				savePlaceLikeImage.setId(nDataIndex+800);
				savePlaceLikeImage.setImageResource(R.drawable.like);
				savePlaceLikeImage.setLayoutParams(savePlaceLikeImageLp);
				savePlaceLikeSubLayout.addView(savePlaceLikeImage);
				
				
				RelativeLayout.LayoutParams savePlaceLikeTvLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				savePlaceLikeTvLayoutParams.addRule( RelativeLayout.RIGHT_OF, savePlaceLikeImage.getId());
				savePlaceLikeTvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				savePlaceLikeTvLayoutParams.setMargins((int)getResources().getDimension(R.dimen.margin_5), 0, 0, 0);
				TextView savePlaceLikeTv = new TextView(this);
				savePlaceLikeTv.setId(nDataIndex+900);				
				savePlaceLikeTv.setTextColor(Color.WHITE);				
				savePlaceLikeTv.setTextSize((int)getResources().getDimension(R.dimen.around_destination_textsize)/getResources().getDisplayMetrics().density);
				savePlaceLikeTv.setLayoutParams(savePlaceLikeTvLayoutParams);
				savePlaceLikeSubLayout.addView(savePlaceLikeTv);
				
				// Both branches show the same count; the only difference is that a place this user
				// already liked gets a disabled button.
				if(sIsLike.equalsIgnoreCase("1")){
					savePlaceLikeLayout.setEnabled(false);
					savePlaceLikeTv.setText(sPlaceLike);
				}else{
					savePlaceLikeLayout.setEnabled(true);
					savePlaceLikeTv.setText(sPlaceLike);
				}
				// A like adds a new feedback row instead of updating one, consistent with the
				// newest-row reads in getSavedPlaces.
				savePlaceLikeLayout.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {						
						String sPlaceId = (String) v.getTag();
						// A user id of 0 means nobody is logged in, so a sign-up popup opens
						// instead of writing.
						if (GlobalApplication.nLoggedinUserId == 0) {
							popUp.popupSignup();
						}else{
							String sDateTime = currentDateTime();									
							SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,Constants.DBNAME);
							String[] fieldNames ={"id_user","user_name","id_entity","entity_type","is_liked","is_local","created_at","updated_at" };
							// The stored user_name joins first and last name with the "=|][="
							// separator; is_local is written as "1".
							String[] fieldValues = {String.valueOf(GlobalApplication.nLoggedinUserId), GlobalApplication.sFirstname + "=|][=" + GlobalApplication.sLastname, sPlaceId, "P", "1","1", sDateTime, sDateTime };
							oDb.saveRecord("user_feedbacks_for_entities", fieldNames, fieldValues);
							
							// Disables the button and rewrites the count text before the activity
							// is refreshed with refreshActivity.
							savePlaceLikeLayout.setEnabled(false);				
							savePlaceLikeTv.setText(sPlaceLike);
							
							refreshActivity(InCaorleProfileActivity.this);	
						}					
					}
				});
				
							
				RelativeLayout.LayoutParams savePlaceRateLayoutParams = new LayoutParams((int)getResources().getDimension(R.dimen.roundd_button_style_width), (int)getResources().getDimension(R.dimen.roundd_button_style_height));
				savePlaceRateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, savePlaceSubLayout.getId());
				RelativeLayout savePlaceRateLayout = new RelativeLayout(this);
				savePlaceRateLayout.setId(nDataIndex+1000);
				savePlaceRateLayout.setBackgroundResource(R.drawable.round_corner);
				savePlaceRateLayout.setLayoutParams(savePlaceRateLayoutParams);
				savePlaceRateLayout.setGravity(Gravity.CENTER);
				savePlaceSubLayout.addView(savePlaceRateLayout);
				
				RelativeLayout.LayoutParams savePlaceRateSubLayoutLp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				savePlaceRateSubLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
				RelativeLayout savePlaceRateSubLayout = new RelativeLayout(this);
				savePlaceRateSubLayout.setLayoutParams(savePlaceRateSubLayoutLp);
				savePlaceRateLayout.addView(savePlaceRateSubLayout);
				
				RelativeLayout.LayoutParams savePlaceRateImageLp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				savePlaceRateImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
				ImageView savePlaceRateImage = new ImageView(this);
				savePlaceRateImage.setId(nDataIndex+1100);
				savePlaceRateImage.setImageResource(R.drawable.rating);
				savePlaceRateImage.setLayoutParams(savePlaceRateImageLp);
				savePlaceRateSubLayout.addView(savePlaceRateImage);
				
				// Rating is the mean of the admin rate and every positive user review, with the
				// admin rate counted as one vote and zero reviews skipped. Example: admin 4 and
				// reviews "5,0,3" give fUserRate 8 and nUserCount 2, so (4 + 8) / 3 = 4.0. With no
				// reviews the query returns "0", which is skipped, leaving the admin rate alone.
				float fUserRate=0;
				int nUserCount=0;
				if(sPlaceRate.length()>0){
					String[] aPlaceRates=sPlaceRate.split(",");
					for(String sUserRate:aPlaceRates){
						if(Float.parseFloat(sUserRate)>0){
						fUserRate=fUserRate+Float.parseFloat(sUserRate);
						nUserCount++;}
					}
				}
				// The parse assumes admin_rate is numeric; the average is then passed through
				// stringToTloatOneDecimalValue before display.
				String sUserRate=stringToTloatOneDecimalValue((Float.parseFloat(sAdminRate)+fUserRate)/(nUserCount+1));
				
				RelativeLayout.LayoutParams savePlaceRateTvLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				savePlaceRateTvLayoutParams.addRule( RelativeLayout.RIGHT_OF, savePlaceRateImage.getId());
				savePlaceRateTvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
				savePlaceRateTvLayoutParams.setMargins((int)getResources().getDimension(R.dimen.margin_5), 0, 0, 0);
				TextView savePlaceRateTv = new TextView(this);
				savePlaceRateTv.setId(nDataIndex+1200);				
				savePlaceRateTv.setTextColor(Color.WHITE);				
				savePlaceRateTv.setText(sUserRate);				
				savePlaceRateTv.setTextSize((int)getResources().getDimension(R.dimen.around_destination_textsize)/getResources().getDisplayMetrics().density);
				savePlaceRateTv.setLayoutParams(savePlaceRateTvLayoutParams);
				savePlaceRateSubLayout.addView(savePlaceRateTv);
				
				// This box sits right of the rating box and holds the Facebook like button.
				RelativeLayout.LayoutParams fblikeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,(int)getResources().getDimension(R.dimen.roundd_button_style_height));
				fblikeLayoutParams.addRule(RelativeLayout.RIGHT_OF, savePlaceRateLayout.getId());
				fblikeLayoutParams.setMargins((int)getResources().getDimension(R.dimen.in_place_bottom_image_left_margin), 0, 0, 0);
				RelativeLayout fbLikeLayout = new RelativeLayout(this);
				fbLikeLayout.setId(nDataIndex+2000);
				fbLikeLayout.setLayoutParams(fblikeLayoutParams);
				savePlaceSubLayout.addView(fbLikeLayout);

				
				RelativeLayout.LayoutParams fblikeParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				fblikeParams.addRule(RelativeLayout.CENTER_VERTICAL, fbLikeLayout.getId());
				// Built with the application context, and styled and bound to a page only when
				// fb_page_id is non-empty; otherwise it keeps its defaults.
				LikeView likeView = new LikeView(getApplicationContext());
				likeView.setId(nDataIndex+2100);			
				likeView.setLayoutParams(fblikeParams);
				fbLikeLayout.addView(likeView);
				
				if(sFbPageId.length()>0){
					likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
					likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
					likeView.setObjectIdAndType(sFbPageId, LikeView.ObjectType.OPEN_GRAPH);			    	
				}
				
				
				RelativeLayout.LayoutParams savePlaceFavImageLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				savePlaceFavImageLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT , savePlaceSubLayout.getId());
				savePlaceFavImageLayoutParams.addRule( RelativeLayout.CENTER_VERTICAL);
				

				// Declared final so the click listener can change its own image.
				final ImageView placeFavImage = new ImageView(this);
				placeFavImage.setId(nDataIndex+1300);
				placeFavImage.setImageResource(R.drawable.favorite_appblue_icon);
				placeFavImage.setLayoutParams(savePlaceFavImageLayoutParams);
				placeFavImage.setTag(sPlaceId);
				savePlaceSubLayout.addView(placeFavImage);
				
				// Un-favouriting adds a row with is_favorite 0. Since getSavedPlaces reads only
				// the newest row, the place leaves the list on the next rebuild. Until then the
				// icon changes and is disabled so it cannot be tapped twice.
				placeFavImage.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						String sPlaceId = (String) v.getTag();
						if (GlobalApplication.nLoggedinUserId == 0) {
							popUp.popupSignup();
						}else{
							String sDateTime = currentDateTime();							
							SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,Constants.DBNAME);
							String[] fieldNames ={"id_user","user_name","id_entity","entity_type","is_favorite","is_local","created_at","updated_at" };
							String[] fieldValues = {String.valueOf(GlobalApplication.nLoggedinUserId), GlobalApplication.sFirstname + "=|][=" + GlobalApplication.sLastname, sPlaceId, "P", "0", "1", sDateTime, sDateTime };
							oDb.saveRecord("user_feedbacks_for_entities", fieldNames, fieldValues);
							placeFavImage.setImageResource(R.drawable.favorite_icon);
							placeFavImage.setEnabled(false);
						}
						
					}
				});
							
			}//place for Loop End
			
			
		
			//Route for Loop Starts
			for (int nDataIndex=0; nDataIndex<aSavedRouteArray.size(); nDataIndex++){
				
				// Incremented before use, so the first route card gets ID 201.
				nListRouteItems++;						
				HashMap<String, String> hRouteRecord = aSavedRouteArray.get(nDataIndex);
				sIdRoute=hRouteRecord.get("id_route");
				String sRouteName=hRouteRecord.get("route_name");
				String sRouteImagePath=hRouteRecord.get("route_image");
				String sRoupPlaceNames=hRouteRecord.get("place_names");
				sRouteImagePath=addImageComponent(sRouteImagePath, "_landscap");
				sRouteFavorite=hRouteRecord.get("is_favorite");
					
				RelativeLayout.LayoutParams savedRoutelayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				savedRoutelayoutParams.setMargins(0, 0, 0,(int)getResources().getDimension(R.dimen.in_listing_divider_height));
				// Places the first route under the last place card, for example under ID 103 after
				// three places. With no places the counter stays at 100, no view has that ID, and
				// the card goes to the top.
				savedRoutelayoutParams.addRule(RelativeLayout.BELOW ,nListPlaceItems);
				RelativeLayout rlSavedRoutes = new RelativeLayout(this);
				rlSavedRoutes.setLayoutParams(savedRoutelayoutParams);
				rlSavedRoutes.setId(nListRouteItems);
				rlSavedRoutes.setTag(sIdRoute);
				mainSavedPlacesLayout.addView(rlSavedRoutes);
				
				if(nListRouteItems != 200+1){
			    	// For later routes this BELOW rule replaces the one above, stacking each route
			    	// under the previous route.
			    	savedRoutelayoutParams.addRule(RelativeLayout.BELOW ,nListRouteItems-1);
				}

				
				rlSavedRoutes.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						// Writes the tapped route's id into the shared sIdRoute field before
						// opening the route details.
						sIdRoute = (String) v.getTag();
						Intent routeIntent = new Intent(InCaorleProfileActivity.this, AroundRouteDetailActivity.class);
						routeIntent.putExtra("route_id", sIdRoute);
						startActivity(routeIntent);
						
					}
				});
			
				LayoutParams inProfileSaveRoutesImageLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
				// Same 1080:435 sizing as the place images, written through the width and height
				// fields of the params.
				inProfileSaveRoutesImageLayoutParams.width = displaymetrics.widthPixels;
				inProfileSaveRoutesImageLayoutParams.height = (displaymetrics.widthPixels * 435)/1080;			

				ImageView inProfileSaveRouteImage = new ImageView(this);
				inProfileSaveRouteImage.setId(nDataIndex+1400);				
				inProfileSaveRouteImage.setLayoutParams(inProfileSaveRoutesImageLayoutParams);
				rlSavedRoutes.addView(inProfileSaveRouteImage);
				
				Glide.with(InCaorleProfileActivity.this).load(sRouteImagePath).diskCacheStrategy(DiskCacheStrategy.RESULT)
				.into(inProfileSaveRouteImage);
		        
		        
		        LayoutParams saveRouteGradientImageParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		        saveRouteGradientImageParams.width = displaymetrics.widthPixels;
		        saveRouteGradientImageParams.height = (displaymetrics.widthPixels * 435)/1080;		     
		        
				ImageView inProfileSavePlaceGradientImage = new ImageView(this);
				inProfileSavePlaceGradientImage.setId(nDataIndex+1500);
				inProfileSavePlaceGradientImage.setBackgroundResource(R.drawable.image_gradient);
				inProfileSavePlaceGradientImage.setLayoutParams(saveRouteGradientImageParams);
				rlSavedRoutes.addView(inProfileSavePlaceGradientImage);	
										
				RelativeLayout.LayoutParams saveRoutePlaceNameTvParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				saveRoutePlaceNameTvParams.setMargins((int)getResources().getDimension(R.dimen.left_margin),(int)getResources().getDimension(R.dimen.top_margin), 0, 0);
				RelativeLayout tvRoutePlaceLayout = new RelativeLayout(this);
				tvRoutePlaceLayout.setId(nDataIndex+1600);				
				tvRoutePlaceLayout.setLayoutParams(saveRoutePlaceNameTvParams);
				rlSavedRoutes.addView(tvRoutePlaceLayout);
				
				
				// Splits on the "|]=" separator used in getSavedRoutes' GROUP_CONCAT; the pipe is
				// escaped because split takes a regex. A route with one place gives a single line.
				String[] sarrPlaces= sRoupPlaceNames.split("\\|]=");
				
				for(int placeIndex = 0; placeIndex < sarrPlaces.length; placeIndex++){
					
					RelativeLayout.LayoutParams tvPlacesParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);				
					TextView tvPlaces = new TextView(this);
					// IDs restart at 1700 for each route; this is fine because each list sits in
					// its own layout, and each line is placed below the one before.
					tvPlaces.setId(placeIndex+1700);
					tvPlaces.setEllipsize(TextUtils.TruncateAt.END);
					tvPlaces.setSingleLine(true);
					tvPlaces.setTextColor(Color.parseColor("#FFFFFF"));
					tvPlaces.setText(sarrPlaces[placeIndex].trim());
					tvPlaces.setTextSize((int)getResources().getDimension(R.dimen.around_destination_textsize)/getResources().getDisplayMetrics().density);
					tvPlaces.setLayoutParams(tvPlacesParams);
					tvRoutePlaceLayout.addView(tvPlaces);					
					if(placeIndex > 0){
						tvPlacesParams.addRule(RelativeLayout.BELOW ,placeIndex+1700-1);
					}	
					
				}
				
				LayoutParams saveRouteFavImageLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// Anchors the favourite icon to the right of the card and to the bottom of the
				// route image.
				saveRouteFavImageLayoutParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT , rlSavedRoutes.getId());
				saveRouteFavImageLayoutParams.addRule( RelativeLayout.ALIGN_BOTTOM , inProfileSaveRouteImage.getId());
				saveRouteFavImageLayoutParams.setMargins(0, 0, 0, (int)getResources().getDimension(R.dimen.bottom_margin));
				
			    final ImageView routeFavImage = new ImageView(this);
				routeFavImage.setId(nDataIndex+1800);
				routeFavImage.setTag(sIdRoute);
				routeFavImage.setImageResource(R.drawable.favorite_appblue_icon);
				routeFavImage.setLayoutParams(saveRouteFavImageLayoutParams);
				rlSavedRoutes.addView(routeFavImage);

				// Same un-favourite flow as for places, with entity type "R" so getSavedRoutes
				// sees the newer row.
				routeFavImage.setOnClickListener(new OnClickListener() {			
					@Override
					public void onClick(View v) {
						String sRouteId = (String) v.getTag();
						if (GlobalApplication.nLoggedinUserId == 0) {
							popUp.popupSignup();
						}else{
							String sDateTime = currentDateTime();							
							SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,Constants.DBNAME);
							String[] fieldNames ={"id_user","user_name","id_entity","entity_type","is_favorite","is_local","created_at","updated_at" };
							String[] fieldValues = {String.valueOf(GlobalApplication.nLoggedinUserId), GlobalApplication.sFirstname + "=|][=" + GlobalApplication.sLastname, sRouteId, "R", "0", "1", sDateTime, sDateTime };
							oDb.saveRecord("user_feedbacks_for_entities", fieldNames, fieldValues);							
							routeFavImage.setImageResource(R.drawable.favorite_icon);	
							routeFavImage.setEnabled(false);
						}
						
					}
				});
			
				RelativeLayout.LayoutParams saveRouteNameTvParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				saveRouteNameTvParams.setMargins((int)getResources().getDimension(R.dimen.left_margin), 0, 0, (int)getResources().getDimension(R.dimen.bottom_margin));
				saveRouteNameTvParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM , inProfileSaveRouteImage.getId());
				saveRouteNameTvParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT , inProfileSaveRouteImage.getId());
				// Keeping the route name left of the favourite icon, with end ellipsis, stops long
				// names from running under the icon.
				saveRouteNameTvParams.addRule( RelativeLayout.LEFT_OF , routeFavImage.getId());
				TextView tvRouteName = new TextView(this);
				tvRouteName.setId(nDataIndex+1900);
				tvRouteName.setText(sRouteName);
				tvRouteName.setTextColor(Color.WHITE);
				tvRouteName.setSingleLine();
				tvRouteName.setEllipsize(TextUtils.TruncateAt.END);
				tvRouteName.setTextSize((int)getResources().getDimension(R.dimen.around_destination_textsize)/getResources().getDisplayMetrics().density);
				tvRouteName.setTypeface(null, Typeface.BOLD);
				tvRouteName.setLayoutParams(saveRouteNameTvParams);
				rlSavedRoutes.addView(tvRouteName);
			}
		
		
		return resultHashMap;
	
	}


	private void intializeElements() {
		// The Facebook SDK is set up here, before showSavedPlaces creates any LikeView.
		FacebookSdk.sdkInitialize(this);
		callbackManager = CallbackManager.Factory.create();
		popUp=new PopUpClass(this);
		// Holds the selected category ids, each wrapped in single quotes, and feeds sCategoryIds
		// in onClick.
		aCategoryIds = new ArrayList<String>();
		savePlaceArrayList = new ArrayList<HashMap<String,String>>();
		saveRouteArrayList = new ArrayList<HashMap<String,String>>();
		profileButton = (Button) findViewById(R.id.in_caorle_profile_btn);
		savedButton = (Button) findViewById(R.id.in_caorle_saved_btn);
		likesButton = (Button) findViewById(R.id.in_btn_sub_profile_likes);
		reviewsButton = (Button) findViewById(R.id.in_btn_sub_profile_reviews);
		localKnowledgeButton = (Button) findViewById(R.id.in_caorle_localknowledge_btn);		
		localKnowledgeLayout = (RelativeLayout) findViewById(R.id.rl_Local_knowlege);
		savedLayout = (RelativeLayout) findViewById(R.id.rl_saved);
		mainSavedPlacesLayout = (RelativeLayout) findViewById(R.id.rl_saved_places);
		profileLayout = (RelativeLayout) findViewById(R.id.In_profile);
		tvProfileName = (TextView) findViewById(R.id.in_caorle_tv_profile_name);
		tvProfileSurname = (TextView) findViewById(R.id.in_caorle_tv_profile_surname);
		profileDivider=findViewById(R.id.in_caorle_profile_divider);
		savedDivider=findViewById(R.id.in_caorle_saved_divider);		
		localKnowledgeDivider=findViewById(R.id.in_caorle_localknowledge_divider);
		inProfileEat = (ImageView) findViewById(R.id.in_caorle_saved_eat);
		inProfileDrink = (ImageView) findViewById(R.id.in_caorle_saved_drink);
		inProfileStay = (ImageView) findViewById(R.id.in_caorle_saved_stay);
		inProfileBeauty = (ImageView) findViewById(R.id.in_caorle_saved_beauty);
		inProfileShop = (ImageView) findViewById(R.id.in_caorle_saved_shop);
		inProfilePlay = (ImageView) findViewById(R.id.in_caorle_saved_play);
		inProfileInfo = (ImageView) findViewById(R.id.in_caorle_saved_info);
		inProfileRoute = (ImageView) findViewById(R.id.in_caorle_saved_route);
		ivProfileImage =(RoundedImageView) findViewById(R.id.in_caorle_iv_profile_pic);
		profileDropDownMenuLayout= (RelativeLayout)findViewById(R.id.in_profile_layout_dropdownmenu);
		dropGallaryButton = (Button) findViewById(R.id.dropdown_btn_gallery);
		dropCameraButton = (Button) findViewById(R.id.dropdown_btn_camera);
		dropCancelButton = (Button) findViewById(R.id.dropdown_btn_cancel);
		logoutLayout=(RelativeLayout) findViewById(R.id.in_rl_sub_profile_logout);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dropdown_btn_gallery:
			// A new file name from the current time in milliseconds plus ".jpeg" is picked for
			// every attempt, and onActivityResult reads it back.
			sCashImageName = String.valueOf(System.currentTimeMillis()).concat(".jpeg");
	        profileDropDownMenuLayout.setVisibility(View.INVISIBLE);
	        Intent intentGallary = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	        intentGallary.setType("image/*");
	        startActivityForResult(intentGallary, IMAGE_FROM_GALLERY);
			break;
		case R.id.dropdown_btn_camera:
			sCashImageName = String.valueOf(System.currentTimeMillis()).concat(".jpeg");
	        profileDropDownMenuLayout.setVisibility(View.INVISIBLE);
	        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        // The camera writes the full-size picture straight to this file. onActivityResult
	        // later builds the path by joining Constants.MEDIAFILEPATH and the name as plain
	        // strings, so both paths agree only when that constant ends with a separator.
	        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Constants.MEDIAFILEPATH,sCashImageName)));
			startActivityForResult(intentCamera, IMAGE_FROM_CAMERA);
			break;
		// The menu is visible when this button is tapped, so the slide call hides it.
		case R.id.dropdown_btn_cancel:
			dropDownSlideAnimation();	        
			break;
			
		case R.id.in_caorle_profile_btn:
			profileView();
			break;
			
		case R.id.in_caorle_saved_btn:
			savedView();
			break;
			
		case R.id.in_caorle_localknowledge_btn:	
			localKnowledgeView();
			break;
		case R.id.in_caorle_saved_eat:		
			
			// Toggles the icon, then adds or removes its quoted tag; remove deletes the first
			// equal string.
			inProfileEat.setSelected(inProfileEat.isSelected()?false:true);				
			if(inProfileEat.isSelected()){
				aCategoryIds.add("'"+inProfileEat.getTag()+"'");
			}else{
				aCategoryIds.remove("'"+inProfileEat.getTag()+"'");
			}
			
			// List.toString gives "['3', '7']", and stripping the brackets leaves "'3', '7'",
			// ready for the SQL IN clause; an empty list gives an empty string, so no filter.
			sCategoryIds=aCategoryIds.toString().replace("[", "").replace("]", "");			
			displaySavedData(ONLY_PLACES);
			break;
		case R.id.in_caorle_saved_drink:
			inProfileDrink.setSelected(inProfileDrink.isSelected()?false:true);			
			if(inProfileDrink.isSelected()){
				aCategoryIds.add("'"+inProfileDrink.getTag()+"'");
			}else{
				aCategoryIds.remove("'"+inProfileDrink.getTag()+"'");
			}
			
			sCategoryIds=aCategoryIds.toString().replace("[", "").replace("]", "");			
			displaySavedData(ONLY_PLACES);
			
			break;
		case R.id.in_caorle_saved_stay:
			inProfileStay.setSelected(inProfileStay.isSelected()?false:true);
			if(inProfileStay.isSelected()){
				aCategoryIds.add("'"+inProfileStay.getTag()+"'");
			}else{
				aCategoryIds.remove("'"+inProfileStay.getTag()+"'");
			}
			
			sCategoryIds=aCategoryIds.toString().replace("[", "").replace("]", "");			
			displaySavedData(ONLY_PLACES);
			
			break;
		case R.id.in_caorle_saved_beauty:
			inProfileBeauty.setSelected(inProfileBeauty.isSelected()?false:true);
			if(inProfileBeauty.isSelected()){
				aCategoryIds.add("'"+inProfileBeauty.getTag()+"'");
			}else{
				aCategoryIds.remove("'"+inProfileBeauty.getTag()+"'");
			}
			
			sCategoryIds=aCategoryIds.toString().replace("[", "").replace("]", "");			
			displaySavedData(ONLY_PLACES);
			
			break;
		case R.id.in_caorle_saved_shop:
			inProfileShop.setSelected(inProfileShop.isSelected()?false:true);
			if(inProfileShop.isSelected()){
				aCategoryIds.add("'"+inProfileShop.getTag()+"'");
			}else{
				aCategoryIds.remove("'"+inProfileShop.getTag()+"'");
			}
			
			sCategoryIds=aCategoryIds.toString().replace("[", "").replace("]", "");			
			displaySavedData(ONLY_PLACES);
			
			break;
		case R.id.in_caorle_saved_play:
			inProfilePlay.setSelected(inProfilePlay.isSelected()?false:true);
			if(inProfilePlay.isSelected()){
				aCategoryIds.add("'"+inProfilePlay.getTag()+"'");
			}else{
				aCategoryIds.remove("'"+inProfilePlay.getTag()+"'");
			}
			
			sCategoryIds=aCategoryIds.toString().replace("[", "").replace("]", "");			
			displaySavedData(ONLY_PLACES);
			break;
		case R.id.in_caorle_saved_info:
			// The info icon switches between routes only and both kinds; it leaves aCategoryIds
			// alone, so the "both" reload still applies any selected category.
			inProfileInfo.setSelected(inProfileInfo.isSelected()?false:true);
			if(inProfileInfo.isSelected()){
				displaySavedData(ONLY_ROUTES);
			}else{
				displaySavedData(BOTH_ROUTE_AND_PLACE_DATA);
			}				
			break;
		case R.id.in_caorle_iv_profile_pic:
			// Opens the picture menu only when it is hidden; a tap while it shows does nothing.
			dropDownMenu();
			break;
		case R.id.in_rl_sub_profile_logout:
			LogoutApiCall();
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
		 	Bitmap bitmap;
		 	if(requestCode==IMAGE_FROM_CAMERA){
		 		File fCapturedImageFile = new File(Constants.MEDIAFILEPATH + sCashImageName);
        		try {
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    // Decodes the camera file, shows it, then compresses it back over the same
                    // file at JPEG quality 85 before upload.
                    bitmap = BitmapFactory.decodeFile(fCapturedImageFile.getAbsolutePath(),bitmapOptions);
                    RelativeLayout.LayoutParams profileImageLayouts = (android.widget.RelativeLayout.LayoutParams)ivProfileImage.getLayoutParams();
				     profileImageLayouts.width=(int)getResources().getDimension(R.dimen.profile_imageview_width);
				     profileImageLayouts.height=(int)getResources().getDimension(R.dimen.profile_imageview_height);
				     ivProfileImage.setLayoutParams(profileImageLayouts);
                    ivProfileImage.setImageBitmap(bitmap);
				    // Setting sFilePath is what makes uploadProfilePicApi attach the picture.
				    sFilePath=""+fCapturedImageFile;
				    try {
	                    OutputStream outFile = new FileOutputStream(fCapturedImageFile);
	                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outFile);
	                    outFile.flush();
	                    outFile.close();			                  
	                } catch (FileNotFoundException e) {
	                    e.printStackTrace();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }				                
	                // The inner catch only prints failures, so the upload still runs with whatever
	                // file is on disk.
	                uploadProfilePicApi();
                }catch (Exception e) {
                    e.printStackTrace();
                }
		 	}else if (requestCode==IMAGE_FROM_GALLERY){
		 		try {
	                // The picked content URI is resolved to a file path through getPath before
	                // decoding.
	                Uri selectedImageUri = data.getData();
	                String selectedImagePath = getPath(selectedImageUri);
	                Bitmap thumbnail= BitmapFactory.decodeFile(selectedImagePath);
	                RelativeLayout.LayoutParams profileImageLayouts = (android.widget.RelativeLayout.LayoutParams)ivProfileImage.getLayoutParams();
				     profileImageLayouts.width=(int)getResources().getDimension(R.dimen.profile_imageview_width);
				     profileImageLayouts.height=(int)getResources().getDimension(R.dimen.profile_imageview_height);
				     ivProfileImage.setLayoutParams(profileImageLayouts);
	                ivProfileImage.setImageBitmap(thumbnail);	                
	                File direct = new File(Constants.MEDIAFILEPATH );
	                if(!direct.exists()){
	                	// Creates the media folder when missing, since the JPEG copy below is
	                	// written into it.
	                	direct.mkdirs();
	                }
	                // The gallery picture is copied as JPEG quality 85 under the name chosen in
	                // onClick, so the uploaded file always lives in the media folder.
	                File fCapturedImageFile = new File(Constants.MEDIAFILEPATH + sCashImageName);
	                sFilePath=""+fCapturedImageFile;
	                try {
	                	OutputStream outFile = new FileOutputStream(fCapturedImageFile);
	                	thumbnail.compress(Bitmap.CompressFormat.JPEG, 85, outFile);
	                	outFile.flush();
	                	outFile.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }	                
	                uploadProfilePicApi();

	            }catch (Exception e) {
	                e.printStackTrace();
	            }
		 	}
		}
	}
	/**
	 * Looks up the MediaStore DATA column for the URI with an activity-managed cursor and returns
	 * the first row's path.
	 */
	public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }
	/**
	 * Only opens the menu; closing goes through the cancel button or the picks in onClick, which
	 * hide it without animation.
	 */
	private void dropDownMenu() {
        if (profileDropDownMenuLayout.getVisibility() == View.INVISIBLE) {
        	dropDownSlideAnimation();
        }
        
    }
    private void dropDownSlideAnimation() {
        if (profileDropDownMenuLayout.getVisibility() == View.INVISIBLE) {
        	profileDropDownMenuLayout.setVisibility(View.VISIBLE);
            // Slides the menu up from 300 px below its place to its final spot over 500 ms.
            animSlide = new TranslateAnimation(0, 0, 300, 0);
            animSlide.setDuration(500);
            profileDropDownMenuLayout.startAnimation(animSlide);
            animSlide.setInterpolator(new AccelerateInterpolator());
        } else {
        	// The menu is made INVISIBLE at once while the 500 ms slide down runs.
        	profileDropDownMenuLayout.setVisibility(View.INVISIBLE);
            animSlide = new TranslateAnimation(0, 0, 0, 300);
            animSlide.setDuration(500);
            profileDropDownMenuLayout.startAnimation(animSlide);
            animSlide.setInterpolator(new AccelerateInterpolator());
        }
	}
	/**
	 * Shows one panel and its divider; the other two panels go GONE, while their dividers go
	 * INVISIBLE so they keep their space in the tab row.
	 */
	private void checkVisibility(RelativeLayout visibleView,RelativeLayout firstLayout, RelativeLayout secondLayout,
			View visibleDivider, View firstView, View secondView) {
		
			visibleView.setVisibility(View.VISIBLE);
			firstLayout.setVisibility(View.GONE);
			secondLayout.setVisibility(View.GONE);
			visibleDivider.setVisibility(View.VISIBLE);
			firstView.setVisibility(View.INVISIBLE);
			secondView.setVisibility(View.INVISIBLE);
	
	}
	/**
	 * Call to send a logout api
	 */
	private void LogoutApiCall(){
		// HttpAsyncTask takes a JSON object with the URL, method and payload; its reply comes back
		// to httpResult as "logout_successful".
		JSONObject data = new JSONObject();
		try{
			String sLogoutApi = getString(R.string.web_service_url).concat("/users/logout");
			data.put("requestUrl", sLogoutApi);
			data.put("requestMethod","GET");
			data.put("data", "");			

			HttpAsyncTask httpasynctask=new HttpAsyncTask(data,this,this);
			httpasynctask.execute(data);			
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void httpResult(String sResult) {
		JSONObject oResult;
		try {
			oResult = new JSONObject(sResult);
			
			if(oResult.getString("responseCode").equalsIgnoreCase("1")){
           	 if(oResult.getString("responseType").equalsIgnoreCase("add_user_profile_image")){
           		 popUp.createDialog(this, R.layout.popup_common, getString(R.string.success_text),oResult.getString("responseMessage"));
           	 }else if(oResult.getString("responseType").equalsIgnoreCase("user_image")){
           		// Resizes the picture view to the profile dimensions before the server image is
           		// loaded into it.
           		RelativeLayout.LayoutParams profileImageLayouts = (android.widget.RelativeLayout.LayoutParams)ivProfileImage.getLayoutParams();
				     profileImageLayouts.width=(int)getResources().getDimension(R.dimen.profile_imageview_width);
				     profileImageLayouts.height=(int)getResources().getDimension(R.dimen.profile_imageview_height);
				     ivProfileImage.setLayoutParams(profileImageLayouts);
				     ImageLoader imageLoader = ImageLoader.getInstance();
			         // Universal Image Loader is set up with its default configuration before
			         // displayImage loads the returned URL.
			         imageLoader.init(ImageLoaderConfiguration.createDefault(this));
			         imageLoader.displayImage(oResult.getString("user_image_path"), ivProfileImage);
           	}else if(oResult.getString("responseType").equalsIgnoreCase("logout_successful")){
            	// After logout the session and global user values are cleared and
            	// CategoryListActivity opens.
            	deleteUserSession();
           	 	unsetGlobalVariables();
           	 	Intent intent = new Intent(getApplicationContext(),CategoryListActivity.class);
           	 	startActivity(intent);
           }
        }
		} catch (Exception e) {
			e.printStackTrace();
		}

		
	}
	/**
	 * With no logged-in user (id 0) the panel shows but names, counts and picture stay as the
	 * layout defines them, and no request is sent.
	 */
	public void profileView() {
		checkVisibility(profileLayout,localKnowledgeLayout,savedLayout,profileDivider,localKnowledgeDivider,savedDivider);
		if ( GlobalApplication.nLoggedinUserId != 0) {
			tvProfileName.setText(GlobalApplication.sFirstname);
			tvProfileSurname.setText(GlobalApplication.sLastname);
			
			List<HashMap<String, String>> aPlaceLikes = getTotalLikes();
			showLikes(aPlaceLikes);

			List<HashMap<String, String>> aPlaceReviews = getTotalReviews();
			showReviews(aPlaceReviews);
			// The picture arrives later through httpResult under responseType "user_image".
			getProfilePicApi();
		}
	}

	public void savedView() {
		checkVisibility(savedLayout,profileLayout,localKnowledgeLayout,savedDivider,profileDivider,localKnowledgeDivider);
		// Reloads both places and routes each time the panel opens, still filtered by any selected
		// categories.
		displaySavedData(BOTH_ROUTE_AND_PLACE_DATA);
		
	}

	public void localKnowledgeView() {
		checkVisibility(localKnowledgeLayout,profileLayout,savedLayout,localKnowledgeDivider,profileDivider,savedDivider);
	}
	/**
	 * Api to Upload profile Pic
	 */
	protected void uploadProfilePicApi() {

		try{
			JSONObject data = new JSONObject();
			// The file part is added only when sFilePath is set; the user id part is always sent.
			MultipartEntity aProfilePostData = new MultipartEntity();
            try {
            	if(sFilePath.length()>0){
    	    		String contentType = "image/jpeg";
    	    	   	File capturedImage = new File(sFilePath);	
    	             ContentBody mediaFileBody = new FileBody(capturedImage, contentType);
    	             aProfilePostData.addPart("file_name", mediaFileBody);
    	    	}
            	aProfilePostData.addPart("id_user",new StringBody(String.valueOf(GlobalApplication.nLoggedinUserId)));
            } catch (UnsupportedEncodingException e) {
            	e.printStackTrace();
            }
			
			data.put("requestUrl",getString(R.string.web_service_url).concat("/users/adduserprofileimage"));
			data.put("requestMethod","MULTIPARTPOST");
			// The multipart entity object itself goes into "data", paired with the "MULTIPARTPOST"
			// method string.
			data.put("data", aProfilePostData);
			
			HttpAsyncTask httpasynctask=new HttpAsyncTask(data,this,this);
			httpasynctask.execute(data);			
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Api to Fetch Profile Pic based on user id
	 */
	private void getProfilePicApi() {
		
		JSONObject data = new JSONObject();
		try{
			// The user id goes into the URL path as "id_user=" followed by the number, and the
			// reply comes back to httpResult.
			String sGetProfilePic = getString(R.string.web_service_url).concat("/users/userprofileimage/id_user="+String.valueOf(GlobalApplication.nLoggedinUserId));
			data.put("requestUrl", sGetProfilePic);
			data.put("requestMethod","GET");
			data.put("data", "");			

			HttpAsyncTask httpasynctask=new HttpAsyncTask(data,this,this);
			httpasynctask.execute(data);			
		}catch (JSONException e) {
			e.printStackTrace();
		}		

	}
}
