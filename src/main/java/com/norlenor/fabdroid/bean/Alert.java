/*
 * Serializable holder for an alert report: a user id, a photo reference, a category, a postal
 * address with zip code and city, coordinates kept as strings, and a description. The full
 * constructor copies each argument into the field of the same name, and the empty one leaves every
 * field at its default.
 */
package com.norlenor.fabdroid.bean;

import java.io.Serializable;

/**
 * POJO Alert Object
 */
public class Alert implements Serializable {
    public static final String TAG = Alert.class.getSimpleName();

    public int user_id;
    public String photo;
    public String category;
    public String address;
    public String zip_code;
    public String city;
    public String latitude;
    public String longitude;
    public String description;


    public Alert(){

    }

    public Alert(int user_id, String photo, String category, String address, String zip_code, String city, String latitude, String longitude, String description) {
        this.city = city;
        this.photo = photo;
        this.user_id = user_id;
        this.address = address;
        this.category = category;
        this.zip_code = zip_code;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
    }


}
