package com.norlenor.fabdroid.alert;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.norlenor.fabdroid.gms.GPSService;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The test device's Google Play services and geocoding service, which Robolectric's device lacks
 * (its Play services answer "missing", and a Geocoder made by the app finds nothing): Play services
 * are there, and the geocoder knows the addresses a test gives it, by position (the nearest) and by
 * name.
 */
final class Device {

    static final Class<?>[] SHADOWS = {PlayServices.class, Geocoding.class};

    private static final List<Address> ADDRESSES = new ArrayList<>();

    private Device() {
    }

    /** An address the geocoder knows. */
    static Address address(String line, String zipCode, String city, double latitude, double longitude) {
        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, line);
        address.setPostalCode(zipCode);
        address.setLocality(city);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        ADDRESSES.add(address);
        return address;
    }

    static void forgetAddresses() {
        ADDRESSES.clear();
    }

    /** Android runs the app's GPSService when the app binds it (Robolectric only binds services it is given). */
    static void runsGpsService() {
        Application app = RuntimeEnvironment.getApplication();
        GPSService service = Robolectric.setupService(GPSService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPSService.class), service.onBind(null));
    }

    /**
     * A camera app that takes pictures for other apps, and the media store that Android asks to
     * scan the file a picture goes to (it knows the file by its path).
     */
    static void hasCamera() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The device's position, as its GPS gives it. */
    static void at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    @Implements(GooglePlayServicesUtilLight.class)
    public static class PlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<>();
            Address nearest = null;
            for (Address a : ADDRESSES) {
                if (nearest == null || distance(a, latitude, longitude) < distance(nearest, latitude, longitude)) nearest = a;
            }
            if (nearest != null && maxResults > 0) found.add(nearest);
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            for (Address a : ADDRESSES) {
                String full = a.getAddressLine(0) + " " + a.getPostalCode() + " " + a.getLocality();
                if (full.equalsIgnoreCase(name.trim()) && found.size() < maxResults) found.add(a);
            }
            return found;
        }

        private static double distance(Address a, double latitude, double longitude) {
            return Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude);
        }
    }

    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
