/*
 * Feeds an image gallery from a list of row maps. Each row's image reference is read under a
 * configurable key and loaded by Glide into a configurable image view of the inflated row. The
 * public constructor fixes the in-town place detail key and view, and subclasses pass their own
 * through the protected one.
 */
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
	String sImageKey;
	int nImageViewId;

	public PlaceGalleryAdapter(Context context, int layout, ArrayList<HashMap<String, String>> arr) {
		this(context, layout, arr, InPlaceDetailActivity.PLACE_DETAIL_IMAGE, R.id.in_place_detail_image);
	}

	/**
	 * sImageKey names the image in each row, nImageViewId the image view in the layout.
	 */
	protected PlaceGalleryAdapter(Context context, int layout, ArrayList<HashMap<String, String>> arr, String sImageKey, int nImageViewId) {
		this.context = context;
		this.data = arr;
		this.layout = layout;
		this.sImageKey = sImageKey;
		this.nImageViewId = nImageViewId;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are; only the image is bound again.
		if (convertView == null) {
			// The cast means the context must be an Activity; any other Context throws
			// ClassCastException here.
			LayoutInflater vi = ((Activity) context).getLayoutInflater();
			convertView = vi.inflate(layout, parent, false);
		}
		// Looked up on every call, since no holder is kept.
		ImageView ivImage = (ImageView) convertView.findViewById(nImageViewId);
		// The string stored under sImageKey is handed to Glide as the model. RESULT caches the
		// resized, transformed image on disk rather than the source.
		Glide.with(context)
				.load(data.get(position).get(sImageKey))
				.diskCacheStrategy(DiskCacheStrategy.RESULT)
				.into(ivImage);
		return convertView;
	}
}
