package com.si.aroundcaorle1.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.share.widget.LikeView;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.activities.InListingActivity;
import com.si.aroundcaorle1.activities.ParentActivity;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.PopUpClass;
import com.si.aroundcaorle1.classes.SiCommon;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the place listing inside a category. The context must be an Activity, because
 * getView casts it.
 */
public class PlaceAdapter extends BaseAdapter {

	Context context;
	int layout;
	HashMap<String, String> result;
	ArrayList<HashMap<String, String>> data;

	// constructor or default function with parameter
	public PlaceAdapter(Context context, int layout, ArrayList<HashMap<String, String>> arr) {
		this.context = context;
		this.data = arr;
		this.layout = layout;
	}

	// returns no of records
	@Override
	public int getCount() {
		return data.size();
	}

	// Get data at position
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	// Item ID
	@Override
	public long getItemId(int position) {
		return 0;
	}

	// Holder of all UI control at listing
	static class ViewHolderItem {
		TextView tvPlaceTitle, tvPlaceRate, tvPlaceLike,tvPlacePrice;
		ImageView ivPlace, ivPlaceFavButton, ivPlaceGradient;
		RelativeLayout placeLikeLayout;
		LinearLayout inReviewRateLayout,seviceLayout;
	}
	
	// This overridden method will called at time of scrolling to inflate the
	// layout and set data to know control
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolderItem viewHolder;

