/*
 * Binds a list of route records, each a map of strings, to rows of a grid or list, reusing
 * recycled rows through a tag-held view holder. For each row, getView sizes the image and its
 * gradient to a square half the screen width, shows the title and the route's places one per line,
 * and loads the image with Glide. It also shows the favourite state and attaches a click handler.
 * The handler saves a favourite record to the local database through SiCommon and then calls
 * ParentActivity.refreshActivity. The context must be an Activity, because both the inflater and
 * the display metrics are taken from it by cast.
 */
package com.si.aroundcaorle1.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.activities.AroundListingActivity;
import com.si.aroundcaorle1.activities.ParentActivity;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.PopUpClass;
import com.si.aroundcaorle1.classes.SiCommon;

import java.util.ArrayList;
import java.util.HashMap;

public class ItinearyAdapter extends BaseAdapter {

	Context context;
	int layout;
	/**
	 * Holds the row map from the most recent getView or click, so each of those calls overwrites
	 * it and it reflects only the latest row touched.
	 */
	HashMap<String, String> result;
	ArrayList<HashMap<String, String>> data;
	int nCurrentPosition;

	// constructor or default function with parameter
	public ItinearyAdapter(Context context, int layout,
			ArrayList<HashMap<String, String>> arr) {
		this.context = context;
		this.data = arr;
		this.layout = layout;
	}

	// returns no of records
	@Override
	public int getCount() {
		// The list passed to the constructor is kept as is, so its current size is what the
		// adapter reports.
		return data.size();
	}

	// Store the current position
	public void setMyCurrentPosition(int nPosition) {
		nCurrentPosition = nPosition;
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
		RelativeLayout rlGridRouteItems;
		TextView tvRouteTitle, tvRoutePlaceTitle;
		ImageView ivRoutePlace, ivRouteFavButton, ivRoutePlaceGradient;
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
			viewHolder.tvRouteTitle = (TextView) convertView
					.findViewById(R.id.route_listing_route_view);
			viewHolder.ivRoutePlace = (ImageView) convertView
					.findViewById(R.id.route_listing_imageview);
			viewHolder.ivRoutePlaceGradient = (ImageView) convertView
					.findViewById(R.id.route_listing_imageviewgradient);
			viewHolder.ivRouteFavButton = (ImageView) convertView
					.findViewById(R.id.route_listing_favoriteButton);
			viewHolder.rlGridRouteItems = (RelativeLayout) convertView
					.findViewById(R.id.rl_gridvie_route_items_places);
			viewHolder.tvRoutePlaceTitle = (TextView) convertView
					.findViewById(R.id.route_listing_route_title);
			// The holder is stored on the row so recycled rows skip the findViewById lookups in
			// the else branch.
			convertView.setTag(viewHolder);

		} else {

			// get holder back...much faster than inflate
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		result = data.get(position);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int nScreenWidth = displayMetrics.widthPixels;
		// For a screen 1080 pixels wide, both the image and the gradient become 540 by 540 pixels.
		int nReducedImageHeightWidth = nScreenWidth / 2;

		/*
		 * Put Route image and image gradient at fix position of retina with
		 * same size
		 */
		String sCatgoryName = "r";
		// Sets the shared listing type to "r" on every row bind, a global that other code reads.
		GlobalApplication.sListingType = sCatgoryName;

		// The layout params are changed in place, so the image and gradient views must sit in a
		// RelativeLayout or the cast throws.
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) viewHolder.ivRoutePlace
				.getLayoutParams();
		params.width = nReducedImageHeightWidth;
		params.height = nReducedImageHeightWidth;

		RelativeLayout.LayoutParams paramsRoutePlaceGradient = (android.widget.RelativeLayout.LayoutParams) viewHolder.ivRoutePlaceGradient
				.getLayoutParams();
		paramsRoutePlaceGradient.width = nReducedImageHeightWidth;
		paramsRoutePlaceGradient.height = nReducedImageHeightWidth;

		viewHolder.tvRouteTitle
				.setText(result.get(AroundListingActivity.TITLE));

		String[] sarrTemp = new String[1];
		sarrTemp[0] = "";

		// The regex matches the literal separator "|]=". For example, "Duomo|]= Beach" becomes
		// "Duomo\nBeach\n", with each part trimmed and a trailing newline. A missing ROUTE_PLACE
		// value throws here.
		sarrTemp = result.get(AroundListingActivity.ROUTE_PLACE).split(
				"\\|]=");

		String sRoutePlaceDesc = "";
		for (int nLoop = 0; nLoop < sarrTemp.length; nLoop++) {
			sRoutePlaceDesc = sRoutePlaceDesc + sarrTemp[nLoop].trim() + "\n";
		}

		viewHolder.tvRoutePlaceTitle.setText(sRoutePlaceDesc);

		Glide.with(context)
				.load(result.get(AroundListingActivity.IMAGE))
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.into(viewHolder.ivRoutePlace);

		// The selected flag stores the inverse of the current state, which is the value a click
		// will save. It is false when the route is already a favourite ("1") and true otherwise.
		if (result.get(AroundListingActivity.ROUTE_IS_FAV).equalsIgnoreCase("1")) {
			viewHolder.ivRouteFavButton.setImageResource(R.drawable.favorite_appblue_icon);
			viewHolder.ivRouteFavButton.setSelected(false);
		} else {
			viewHolder.ivRouteFavButton.setImageResource(R.drawable.favorite_icon);
			viewHolder.ivRouteFavButton.setSelected(true);
		}

		/* put click listener on favorite image */
		viewHolder.ivRouteFavButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The row is read again from the position captured by the listener, because the
				// shared field may now hold a different row.
				result = data.get(position);
				// A user id of 0 is treated as not logged in, so the sign-up popup is shown
				// instead of saving.
				if (GlobalApplication.nLoggedinUserId == 0) {

					// create class object
					PopUpClass popUp = new PopUpClass(context);

					/* ASK USER TO SIGN UP */
					popUp.popupSignup();
				} else {
					// favorite flag from current selection
					int nFavorite = Boolean.valueOf(
							viewHolder.ivRouteFavButton.isSelected())
							.compareTo(false);

					String sDateTime = ParentActivity.currentDateTime();

					// save local db
					SiCommon odb = new SiCommon(Constants.PACKEGEDIRECTORYPATH,
							Constants.DBNAME);
					// The field names pair with the values below by index, so both arrays must
					// keep the same order and length.
					String[] fieldNames = new String[] { "id_user",
							"user_name", "id_entity", "entity_type",
							"is_favorite", "is_local", "created_at",
							"updated_at" };
					// The user name joins first and last name with the "=|][=" separator, and "R"
					// marks the entity as a route.
					String[] fieldValues = new String[] {
							String.valueOf(GlobalApplication.nLoggedinUserId),
							GlobalApplication.sFirstname + "=|][="
									+ GlobalApplication.sLastname,
							result.get(AroundListingActivity.ROUTE_ID), "R",
							String.valueOf(nFavorite), "1", sDateTime,
							sDateTime };
					odb.saveRecord("user_feedbacks_for_entities", fieldNames,
							fieldValues);

					viewHolder.ivRouteFavButton
							.setImageResource(R.drawable.favorite_appblue_icon);

					ParentActivity.refreshActivity(context);
				}
			}
		});
		return convertView;
	}

}
