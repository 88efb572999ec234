/*
 * Binds a list of route place rows to a grid, with each cell showing the row's PLACE_COUNT text. A
 * holder cached in each inflated cell's tag lets recycled cells skip the view lookup.
 */
package com.si.aroundcaorle1.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.activities.AroundRouteDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid adapter for the places of a route: each cell shows the place's number in the route over a
 * marker.
 */
public class RoutePlaceAdapter extends BaseAdapter {

	Context context;
	int layout;
	ArrayList<HashMap<String, String>> data;

	public RoutePlaceAdapter(Context context, int layout, ArrayList<HashMap<String, String>> arr) {
		this.context = context;
		this.data = arr;
		this.layout = layout;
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
		// Always 0; rows have no stable id.
		return 0;
	}

	static class ViewHolderItem {
		TextView tvPlaceCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderItem viewHolder;
		if (convertView == null) {
			// The context must be an Activity for this cast to succeed.
			LayoutInflater vi = ((Activity) context).getLayoutInflater();
			convertView = vi.inflate(layout, parent, false);
			viewHolder = new ViewHolderItem();
			viewHolder.tvPlaceCount = (TextView) convertView.findViewById(R.id.route_details_place_count);
			// Every view this method inflates gets its holder here, and the else branch reads it
			// back when the view is reused.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderItem) convertView.getTag();
		}
		// A row without PLACE_COUNT yields null, which setText shows as empty text.
		viewHolder.tvPlaceCount.setText(data.get(position).get(AroundRouteDetailActivity.PLACE_COUNT));
		return convertView;
	}
}
