/*
 * Binds place search results, each a map of strings, into list rows that show the name, price
 * band, like count, overall rate, picture, favourite icon and a LikeView. Rows reuse views through
 * a ViewHolderItem kept as the view's tag, and the picture is sized from the screen width at every
 * bind. The favourite and like handlers, when a user is logged in, save a feedback record to the
 * local database through SiCommon and then call ParentActivity.refreshActivity. With no logged-in
 * user they open the signup popup instead.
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
import com.facebook.share.widget.LikeView;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.activities.ParentActivity;
import com.si.aroundcaorle1.activities.SearchPlacesActivity;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GlobalApplication;
import com.si.aroundcaorle1.classes.PopUpClass;
import com.si.aroundcaorle1.classes.SiCommon;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchPlaceAdapter extends BaseAdapter
{
	/**
	 * Cast to Activity for the inflater and the window manager, so it must be an Activity.
	 */
	Context context;//Declaring context
	/**
	 * Rows are keyed by the SearchPlacesActivity constants; getView and both click handlers read
	 * entries by position from this list.
	 */
	ArrayList<HashMap<String, String>> data;
	int layout;
	
	public SearchPlaceAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data) 
	{
		this.context = context;
		this.data = data;
		this.layout = layoutResourceId;
	}

	@Override
	public int getCount() 
	{
		return data.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		final ViewHolderItem viewHolder;
		
		if (convertView == null) {
		
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(layout, parent, false);
			viewHolder = new ViewHolderItem();
			
			viewHolder.tvSearchPlaceTitle = (TextView) view.findViewById(R.id.search_place_title_view);
			viewHolder.tvSearchPlacePrice = (TextView) view.findViewById(R.id.search_place_price_view);
			viewHolder.ivSearchPlace = (ImageView) view.findViewById(R.id.search_place_imageview);
			viewHolder.ivSearchGradient = (ImageView) view.findViewById(R.id.search_place_imageviewGradient);
			viewHolder.tvSearchPlaceLike = (TextView) view.findViewById(R.id.search_place_like_tv);
			viewHolder.tvSearchPlaceRate = (TextView) view.findViewById(R.id.search_place_rate_tv);
			viewHolder.searchPlaceFavImage = (ImageView) view.findViewById(R.id.search_place_favoriteButton);
			viewHolder.searchPlaceLikeLayout = (RelativeLayout) view.findViewById(R.id.search_place_like_layout);
			
			view.setTag(viewHolder);
		} 
		else {
			viewHolder = (ViewHolderItem) view.getTag();
		}

		// Shared across all rows and reassigned here on each bind, which is why both click
		// handlers read data.get(position) again before using it.
		result = data.get(position);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	    int nScreenWidth = displaymetrics.widthPixels;
	  
	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.ivSearchGradient.getLayoutParams();
	    
		layoutParams.width = nScreenWidth;
		// Keeps a 1080:435 shape for the image and its gradient: a 1080 px wide screen gives 435
		// px, and a 720 px screen gives 720*435/1080 = 290 px, with integer division rounding
		// down.
		layoutParams.height = (nScreenWidth * 435) / 1080;
		
		layoutParams = (RelativeLayout.LayoutParams) viewHolder.ivSearchPlace.getLayoutParams();
		layoutParams.width = nScreenWidth;
		layoutParams.height = (nScreenWidth * 435) / 1080;
		
	    viewHolder.tvSearchPlaceTitle.setText(result.get(SearchPlacesActivity.SEARCH_PLACE_NAME));
	    
	    // SEARCH_PRICE_RANGE is matched without case to L, M or H. Any other value leaves the
	    // price text empty, and a null value throws.
	    viewHolder.tvSearchPlacePrice.setText("");
	    if(result.get(SearchPlacesActivity.SEARCH_PRICE_RANGE).equalsIgnoreCase(Constants.PRICE_LOW)) 
		{
			viewHolder.tvSearchPlacePrice.setText(R.string.price_$);
		}
		else if(result.get(SearchPlacesActivity.SEARCH_PRICE_RANGE).equalsIgnoreCase(Constants.PRICE_MEDIUM)) 
		{
			viewHolder.tvSearchPlacePrice.setText(R.string.price_$$);
		}
		else if(result.get(SearchPlacesActivity.SEARCH_PRICE_RANGE).equalsIgnoreCase(Constants.PRICE_HIGH)) 
		{
			viewHolder.tvSearchPlacePrice.setText(R.string.price_$$$);
		}
	
		viewHolder.tvSearchPlaceLike.setText(result.get(SearchPlacesActivity.SEARCH_PLACE_LIKES));
		
		/*************** Get overall place rate **************/
		float fUserRate = 0;
		int nUserCount = 0;
		
		// Rates are a comma list; an empty string skips the loop, leaving a sum and a count of
		// zero.
		if(result.get(SearchPlacesActivity.SEARCH_PLACE_RATE).length() > 0)
		{
			String[] aPlaceRates = result.get(SearchPlacesActivity.SEARCH_PLACE_RATE).split(",");
			
			for(String sUserRate : aPlaceRates)
			{
				// Entries of zero or below are not counted as votes; an entry that is not a number
				// throws NumberFormatException.
				if(Float.parseFloat(sUserRate) > 0)
				{
					fUserRate += Float.parseFloat(sUserRate);
					nUserCount++;
				}
			}
		} 
		
		// The admin rate always counts as one extra vote. For admin 4 and user rates "5,0,3", the
		// sum is 4+5+3 = 12 over 2+1 votes, giving 4.0.
		String sUserRate = ParentActivity.stringToTloatOneDecimalValue(((Float.parseFloat(result.get(SearchPlacesActivity.SEARCH_ADMIN_RATE)) + fUserRate) / (nUserCount + 1)));
		viewHolder.tvSearchPlaceRate.setText(sUserRate);
		
		// Glide loads the media URL into the picture view and stores the transformed result on
		// disk; each bind starts a new load for this view.
		Glide.with(context).load(result.get(SearchPlacesActivity.SEARCH_PLACE_MEDIA)).diskCacheStrategy(DiskCacheStrategy.RESULT).into(viewHolder.ivSearchPlace);
		
		// The selected flag stores the opposite of the favourite state: a favourite ("1") is
		// unselected and any other value is selected. The click handler reads it back to pick the
		// value it writes.
		if(result.get(SearchPlacesActivity.SEARCH_PLACE_FAVORITE).equalsIgnoreCase("1")) 
		{
			viewHolder.searchPlaceFavImage.setImageResource(R.drawable.favorite_appblue_icon);
			viewHolder.searchPlaceFavImage.setSelected(false);
		}
		else { 
			viewHolder.searchPlaceFavImage.setImageResource(R.drawable.favorite_icon);
			viewHolder.searchPlaceFavImage.setSelected(true);
		}
	
		
		final ViewHolderItem item = viewHolder;
		viewHolder.searchPlaceFavImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				result = data.get(position);
				
				if(GlobalApplication.nLoggedinUserId == 0) { 
					
					new PopUpClass(context).popupSignup();
				} else{
					// Converts the selected flag to a number: true.compareTo(false) is 1 and
					// false.compareTo(false) is 0, so a place that is not a favourite is saved
					// with is_favorite 1, and a favourite is saved with 0.
					int nFavorite = Boolean.valueOf(item.searchPlaceFavImage.isSelected()).compareTo(false);
					
					String sDateTime = ParentActivity.currentDateTime();
					
					SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
					String[] fieldNames = {"id_user", "user_name", "id_entity", "entity_type", "is_favorite", "is_local", "created_at", "updated_at"};

					// The user name is first and last name joined by a fixed separator; is_local
					// is "1" and entity_type is "P", with the same time used for both timestamps.
					String[] fieldValues = {String.valueOf(GlobalApplication.nLoggedinUserId), 
								 String.valueOf(GlobalApplication.sFirstname) + "=|][=" +
								 String.valueOf(GlobalApplication.sLastname), 
								 result.get(SearchPlacesActivity.SEARCH_PLACE_ID), 
			    		 		 "P", String.valueOf(nFavorite), "1", sDateTime, sDateTime};

					oDb.saveRecord("user_feedbacks_for_entities", fieldNames, fieldValues);
					
					item.searchPlaceFavImage.setImageResource(R.drawable.favorite_appblue_icon);
					
					ParentActivity.refreshActivity(context);
				}
			}
		});
		
		/************** Like button state and listener **************/
		if(result.get(SearchPlacesActivity.SEARCH_PLACE_IS_LIKE).equalsIgnoreCase("1"))
		{
			// A place already liked gets a disabled layout, so its click handler does not run; the
			// like count text is the same in both branches.
			viewHolder.searchPlaceLikeLayout.setEnabled(false);
			viewHolder.tvSearchPlaceLike.setText(result.get(SearchPlacesActivity.SEARCH_PLACE_LIKES));
		} 
		else {
			viewHolder.searchPlaceLikeLayout.setEnabled(true);
			viewHolder.tvSearchPlaceLike.setText(result.get(SearchPlacesActivity.SEARCH_PLACE_LIKES));
		}
		
		viewHolder.searchPlaceLikeLayout.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				
				// Re-read at click time, because the shared field may by then hold a different
				// row.
				result = data.get(position);
				
				if(GlobalApplication.nLoggedinUserId == 0) { 
					
					PopUpClass popUp = new PopUpClass(context);
					popUp.popupSignup();
				} else
				{
					
					result = data.get(position);
					String sDateTime = ParentActivity.currentDateTime();
    		
					SiCommon oDb = new SiCommon(Constants.PACKEGEDIRECTORYPATH, Constants.DBNAME);
					// Same record shape as the favourite handler, but with is_liked always "1";
					// there is no path here that unlikes a place.
					String[] fieldNames = {"id_user", "user_name", "id_entity", "entity_type", "is_liked", "is_local", "created_at", "updated_at"};
    		
					String[] fieldValues = {String.valueOf(GlobalApplication.nLoggedinUserId), 
    				 					 String.valueOf(GlobalApplication.sFirstname) + "=|][=" +
    				 					 String.valueOf(GlobalApplication.sLastname), 
    				 					 result.get(SearchPlacesActivity.SEARCH_PLACE_ID), 
    				 					 "P", "1", "1", sDateTime, sDateTime};
    				            
					oDb.saveRecord("user_feedbacks_for_entities", fieldNames, fieldValues);
							
					item.tvSearchPlaceLike.setText(result.get(SearchPlacesActivity.SEARCH_PLACE_LIKES));
					// Disabling blocks a second like on this row until refreshActivity rebuilds
					// the screen.
					item.searchPlaceLikeLayout.setEnabled(false);
					
					item.tvSearchPlaceLike.setText(result.get(SearchPlacesActivity.SEARCH_PLACE_LIKES));
						
					ParentActivity.refreshActivity(context);
				}
			}
		});
		
		// FB_PAGE_ID must be non-null, since length() is called on it.
		String sFbPageId = result.get(SearchPlacesActivity.FB_PAGE_ID);
		
		// An empty FB_PAGE_ID clears the LikeView a reused row may hold; otherwise it shows the
		// page's Open Graph like box with its count inline.
		if(sFbPageId.length() > 0) {
			
			LikeView likeView = (LikeView) view.findViewById(R.id.likeView);
			likeView.setLikeViewStyle(LikeView.Style.BOX_COUNT);
			likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
			likeView.setObjectIdAndType(sFbPageId, LikeView.ObjectType.OPEN_GRAPH);
		} else {
			((LikeView) view.findViewById(R.id.likeView)).setObjectIdAndType(null, LikeView.ObjectType.OPEN_GRAPH);
		}
		
		return view;
	
	}
	
	/**
	 * Last row bound or clicked; it is written by getView and by both click handlers.
	 */
	HashMap<String, String> result;

	//ViewHolder class
	static class ViewHolderItem
	{
		TextView tvSearchPlaceTitle;
		TextView tvSearchPlacePrice;
		TextView tvSearchPlaceLike;
		TextView tvSearchPlaceRate;
		ImageView ivSearchPlace;
		ImageView ivSearchGradient;
		ImageView searchPlaceFavImage;
		
		RelativeLayout searchPlaceLikeLayout;
	}
}
