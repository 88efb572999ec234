/*
 * Reads the position once, in the constructor; the getters only return that snapshot, so a fresher
 * position needs a new tracker.
 */
package com.si.aroundcaorle1.classes;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position from the GPS provider, or from the network provider
 * when GPS has none.
 */
public class GPSTracker {

	private boolean bCanGetLocation = false;
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] aProviders = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (String sProvider : aProviders) {
			if (locationManager.isProviderEnabled(sProvider)) {
				// Set as soon as any provider is enabled, even one with no last fix. In that case
				// canGetLocation is true while both coordinates stay 0.0.
				bCanGetLocation = true;
				Location location = locationManager.getLastKnownLocation(sProvider);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					// Stops at the first provider that has a fix, so an enabled GPS with no fix
					// falls through to the network provider.
					break;
				}
			}
		}
	}

	public boolean canGetLocation() {
		return bCanGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
