package com.si.aroundcaorle1.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.si.aroundcaorle1.R;
import com.si.aroundcaorle1.activities.InListingActivity;
import com.si.aroundcaorle1.classes.GlobalApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter for the grid of price filter buttons. Each click adds or removes a price in
 * InListingActivity's shared filter list.
 */
public class PriceAdapter extends BaseAdapter {

	Context context;
	int layout;
	HashMap<String, String> result;
	ArrayList<HashMap<String, String>> data;

	// constructor or default function with parameter
	public PriceAdapter(Context context, int layout,
			ArrayList<HashMap<String, String>> arr) {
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
		ImageView ivFilterPrice;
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
			viewHolder.ivFilterPrice = (ImageView) convertView
					.findViewById(R.id.grid_filter_prices_item);
			convertView.setTag(viewHolder);

		} else {

			// get holder back...much faster than inflate
			viewHolder = (ViewHolderItem) convertView.getTag();
		}

		result = data.get(position);

		// PRICE holds a drawable resource id as a decimal string. A non-numeric value throws
		// NumberFormatException.
		viewHolder.ivFilterPrice.setImageResource(Integer
				.parseInt(result.get(InListingActivity.PRICE)));
		// The tag carries PRICE_ID so the click handler can read the id from the clicked view.
		viewHolder.ivFilterPrice.setTag(result
				.get(InListingActivity.PRICE_ID));

		viewHolder.ivFilterPrice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String sPriceId = (String) v.getTag();

				// The selection is toggled first, so the check below sees the new state.
				viewHolder.ivFilterPrice.setSelected(!viewHolder.ivFilterPrice
						.isSelected());

				if (viewHolder.ivFilterPrice.isSelected()) {
					// Ids are stored wrapped in single quotes. remove must build the same quoted
					// string to find the entry.
					InListingActivity.alFilterPrices.add("'" + sPriceId + "'");
					viewHolder.ivFilterPrice
							.getBackground()
							.setColorFilter(
									Color.parseColor(GlobalApplication.sCategoryColorCode),
									PorterDuff.Mode.SRC_ATOP);
					viewHolder.ivFilterPrice.setColorFilter(
							Color.parseColor("#ffffff"),
							PorterDuff.Mode.SRC_ATOP);

				} else {
					InListingActivity.alFilterPrices.remove("'" + sPriceId
							+ "'");
					viewHolder.ivFilterPrice.getBackground().setColorFilter(
							Color.parseColor("#f0f0f0"),
							PorterDuff.Mode.SRC_ATOP);
					viewHolder.ivFilterPrice.setColorFilter(
							Color.parseColor("#9f9f9f"),
							PorterDuff.Mode.SRC_ATOP);
				}

				// The list's toString without brackets gives a comma-separated range. For example,
				// ['1','3'] becomes "'1', '3'", and an empty list gives "".
				InListingActivity.sFilterPriceRange = InListingActivity.alFilterPrices
				.toString().replace("[", "").replace("]", "");
			}
		});
		return convertView;
	}
}
