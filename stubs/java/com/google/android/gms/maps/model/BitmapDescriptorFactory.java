/*
 * Stand-in for Google Maps' BitmapDescriptorFactory (a map renderer and service that can't be
 * had here). The default marker of any hue shows the platform's map pin.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(android.R.drawable.ic_menu_mylocation);
	}
}
