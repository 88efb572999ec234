/*
 * Stand-in for Google Maps' SupportMapFragment (a map renderer and service that can't be had
 * here): its view is a plain frame in which the GoogleMap stand-in shows each marker as a small
 * view.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout mapView = new LinearLayout(inflater.getContext());
		getMap().attach(mapView);
		return mapView;
	}

	public GoogleMap getMap() {
		// Never null here; the library's getMap gives null until the fragment's view is ready.
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
