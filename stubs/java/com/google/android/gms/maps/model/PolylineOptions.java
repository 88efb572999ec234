/*
 * Stand-in for Google Maps' PolylineOptions (a map renderer and service that can't be had
 * here): the points, width and colour of a line.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	final List<LatLng> points = new ArrayList<LatLng>();
	/**
	 * Both start at 0 here; the library's default line is 10 pixels wide and black.
	 */
	float width;
	int color;

	public PolylineOptions addAll(Iterable<LatLng> newPoints) {
		for (LatLng point : newPoints) {
			points.add(point);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
