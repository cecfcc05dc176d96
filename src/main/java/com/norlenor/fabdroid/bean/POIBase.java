/*
 * Holds a point of interest's identity, address, contact details, images, categories, descriptive
 * text and floor-plan data, on top of the coordinates handled by GeolocableBean. id and name carry
 * JsonRequired. There are four constructors: two short ones that fill fifteen fields, and two full
 * ones that fill every field. Each kind comes with and without latitude and longitude. POI extends
 * this class and copies every field through the full constructor with coordinates.
 */
package com.norlenor.fabdroid.bean;

import com.norlenor.fabdroid.gson.JsonRequired;

import java.util.HashMap;
import java.util.List;

public class POIBase extends GeolocableBean {
    public static final String TAG = "POIBase";

    @JsonRequired
    public int id;

    @JsonRequired
    public String name;

    public String address;

    public String zip_code;

    public String city;

    public String website;

    public String phone;

    public String email;

    public String map_category;

    public String emergencies_category;

    public String photo;

    public String cover;

    public String image;

    public String subtitle;

    public String category;

    public String category_id;

    public String directory_category;

    public String description_title;

    public String description;

    public String indoor_coordinates;

    /**
     * A map of maps keyed by strings; its keys are whatever the data source supplies.
     */
    public HashMap<String, HashMap<String, String>> informations;

    /**
     * A boxed Boolean, so it may be null as well as true or false.
     */
    public Boolean is_favorite;

    public List<BlockLocation> floor_plan_blocks;

    public POIBase() {
        // Nothing to do here.
    }

    /**
     * The short constructors take their arguments in alphabetical order of field name, with id in
     * the middle. Since nearly all arguments are Strings, a swapped pair still compiles, so
     * callers must match the order by hand. website, email, category_id, description_title,
     * indoor_coordinates, informations, is_favorite and floor_plan_blocks are left null.
     */
    public POIBase(String _address, String _category, String _city, String _cover, String _description,
                   String _directory_category, String _emergencies_category, int _id, String _image,
                   String _map_category, String _name, String _phone, String _photo, String _subtitle,
                   String _zip_code) {
        super();
        this.id = _id;
        this.image = _image;
        this.name = _name;
        this.city = _city;
        this.phone = _phone;
        this.cover = _cover;
        this.photo = _photo;
        this.address = _address;
        this.category = _category;
        this.subtitle = _subtitle;
        this.zip_code = _zip_code;
        this.description = _description;
        this.map_category = _map_category;
        this.directory_category = _directory_category;
        this.emergencies_category = _emergencies_category;
    }

    /**
     * Same as the short constructor above, but also passes latitude and longitude to
     * GeolocableBean.
     */
    public POIBase(double latitude, double longitude, String _address, String _category, String _city, String _cover, String _description,
                   String _directory_category, String _emergencies_category, int _id, String _image,
                   String _map_category, String _name, String _phone, String _photo, String _subtitle,
                   String _zip_code) {
        super(latitude, longitude);
        this.id = _id;
        this.image = _image;
        this.name = _name;
        this.city = _city;
        this.phone = _phone;
        this.cover = _cover;
        this.photo = _photo;
        this.address = _address;
        this.category = _category;
        this.subtitle = _subtitle;
        this.zip_code = _zip_code;
        this.description = _description;
        this.map_category = _map_category;
        this.directory_category = _directory_category;
        this.emergencies_category = _emergencies_category;
    }

    /**
     * The full constructors take arguments in the order of the field declarations, not the
     * alphabetical order of the short ones. Moving between the two kinds therefore means
     * reordering every argument. The map and list are stored as given, not copied.
     */
    public POIBase(int id, String name, String address, String zip_code, String city, String website,
                   String phone, String email, String map_category, String emergencies_category, String photo,
                   String cover, String image, String subtitle, String category, String category_id,
                   String directory_category, String description_title, String description,
                   String indoor_coordinates, HashMap<String, HashMap<String, String>> informations,
                   Boolean is_favorite, List<BlockLocation> floor_plan_blocks) {
        super();
        this.id = id;
        this.name = name;
        this.address = address;
        this.zip_code = zip_code;
        this.city = city;
        this.website = website;
        this.phone = phone;
        this.email = email;
        this.map_category = map_category;
        this.emergencies_category = emergencies_category;
        this.photo = photo;
        this.cover = cover;
        this.image = image;
        this.subtitle = subtitle;
        this.category = category;
        this.category_id = category_id;
        this.directory_category = directory_category;
        this.description_title = description_title;
        this.description = description;
        this.indoor_coordinates = indoor_coordinates;
        this.informations = informations;
        this.is_favorite = is_favorite;
        this.floor_plan_blocks = floor_plan_blocks;
    }

    /**
     * Full constructor with coordinates; POI's copying constructor relies on this exact parameter
     * order.
     */
    public POIBase(double latitude, double longitude, int id, String name, String address,
                   String zip_code, String city, String website, String phone, String email,
                   String map_category, String emergencies_category, String photo, String cover,
                   String image, String subtitle, String category, String category_id,
                   String directory_category, String description_title, String description,
                   String indoor_coordinates, HashMap<String, HashMap<String, String>> informations,
                   Boolean is_favorite, List<BlockLocation> floor_plan_blocks) {
        super(latitude, longitude);
        this.id = id;
        this.name = name;
        this.address = address;
        this.zip_code = zip_code;
        this.city = city;
        this.website = website;
        this.phone = phone;
        this.email = email;
        this.map_category = map_category;
        this.emergencies_category = emergencies_category;
        this.photo = photo;
        this.cover = cover;
        this.image = image;
        this.subtitle = subtitle;
        this.category = category;
        this.category_id = category_id;
        this.directory_category = directory_category;
        this.description_title = description_title;
        this.description = description;
        this.indoor_coordinates = indoor_coordinates;
        this.informations = informations;
        this.is_favorite = is_favorite;
        this.floor_plan_blocks = floor_plan_blocks;
    }
}
