package com.si.aroundcaorle1.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.activities.InPlaceDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gallery adapter for a place's images: one image a row, loaded with Glide.
 */
public class PlaceGalleryAdapter extends BaseAdapter {

	Context context;
	int layout;
	ArrayList<HashMap<String, String>> data;

	public PlaceGalleryAdapter(Context context, int layout, ArrayList<HashMap<String, String>> arr) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = ((Activity) context).getLayoutInflater();
			convertView = vi.inflate(layout, parent, false);
		}
		ImageView ivImage = (ImageView) convertView.findViewById(R.id.in_place_detail_image);
		Glide.with(context)
				.load(data.get(position).get(InPlaceDetailActivity.PLACE_DETAIL_IMAGE))
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.into(ivImage);
		return convertView;
	}
}
