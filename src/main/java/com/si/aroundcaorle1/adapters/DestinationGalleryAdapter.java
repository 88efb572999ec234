/*
 * Reuses PlaceGalleryAdapter unchanged, pointing it at the destination detail's image key and
 * image view, so each row must carry its image under DESTINATION_DETAIL_IMAGE.
 */
package com.si.aroundcaorle1.adapters;

import android.content.Context;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.activities.AroundDestinationDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Gallery adapter for a destination's images: one image a row, loaded with Glide.
 */
public class DestinationGalleryAdapter extends PlaceGalleryAdapter {

	public DestinationGalleryAdapter(Context context, int layout, ArrayList<HashMap<String, String>> arr) {
		super(context, layout, arr, AroundDestinationDetailActivity.DESTINATION_DETAIL_IMAGE, R.id.destination_detail_image);
	}
}
