/*
 * Receives location updates for LocationHelper, keeps the first fix in the helper, and quits the
 * helper's looper. Quitting ends the loop, so later fixes are not waited for.
 */
package com.mitavel.security.contacts;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Takes the first fix for LocationHelper and ends the helper's location loop.
 */
class LocationUpdateListener implements LocationListener {
	final LocationHelper helper;

	LocationUpdateListener(LocationHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onLocationChanged(Location location) {
		// The fix is stored before the looper quits, so the code that resumes after the loop can
		// read it.
		helper.lastLocation = location;
		helper.looper.quit();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
