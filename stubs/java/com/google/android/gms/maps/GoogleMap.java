/*
 * Stand-in for Google Maps' GoogleMap (a map renderer and service that can't be had here). It
 * keeps the markers, lines and camera it is given, shows each marker as a small image view in
 * the map fragment's view, and a tap on one calls the marker click listener.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private ViewGroup mapView;
	private OnMarkerClickListener markerClickListener;
	private CameraUpdate camera;
	private boolean myLocationEnabled;

	void attach(ViewGroup mapView) {
		this.mapView = mapView;
		for (Marker marker : markers) {
			show(marker);
		}
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		if (mapView != null) {
			show(marker);
		}
		return marker;
	}

	private void show(final Marker marker) {
		ImageView markerView = new ImageView(mapView.getContext());
		marker.setView(markerView);
		markerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					// The listener's answer is ignored; the library moves the camera and opens the
					// info window when it returns false.
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		mapView.addView(markerView);
	}

	public void addPolyline(PolylineOptions options) {
		// Returns nothing and draws nothing here, where the library returns the Polyline it draws.
		polylines.add(options);
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		if (mapView != null) {
			mapView.removeAllViews();
		}
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public void animateCamera(CameraUpdate update) {
		camera = update;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
