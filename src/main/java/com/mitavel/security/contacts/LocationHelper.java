/*
 * Obtains one location fix synchronously: getLocation starts a LocationThread that prepares a
 * Looper, stores it here and calls requestLocation, then waits up to the timeout, quits the
 * looper, removes listeners and rounds the coordinates. The looper and lastLocation fields are
 * shared between the calling thread and the location thread.
 */
package com.mitavel.security.contacts;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class LocationHelper {

    private final String tag = "LBSTool";

    private Context context;
    private LocationManager locationManager;
    private LocationUpdateListener gpsListener, networkListener;
    private LocationThread locationThread;
    Looper looper;
    Location lastLocation;

    public LocationHelper() {
        context = AppContextHolder.getContext();
	locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Location getLocation(long timeout_ms) {
        // Cleared first so a fix from an earlier call isn't returned; a timeout of zero or less
        // becomes 10 seconds.
        lastLocation = null;
	locationThread = new LocationThread(this);
	locationThread.start();
	if(timeout_ms <= 0)
	    timeout_ms = 10 * 1000L;
	try {
	    locationThread.join(timeout_ms);
	    looper.quit();
	}
	catch(Exception e) {
	}
	finally {
	    stopUpdates();
	}
	roundCoordinates(lastLocation);
	return lastLocation;
    }

    private void roundCoordinates(Location location) {
	if(location == null)
	    return;
	try {
            // Locale.US keeps the decimal separator a dot so Double.valueOf can parse the text,
            // e.g. 37.12345678 becomes 37.123457; a parse failure leaves the location unchanged.
            double latitude   = Double.valueOf(String.format(Locale.US, "%.6f", location.getLatitude()));
            double longitude  = Double.valueOf(String.format(Locale.US, "%.6f", location.getLongitude()));
	    String provider = location.getProvider();
            if(provider == null) {
            }
	    location.setLatitude(latitude);
	    location.setLongitude(longitude);
	}
        catch(Exception e) {}
    }

    final void requestLocation() {
	// Runs on the location thread, so listener callbacks arrive on its looper. GPS is preferred;
	// the network provider is used only when enabled and wifi or mobile data is present. With
	// neither, the looper quits at once so the thread ends and getLocation stops waiting early.
	if(isGpsEnabled()) {
            Logger.debugTagged(tag, "get Location by gps");
	    gpsListener = new LocationUpdateListener(this);
	    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener, looper);
	}
	else if(isNetworkEnabled() && hasNetworkConnection()) {
            Logger.debugTagged(tag, "get Location by network");
	    networkListener = new LocationUpdateListener(this);
	    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener, looper);
	}
	else {
	    try { looper.quit(); } catch(Exception e){}
	}
    }

    public boolean isGpsEnabled() {
	return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public boolean hasNetworkConnection() {
	return isWifiEnabled() || hasMobileData();
    }

    public boolean isNetworkEnabled() {
	return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean hasMobileData() {
	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	// Any network type other than unknown counts as mobile data.
	return tm != null && tm.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN;
    }

    public boolean isWifiEnabled() {
	WifiManager wifi_manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	return wifi_manager.isWifiEnabled();
    }

    private void stopUpdates() {
        if(gpsListener != null) {
            locationManager.removeUpdates(gpsListener);
            gpsListener = null;
        }
        if(networkListener != null) {
            locationManager.removeUpdates(networkListener);
            networkListener = null;
        }
    }
}
