/*
 * Holds one city entry: an integer id, title, city, contact data (phone, email, address, zip
 * code), category, description, cover and logo label, a position as two doubles, and a list of
 * Item sub-sections. It moves three ways. It goes through an Android Parcel via writeToParcel, the
 * Parcel constructor and CREATOR. It goes into a database row via getContentValues and comes out
 * of one via fromCursor, and both use the string constants as keys. setLocation and getLocation
 * convert the coordinate pair to and from an android.location.Location.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO object
 */
public class CityItem implements Parcelable {

    /**
     * Table and column names shared by getContentValues and fromCursor. Renaming a constant
     * changes the key on both sides at once.
     */
    public static final String TABLE_NAME = "CityItem";
    public static final String ID = "id";
    public static final String CITY = "city";
    public static final String TITLE ="title";
    public static final String PHONE = "phone";
    public static final String ADDRESS = "address";
    public static final String EMAIL = "email";
    public static final String ZIP_CODE = "zip_code";
    public static final String CATEGORY = "category";
    public static final String DESCRIPTION = "description";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String COVER = "cover";
    public static final String LOGO_LABEL = "logo_label";

    @JsonRequired
    public int id;

    public String city;

    public String title;

    public String phone;

    public String zip_code;

    public String email;

    public String address;

    public String category;

    public String description;

    public String cover;

    public String logo_label;

    /**
     * Both coordinates default to 0.0 when never set, which getLocation turns into a Location at
     * latitude 0, longitude 0.
     */
    public  double latitude;

    public double longitude;

    /**
     * Travels through a Parcel but not through the database: getContentValues leaves it out, and
     * fromCursor leaves it null.
     */
    public List<Item> sub_sections;

    public CityItem(){

    }

    public CityItem(int id, String title, String city, String phone, String zip_code, String email, String address, String category, String description, String logo_label, String cover,double latitude,double longitude,List<Item> sub_sections) {
        this.id = id;
        this.title = title;
        this.city = city;
        this.phone = phone;
        this.zip_code = zip_code;
        this.email = email;
        this.address = address;
        this.category = category;
        this.description = description;
        this.logo_label = logo_label;
        this.cover = cover;
        this.latitude = latitude;
        this.longitude = longitude;
        this.sub_sections = sub_sections;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here (id, city, title, email, address, category, description, zip_code,
     * phone, cover, logo_label, latitude, longitude, sub_sections) differs from the declaration
     * order. The Parcel constructor must match it exactly. Swapping two string writes, such as
     * email and address, would silently swap their values on the other side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(id);
            dest.writeString(city);
            dest.writeString(title);
            dest.writeString(email);
            dest.writeString(address);
            dest.writeString(category);
            dest.writeString(description);
            dest.writeString(zip_code);
            dest.writeString(phone);
            dest.writeString(cover);
            dest.writeString(logo_label);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
            dest.writeList(sub_sections);
        }catch (Exception e){
            new ExceptionUtils(e);
        }

    }

    /**
     * Parcel calls this to rebuild a CityItem. It returns null only if the Parcel constructor
     * throws.
     */
    public static final Creator<CityItem> CREATOR = new Creator<CityItem>() {
        @Override
        public CityItem createFromParcel(Parcel in) {
            try {
                return new CityItem(in);
            }catch (Exception e){
                new ExceptionUtils(e);
            }
            return null;
        }

        @Override
        public CityItem[] newArray(int size) {
            try {
                return new CityItem[size];
            }catch (Exception e){
                new ExceptionUtils(e);
            }
            return null;

        }
    };

    /**
     * Mirrors writeToParcel read for read. A new empty ArrayList is made first because readList
     * fills the list it is given, restoring each element with Item's class loader. If an exception
     * stops the reads part-way, the remaining fields keep their defaults.
     */
    public CityItem(Parcel in) {
        try {
            id = in.readInt();
            city = in.readString();
            title = in.readString();
            email = in.readString();
            address = in.readString();
            category = in.readString();
            description = in.readString();
            zip_code = in.readString();
            phone = in.readString();
            cover = in.readString();
            logo_label = in.readString();
            latitude = in.readDouble();
            longitude = in.readDouble();
            sub_sections = new ArrayList<>();
            in.readList(sub_sections,Item.class.getClassLoader());
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    /**
     * Copies only latitude and longitude; all other Location data is dropped. With a null
     * location, the exception is caught before either field changes, so both keep their old
     * values.
     */
    public void setLocation(Location location) {
        try {
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    /**
     * Builds a new Location on each call and sets only latitude and longitude on it. Changing the
     * returned object does not change this item.
     */
    public Location getLocation() {
        try {
            Location location = new Location("");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            return location;
        }catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }


    /**
     * Keys every value by the class constants, with latitude and longitude stored as doubles.
     * sub_sections is not included, so a row read back through fromCursor has no sub-sections.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues cv = new ContentValues();
            cv.put(ID,id);
            cv.put(CITY,city);
            cv.put(TITLE,title);
            cv.put(EMAIL,email);
            cv.put(ADDRESS,address);
            cv.put(PHONE,phone);
            cv.put(ZIP_CODE,zip_code);
            cv.put(CATEGORY,category);
            cv.put(LOGO_LABEL,logo_label);
            cv.put(COVER,cover);
            cv.put(DESCRIPTION,description);
            cv.put(LATITUDE,latitude);
            cv.put(LONGITUDE,longitude);
            return cv;
        }catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }


    /**
     * Reads the cursor's current row, finding each column by name, so the column order in the
     * query does not matter. sub_sections stays null on the result. If any lookup or read throws,
     * null is returned rather than a partly filled item.
     */
    public static CityItem fromCursor(Cursor cursor){
        try {
            CityItem ci = new CityItem();
            ci.id = cursor.getInt(cursor.getColumnIndex(ID));
            ci.city = cursor.getString(cursor.getColumnIndex(CITY));
            ci.title = cursor.getString(cursor.getColumnIndex(TITLE));
            ci.email = cursor.getString(cursor.getColumnIndex(EMAIL));
            ci.address = cursor.getString(cursor.getColumnIndex(ADDRESS));
            ci.phone = cursor.getString(cursor.getColumnIndex(PHONE));
            ci.category = cursor.getString(cursor.getColumnIndex(CATEGORY));
            ci.logo_label = cursor.getString(cursor.getColumnIndex(LOGO_LABEL));
            ci.cover = cursor.getString(cursor.getColumnIndex(COVER));
            ci.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
            ci.zip_code = cursor.getString(cursor.getColumnIndex(ZIP_CODE));
            ci.latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
            ci.longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
            return ci;
        }catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    public String toString() {
        try {
            // sub_sections is printed through the list's own toString, which calls toString on
            // each element, and prints "null" when the list is absent.
            return "CityItem{" +
                    "address='" + address + '\'' +
                    ", id=" + id +
                    ", title='" + title + '\'' +
                    ", city='" + city + '\'' +
                    ", phone='" + phone + '\'' +
                    ", zip_code='" + zip_code + '\'' +
                    ", email='" + email + '\'' +
                    ", category='" + category + '\'' +
                    ", description='" + description + '\'' +
                    ", cover='" + cover + '\'' +
                    ", logo_label='" + logo_label + '\'' +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", sub_sections=" + sub_sections +
                    '}';
        }catch (Exception e){new ExceptionUtils(e);}
        return "";
    }
}
