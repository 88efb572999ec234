/*
 * Binds review rows, each a map of strings, into a list. getView inflates the row layout only when
 * no recycled view is passed in, caches its child views in a ViewHolderItem stored as the view's
 * tag, and then fills that holder from the row at the given position. Each bind writes the author
 * name with the review's month and year, the title and text parsed from a JSON comment, and a star
 * count taken from the rate's integer part. The text is folded to two lines until the read-more
 * row is tapped, and tints come from GlobalApplication.sCategoryColorCode.
 */
package com.si.aroundcaorle1.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.activities.InPlaceDetailActivity;
import com.si.aroundcaorle1.classes.Constants;
import com.si.aroundcaorle1.classes.GlobalApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

//-------------------------------------------------------------------------------------------------
// REVIEW ADAPTER CLASS
//-------------------------------------------------------------------------------------------------
public class ReviewAdapter extends BaseAdapter 
{
	/**
	 * Cast to Activity in getView to get the layout inflater, so the adapter must be built with an
	 * Activity, not another Context.
	 */
	Context context;//Declaring context
	/**
	 * Rows are keyed by the InPlaceDetailActivity REVIEW_ constants; getCount and getItem read
	 * this list directly, so changes to it show after the next redraw.
	 */
	ArrayList<HashMap<String, String>> data;
	/**
	 * Layout resource inflated for each new row; it must hold every id that getView looks up.
	 */
	int layout;

