/*
 * Keeps the most recent position reported by the GPS and network providers and serves it to
 * clients bound in the same process through GPSBinder. onCreate registers the service as listener
 * on each provider enabled at that moment, onLocationChanged stores each fix, and getLocation
 * returns it, falling back to the providers' last known fixes until one arrives. stopUsingGPS,
 * also run by onDestroy, removes the listener.
 */
package com.norlenor.fabdroid.gms;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Follows the device's position through the GPS and network providers, for the screens that
 * show distances and routes. The Application starts and binds it (FabdroidApplication.gpsService).
 */
public class GPSService extends Service implements LocationListener {

    public static final String TAG = "GPSService";

    /**
     * Updates come at most every 10 000 ms (10 s) and only after the device has moved at least 10
     * metres.
     */
    private static final long MIN_TIME_MS = 10000;
    private static final float MIN_DISTANCE_M = 10;

    private final IBinder binder = new GPSBinder();
    private LocationManager locationManager;
    private Location location;

    /**
     * A bound client casts the IBinder from onBind to this class and calls getService to reach the
     * service object directly.
     */
    public class GPSBinder extends Binder {
        public GPSService getService() {
            return GPSService.this;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A provider disabled at this point is skipped, and since onProviderEnabled does
            // nothing, it is not listened to later while this instance lives.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * The last position received, else the providers' last known one; null when none is known.
     */
    @SuppressLint("MissingPermission")
    public Location getLocation() {
        try {
            // Before any fix arrives, GPS is tried before network; the fallback is returned but
            // not stored, so it is looked up again on each call.
            if (location == null && locationManager != null) {
                for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                    Location known = locationManager.getLastKnownLocation(provider);
                    if (known != null) return known;
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return location;
    }

    public void stopUsingGPS() {
        try {
            if (locationManager != null) locationManager.removeUpdates(this);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onDestroy() {
        stopUsingGPS();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both providers feed this one field, so the latest fix wins whichever provider sent it.
        this.location = location;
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
