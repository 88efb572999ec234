/*
 * Stand-in for Google Maps' CameraUpdate (see GoogleMap.java in this folder): the bounds or
 * position the camera is to show.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	final LatLngBounds bounds;
	final CameraPosition position;

	CameraUpdate(LatLngBounds bounds, CameraPosition position) {
		this.bounds = bounds;
		this.position = position;
	}
}
