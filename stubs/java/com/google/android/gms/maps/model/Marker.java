/*
 * Stand-in for Google Maps' Marker (a map renderer and service that can't be had here): it
 * keeps its options and shows its icon in the small view the map gives it.
 */
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public final class Marker {

	private final MarkerOptions options;
	private ImageView view;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public void setView(ImageView view) {
		this.view = view;
		showIcon();
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void setIcon(BitmapDescriptor icon) {
		options.icon(icon);
		showIcon();
	}

	private void showIcon() {
		if (view != null && options.icon != null) {
			view.setImageResource(options.icon.resourceId);
		}
	}
}
