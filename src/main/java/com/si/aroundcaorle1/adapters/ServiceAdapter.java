/*
 * Feeds a grid of service icons that work as toggle filters. Each row of data is a map keyed by
 * InListingActivity.SERVICE_NAME and SERVICE_ID, and getView binds it to a recycled cell through
 * ViewHolderItem, picks the icon drawable from the name and sizes the cell to a third of the
 * screen width. Tapping an icon adds or removes its id in the static
 * InListingActivity.alFilterServices list and rewrites InListingActivity.sFilterServices, so
 * selection state lives in that shared list and not in the adapter. The context must be an
 * Activity, because getView casts it to reach the inflater and the window manager.
 */
package com.si.aroundcaorle1.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.activities.InListingActivity;
import com.si.aroundcaorle1.classes.GlobalApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceAdapter extends BaseAdapter {

	Context context;
	ArrayList<HashMap<String, String>> data;
	HashMap<String, String> result;
	int layout;

	/**
	 * resource is the cell layout inflated for each new view, and it must contain the three ids
	 * looked up in getView; the list is kept by reference, not copied.
	 */
	public ServiceAdapter(Context context, int resource, ArrayList<HashMap<String, String>> arraylist) {
		this.context = context;
		data = arraylist;
		this.layout = resource;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolderItem item;

		// Only a fresh view is inflated and has its children looked up; a recycled view brings its
		// holder back through the tag.
		if (convertView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layout, parent, false);
			item = new ViewHolderItem();
			item.tvServiceTitle = (TextView) convertView.findViewById(R.id.grid_filter_tv_services_name);
			item.ivServiceImage = (ImageView) convertView.findViewById(R.id.grid_filter_services_image);
			item.seviceLayout = (LinearLayout) convertView.findViewById(R.id.grid_filter_service_main_layout);
			convertView.setTag(item);
		} else {
			item = (ViewHolderItem) convertView.getTag();
		}

		// maps service names to the suffix of their drawable resource
		final HashMap<String, String> aServiceNames = new HashMap<String, String>();
		// Most names map to themselves; only jewels and extra differ, giving service_jewelry and
		// service_accessories.
		aServiceNames.put("wine", "wine");
		aServiceNames.put("wifi", "wifi");
		aServiceNames.put("watersport", "watersport");
		aServiceNames.put("vegetarian", "vegetarian");
		aServiceNames.put("vegan", "vegan");
		aServiceNames.put("sweets", "sweets");
		aServiceNames.put("shoes", "shoes");
		aServiceNames.put("seaview", "seaview");
		aServiceNames.put("pizza", "pizza");
		aServiceNames.put("pet", "pet");
		aServiceNames.put("night", "night");
		aServiceNames.put("jewels", "jewelry");
		aServiceNames.put("food", "food");
		aServiceNames.put("fish", "fish");
		aServiceNames.put("disabled", "disabled");
		aServiceNames.put("cocktail", "cocktail");
		aServiceNames.put("clothes", "clothes");
		aServiceNames.put("forkids", "forkids");
		aServiceNames.put("breakfast", "breakfast");

		aServiceNames.put("bike", "bike");
		aServiceNames.put("beer", "beer");
		aServiceNames.put("extra", "accessories");
		aServiceNames.put("pool", "pool");
		aServiceNames.put("meat", "meat");

		
		// result is a field that is overwritten on every bind, which is why the click listener
		// takes its id from the view tag instead.
		result = data.get(position);
		
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int nScreenWidth = displaymetrics.widthPixels;
	
		LinearLayout.LayoutParams seviceLayoutParams = (LinearLayout.LayoutParams) item.seviceLayout.getLayoutParams();
		// A third of the screen width per cell, so a 1080 px wide screen gives 360 px and three
		// icons fit across.
		seviceLayoutParams.width = nScreenWidth/3;
		
		item.tvServiceTitle.setText(result.get(InListingActivity.SERVICE_NAME));

		String sImageName = result.get(InListingActivity.SERVICE_NAME);
		// The drawable name comes from the map, so wifi gives service_wifi; a name missing from
		// the map gives service_null, and getIdentifier returns 0 when no drawable matches.
		int resID = context.getResources().getIdentifier("service_"+aServiceNames.get(sImageName),"drawable","com.si.aroundcaorle1");
		
		item.ivServiceImage.setImageResource(resID);
		// A reused cell shows whether this service is in the filter, not its last service.
		item.ivServiceImage.setSelected(InListingActivity.alFilterServices.contains(result.get(InListingActivity.SERVICE_ID)));
		// A colour of 0 is fully transparent, so with SRC_ATOP it leaves the icon as drawn, while
		// a selected icon gets the category tint.
		item.ivServiceImage.setColorFilter(item.ivServiceImage.isSelected() ? Color.parseColor(GlobalApplication.sCategoryColorCode) : 0, PorterDuff.Mode.SRC_ATOP);
		// The id travels on the tag so the listener reads the service now bound to this recycled
		// cell.
		item.ivServiceImage.setTag(result.get(InListingActivity.SERVICE_ID));
		item.ivServiceImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String sServiceId = (String) v.getTag();				

				// The state is toggled first, and the new state then decides whether the id is
				// added to or removed from the shared filter list.
				item.ivServiceImage.setSelected(!item.ivServiceImage.isSelected());
				if(item.ivServiceImage.isSelected()){
					InListingActivity.alFilterServices.add(sServiceId);
					item.ivServiceImage.setColorFilter(Color.parseColor(GlobalApplication.sCategoryColorCode), PorterDuff.Mode.SRC_ATOP);
				}else{
					InListingActivity.alFilterServices.remove(sServiceId);
					item.ivServiceImage.setColorFilter(0, PorterDuff.Mode.SRC_ATOP);
				}
								
				// List.toString joins the ids with a comma and a space inside brackets, so ids 3
				// and 7 become [3, 7] and then 3, 7; an empty list gives an empty string.
				String sFilters = InListingActivity.alFilterServices.toString();
				sFilters = sFilters.replace("[", "");
				sFilters = sFilters.replace("]", "");				
				InListingActivity.sFilterServices = sFilters;
			}
		});
		
		
		return convertView;
	}

	/**
	 * Holds the cell's three child views so that a recycled cell skips findViewById.
	 */
	static class ViewHolderItem {
		TextView tvServiceTitle;
		ImageView ivServiceImage;
		LinearLayout seviceLayout;
	}
}