		// check if the view already non-null and of a we can just update that
		// view
		if (convertView == null) {

			LayoutInflater vi = ((Activity) context).getLayoutInflater();
			convertView = vi.inflate(layout, parent, false);
			viewHolder = new ViewHolderItem();

			// Assign UI to control of xmal
			viewHolder.tvPlaceTitle = (TextView) convertView
					.findViewById(R.id.in_place_title_view);
			viewHolder.tvPlaceLike = (TextView) convertView
					.findViewById(R.id.in_place_list_like_tv);
			viewHolder.tvPlaceRate = (TextView) convertView
					.findViewById(R.id.in_place_list_star_tv);
			viewHolder.placeLikeLayout =  (RelativeLayout) convertView
					.findViewById(R.id.place_list_like_layout);
			viewHolder.tvPlacePrice =  (TextView) convertView
					.findViewById(R.id.in_place_price_view);
		 	
			viewHolder.ivPlace = (ImageView) convertView
					.findViewById(R.id.in_place_imageview);
			viewHolder.ivPlaceGradient = (ImageView) convertView
					.findViewById(R.id.in_place_imageviewGradient);
			viewHolder.ivPlaceFavButton = (ImageView) convertView
					.findViewById(R.id.in_place_list_favoriteButton);
			

			convertView.setTag(viewHolder);

		} else {

			// get holder back...much faster than inflate
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		// result is shared by all rows and overwritten on every bind. The listeners re-read
		// data.get(position) for that reason.
		result = data.get(position);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int nScreenWidth = displayMetrics.widthPixels;

		/* PUT IMAGE AND IMAGE GRADIENT IN PROPORTION IN RETINA AND BIGGER */
		int nReducedImageHeightWidth = (nScreenWidth * 435) / 1080;

		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewHolder.ivPlaceGradient
				.getLayoutParams();
		params.width = nScreenWidth;
		params.height = nReducedImageHeightWidth;

		RelativeLayout.LayoutParams paramsPlaceImg = (android.widget.RelativeLayout.LayoutParams) viewHolder.ivPlace
				.getLayoutParams();
		paramsPlaceImg.width = nScreenWidth;
		paramsPlaceImg.height = nReducedImageHeightWidth;

		Glide.with(context)
				.load(result.get(InListingActivity.PLACE_IMAGE))
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.into(viewHolder.ivPlace);

		viewHolder.tvPlaceTitle.setText(result.get(InListingActivity.PLACE_TITLE));
		
		//.. Set price to the price layout, empty for any other code
		viewHolder.tvPlacePrice.setText("");
		if(result.get(InListingActivity.PRICE_RATE).equalsIgnoreCase(Constants.PRICE_LOW)) {
			viewHolder.tvPlacePrice.setText(R.string.price_$);
		}
		else if(result.get(InListingActivity.PRICE_RATE).equalsIgnoreCase(Constants.PRICE_MEDIUM)) {
			viewHolder.tvPlacePrice.setText(R.string.price_$$);
		}
		else if(result.get(InListingActivity.PRICE_RATE).equalsIgnoreCase(Constants.PRICE_HIGH)) {
			viewHolder.tvPlacePrice.setText(R.string.price_$$$);
		}

		float fUserRate = 0;
		int nUserCount = 0;
		// PLACE_RATE is a comma-separated list of numbers. An empty string skips the loop, an
		// entry that is not a number throws NumberFormatException, and entries of 0 or less are
		// not counted.
		if (result.get(InListingActivity.PLACE_RATE).length() > 0) {
			String[] aPlaceRates = result.get(InListingActivity.PLACE_RATE)
					.split(",");

			
			String sUserRate = "";

			/*
			 * LOOP FOR ALL USER RATE TO CALCULATE AVERAGE
			 */
			for (int j = 0; j < aPlaceRates.length; j++) {
				sUserRate = aPlaceRates[j];

				if (Float.parseFloat(sUserRate) > 0) {
					fUserRate = fUserRate + Float.parseFloat(sUserRate);
					nUserCount = nUserCount + 1;
				}
			}
		}

		/*
		 * USE FORMULA FIRST USER ADMIN RATE 3.8 THEN 4 USER RATE, 3.8+4.5=8.3/2
		 * = 4.15
		 */
		String sUserRate = ParentActivity
				.stringToTloatOneDecimalValue((Float.parseFloat(result
						.get(InListingActivity.ADMIN_RATE)) + fUserRate) / (nUserCount + 1));

		// The admin rate counts as one extra vote. With admin 3 and rates "4,0,5", the result is
		// (3+4+5)/3 = 4.0. With no positive user rates, the admin rate is shown alone.
		viewHolder.tvPlaceRate.setText(sUserRate);
		 
		String sCatgoryName = ParentActivity
				.getCategoryName(InListingActivity.sPlaceCategoryName);

		// The icon name is built from the category, as favorite_<name>_icon. getIdentifier returns
		// 0 when no drawable has that name.
		final int resID = context.getResources().getIdentifier(
				"favorite_" + sCatgoryName + "_icon", "drawable",
				"com.si.aroundcaorle1");

		// The selected state is the inverse of the shown favourite state, and it is what the next
		// click saves.
		if (result.get(InListingActivity.PLACE_IS_FAV).equalsIgnoreCase("1")) {
			viewHolder.ivPlaceFavButton.setImageResource(resID);
			viewHolder.ivPlaceFavButton.setSelected(false);
		} else {
			viewHolder.ivPlaceFavButton
					.setImageResource(R.drawable.favorite_icon);
			viewHolder.ivPlaceFavButton.setSelected(true);
		}

		/* put click listener on favorite image */
		viewHolder.ivPlaceFavButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				result = data.get(position);
				// A logged-in click saves is_favorite as the selected state (true gives 1, false
				// gives 0). This toggles the stored value.
				if (GlobalApplication.nLoggedinUserId == 0) {

					// create class object
					PopUpClass popUp = new PopUpClass(context);

					/* ASK USER TO SIGN UP */
					popUp.popupSignup();
				} else {
					// favorite flag from current selection
					int nFavorite = Boolean.valueOf(
							viewHolder.ivPlaceFavButton.isSelected())
							.compareTo(false);
					result = data.get(position);

					String sDateTime = ParentActivity.currentDateTime();

					// save local db
					SiCommon odb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,
							Constants.DBNAME);
					String[] fieldNames = new String[] { "id_user",
							"user_name", "id_entity", "entity_type",
							"is_favorite", "is_local", "created_at",
							"updated_at" };
					String[] fieldValues = new String[] {
							String.valueOf(GlobalApplication.nLoggedinUserId),
							GlobalApplication.sFirstname + "=|][="
									+ GlobalApplication.sLastname,
							result.get(InListingActivity.IN_PLACE_ID), "P",
							String.valueOf(nFavorite), "1", sDateTime,
							sDateTime };
					odb.saveRecord("user_feedbacks_for_entities", fieldNames,
							fieldValues);

					viewHolder.ivPlaceFavButton.setImageResource(resID);

					ParentActivity.refreshActivity(context);
				}
			}
		});
		
		// Both branches show the same like count. Only whether the layout accepts clicks differs.
		if (result.get(InListingActivity.IS_LIKED).equalsIgnoreCase("1")) {
			viewHolder.placeLikeLayout.setEnabled(false);
			
			
			viewHolder.tvPlaceLike.setText(result.get(InListingActivity.PLACE_LIKE_COUNT));
		} else {
			viewHolder.placeLikeLayout.setEnabled(true);
			
			viewHolder.tvPlaceLike.setText(result.get(InListingActivity.PLACE_LIKE_COUNT));
		}

		viewHolder.placeLikeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				result = data.get(position);
				if (GlobalApplication.nLoggedinUserId == 0) {
					// create class object
					PopUpClass popUp = new PopUpClass(context);

					/* ASK USER TO SIGN UP */
					popUp.popupSignup();
				} else {
					result = data.get(position);
					String sDateTime = ParentActivity.currentDateTime();

					// save local db
					SiCommon odb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,
							Constants.DBNAME);
					// A like always saves is_liked "1". This listener never writes an unlike.
					String[] fieldNames = new String[] { "id_user",
							"user_name", "id_entity", "entity_type", "is_liked",
							"is_local", "created_at", "updated_at" };
					String[] fieldValues = new String[] {
							String.valueOf(GlobalApplication.nLoggedinUserId),
							GlobalApplication.sFirstname + "=|][="
									+ GlobalApplication.sLastname,
							result.get(InListingActivity.IN_PLACE_ID),
							"P", "1", "1", sDateTime, sDateTime };
					odb.saveRecord("user_feedbacks_for_entities", fieldNames,
							fieldValues);

					
					viewHolder.tvPlaceLike.setText(result.get(InListingActivity.PLACE_LIKE_COUNT));
					viewHolder.placeLikeLayout.setEnabled(false);
					 
					viewHolder.tvPlaceLike.setText(result.get(InListingActivity.PLACE_LIKE_COUNT));
					
					ParentActivity.refreshActivity(context);

				}
			}
		});
 

		/*
		 * FIND THE FACEBOOK BUTTON ON INFLATED LAYOUT TO DISPLAY DEFAULT IF FB
		 * ID IS AVAILABLE
		 */
		String sFbPageId = result.get(InListingActivity.FB_PAGE_ID);

		/* CHECK IF FACEBOOK PAGE HAS AN ID TO SHOW BUTTON FOR LIKE FEATURE */
		if (sFbPageId.length() > 0) {
			// The LikeView is configured only for rows with a page id. Otherwise the object a
			// previously bound row left in it is cleared.
			LikeView likeView = (LikeView) convertView
					.findViewById(R.id.likeView);
			likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
			likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
			likeView.setObjectIdAndType(sFbPageId, LikeView.ObjectType.OPEN_GRAPH);
		} else {
			((LikeView) convertView.findViewById(R.id.likeView)).setObjectIdAndType(null, LikeView.ObjectType.OPEN_GRAPH);
		}
		return convertView;
	}

}
