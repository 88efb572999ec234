/*
 * Stand-in for Google Maps' CameraUpdateFactory (see GoogleMap.java in this folder).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
		// Width, height and padding are dropped here; the library's update fits the bounds into
		// that size less the padding.
		return new CameraUpdate(bounds, null);
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(null, position);
	}
}
