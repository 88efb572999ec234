/*
 * Stand-in for Google Maps' UiSettings (see GoogleMap.java in this folder).
 */
package com.google.android.gms.maps;

public class UiSettings {

	private boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