	public ReviewAdapter(Context context, int layoutResourceId, ArrayList<HashMap<String, String>> data) 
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
		// Every row reports id 0, so list positions are the only way rows are told apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A non-null convertView already carries a ViewHolderItem tag from an earlier inflation,
		// so only the else branch runs for it.
		View view = convertView;
		final ViewHolderItem viewHolder;
		if (convertView == null) {

			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			view = inflater.inflate(layout, parent, false);
			viewHolder = new ViewHolderItem();
			
			// The font is loaded from the assets folder for each newly inflated row; a recycled
			// row keeps the typeface it got when it was first built.
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
			
			viewHolder.tvReviewUserName = (TextView) view.findViewById(R.id.in_review_tv_username);
			viewHolder.tvReviewUserName.setTypeface(tf);
			viewHolder.tvReviewUserName.setTextColor(Color.parseColor("#282828"));
			
			viewHolder.tvReadMore = (TextView) view.findViewById(R.id.in_review_tv_readmore);
			viewHolder.tvReadMore.setTypeface(tf);
			viewHolder.tvReadMore.setTextColor(Color.parseColor("#282828"));
			
			viewHolder.tvReviewComment = (TextView) view.findViewById(R.id.in_review_tv_comment);
			viewHolder.tvReviewComment.setTypeface(tf);
			viewHolder.tvReviewComment.setTextColor(Color.parseColor("#282828"));
			
			viewHolder.tvReviewDecription = (TextView) view.findViewById(R.id.in_review_tv_comment_description);
			viewHolder.tvReviewDecription.setTypeface(tf);
			viewHolder.tvReviewDecription.setTextColor(Color.parseColor("#282828"));
			
			viewHolder.inReviewRateLayout = (LinearLayout) view.findViewById(R.id.in_review_layout_rate);
			
			viewHolder.inReviewRateImage1 = (ImageView) view.findViewById(R.id.in_review_star_image1);
			viewHolder.inReviewRateImage2 = (ImageView) view.findViewById(R.id.in_review_star_image2);
			viewHolder.inReviewRateImage3 = (ImageView) view.findViewById(R.id.in_review_star_image3);
			viewHolder.inReviewRateImage4 = (ImageView) view.findViewById(R.id.in_review_star_image4);
			viewHolder.inReviewRateImage5 = (ImageView) view.findViewById(R.id.in_review_star_image5);
			
			// The stars are tinted only when a row is inflated, so a recycled row keeps the
			// category colour that was current when it was first created.
			viewHolder.inReviewRateImage1.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
			viewHolder.inReviewRateImage2.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
			viewHolder.inReviewRateImage3.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
			viewHolder.inReviewRateImage4.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
			viewHolder.inReviewRateImage5.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
			
			viewHolder.inReviewReadMoreIcon = (ImageView) view.findViewById(R.id.in_review_iv_readmore_icon);
			viewHolder.readMoreLayout = (RelativeLayout) view.findViewById(R.id.in_review_readmore_layout);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) view.getTag();
		}

		// Shared field, overwritten on every bind; the click listeners below read rows through
		// position instead of relying on it.
		result = data.get(position);

		// Overrides the dark colour set at inflation, so the title always follows the current
		// category colour.
		viewHolder.tvReviewComment.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
		
		/******************** Change date format ********************/
		
		String sDate = null, sDateTime;
		
		try
		{
			// The stored date is parsed with Constants.DATABASEDATEFORMATE; a ParseException skips
			// the name line too, leaving whatever text a recycled row held.
			sDate = result.get(InPlaceDetailActivity.REVIEW_DATE);
			SimpleDateFormat inputFormat = new SimpleDateFormat(Constants.DATABASEDATEFORMATE);
			Date date = inputFormat.parse(sDate);
			
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			cal.setTime(date);
			
			// Only the part before the first "=" is shown as the name; a name without "=" is used
			// whole.
			String[] sUsername = result.get(InPlaceDetailActivity.REVIEW_USERNAME).split("=");
			
			// Gives, for example, "Name | <month>, <year>" with the month written out in full in
			// the device locale, and with no day or time.
			sDateTime = sUsername[0] + " | " + cal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + ", " + cal.get(Calendar.YEAR);  
			viewHolder.tvReviewUserName.setText(sDateTime);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		try
		{
			/***************** Change COMMENT format *****************/
			
			JSONObject jReviewResult = new JSONObject(result.get(InPlaceDetailActivity.REVIEW_COMMENT));
						
			// REVIEW_COMMENT must be a JSON object with "title" and "comment" keys; a missing key
			// or invalid JSON is caught, and the texts from a recycled row stay.
			viewHolder.tvReviewComment.setText(jReviewResult.getString("title"));
			viewHolder.tvReviewDecription.setText(jReviewResult.getString("comment"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Only the integer part counts: "3.5" splits into "3" and ".5", so three stars show. Any
		// other value, such as "0" or "6", matches no branch and leaves the stars as they were.
		String[] rateValString = result.get(InPlaceDetailActivity.REVIEW_RATE).split("\\.");
		
		if (rateValString[0].equalsIgnoreCase("1")) 
		{
				viewHolder.inReviewRateImage1.setVisibility(View.VISIBLE);
				viewHolder.inReviewRateImage2.setVisibility(View.GONE);
				viewHolder.inReviewRateImage3.setVisibility(View.GONE);
				viewHolder.inReviewRateImage4.setVisibility(View.GONE);
				viewHolder.inReviewRateImage5.setVisibility(View.GONE);
		} 
		else if (rateValString[0].equalsIgnoreCase("2")) 
		{
			viewHolder.inReviewRateImage1.setVisibility(View.VISIBLE);
			viewHolder.inReviewRateImage2.setVisibility(View.VISIBLE);
			viewHolder.inReviewRateImage3.setVisibility(View.GONE);
			viewHolder.inReviewRateImage4.setVisibility(View.GONE);
			viewHolder.inReviewRateImage5.setVisibility(View.GONE);
		} 
		else if (rateValString[0].equalsIgnoreCase("3")) 
		{
			viewHolder.inReviewRateImage1.setVisibility(View.VISIBLE);
			viewHolder.inReviewRateImage2.setVisibility(View.VISIBLE);
			viewHolder.inReviewRateImage3.setVisibility(View.VISIBLE);
			viewHolder.inReviewRateImage4.setVisibility(View.GONE);
			viewHolder.inReviewRateImage5.setVisibility(View.GONE);
		} 
		else if (rateValString[0].equalsIgnoreCase("4")) 
		{
			viewHolder.inReviewRateImage1.setVisibility(View.VISIBLE);
			viewHolder.inReviewRateImage2.setVisibility(View.VISIBLE);
			viewHolder.inReviewRateImage3.setVisibility(View.VISIBLE);
			viewHolder.inReviewRateImage4.setVisibility(View.VISIBLE);
			viewHolder.inReviewRateImage5.setVisibility(View.GONE);
		} 
		else if (rateValString[0].equalsIgnoreCase("5")) 
		{
			viewHolder.inReviewRateImage1.setVisibility(View.VISIBLE);
			viewHolder.inReviewRateImage2.setVisibility(View.VISIBLE);
			viewHolder.inReviewRateImage3.setVisibility(View.VISIBLE);
			viewHolder.inReviewRateImage4.setVisibility(View.VISIBLE);
			viewHolder.inReviewRateImage5.setVisibility(View.VISIBLE);
		}
		
		// A final copy is needed so the anonymous listeners below can reach the holder.
		final ViewHolderItem item = viewHolder;
		// A reused row starts folded again, as the layout does.
		item.readMoreLayout.setVisibility(View.GONE);
		// Two lines is the folded height, and the same number is the threshold tested in
		// onGlobalLayout.
		item.tvReviewDecription.setMaxLines(2);
		ViewTreeObserver vto = viewHolder.tvReviewDecription.getViewTreeObserver();
		
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener () {
			
			@Override
			public void onGlobalLayout() {
				// Removed on first call so the check runs once per bind rather than on every later
				// layout pass.
				item.tvReviewDecription.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				
				// Line count is read after layout; for example, a three-line description shows the
				// read-more row and tints its text and icon.
				if(item.tvReviewDecription.getLineCount() > 2) {
					
					item.readMoreLayout.setVisibility(View.VISIBLE);
					item.tvReadMore.setTextColor(Color.parseColor(GlobalApplication.sCategoryColorCode));
					item.inReviewReadMoreIcon.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
				}
			}
		});
		
		item.tvReadMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				item.readMoreLayout.setVisibility(View.GONE);
				// Unfolding lifts the line limit entirely; the next bind of this view folds it
				// back to two lines.
				item.tvReviewDecription.setMaxLines(Integer.MAX_VALUE);
			}
		});
		
		return view;
	}
	
	/**
	 * Holds the map for the most recent getView call, not for any one row.
	 */
	HashMap<String, String> result;

	/**
	 * Built once per inflated row and kept as the view's tag, so findViewById runs only at
	 * inflation.
	 */
	static class ViewHolderItem
	{
		TextView tvReviewUserName;
		TextView tvReviewComment;
		TextView tvReviewDecription;
		TextView tvReadMore;
		
		ImageView inReviewRateImage1;
		ImageView inReviewRateImage2;
		ImageView inReviewRateImage3;
		ImageView inReviewRateImage4;
		ImageView inReviewRateImage5;
		LinearLayout inReviewRateLayout;
		
		ImageView inReviewReadMoreIcon;
		RelativeLayout readMoreLayout;
	}
}
