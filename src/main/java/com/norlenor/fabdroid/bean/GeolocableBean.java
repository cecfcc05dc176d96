package com.norlenor.fabdroid.bean;

import com.norlenor.fabdroid.database.FabdroidContract;

import java.io.Serializable;

/**
 * Base of every bean that has a position (Event, POIBase, User, Job). The field names are the
 * JSON keys and the columns of FabdroidContract.GeolocableBean.
 */
public abstract class GeolocableBean implements Serializable {

    public static final String LATITUDE = FabdroidContract.GeolocableBean.COLUMN_NAME_LATITUDE;
    public static final String LONGITUDE = FabdroidContract.GeolocableBean.COLUMN_NAME_LONGITUDE;

    public double latitude;
    public double longitude;

    public GeolocableBean() {
    }

    public GeolocableBean(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
