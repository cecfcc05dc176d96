/*
 * Adds a distance to the POIBase point-of-interest data, so that places can carry how far they are
 * from something. Three constructors fill the base fields from explicit arguments or an existing
 * POIBase, while POI(float) leaves them at their defaults. Only the copying constructor rounds the
 * distance.
 */
package com.norlenor.fabdroid.bean;

import com.norlenor.monsherif.utils.ExceptionUtils;

public class POI extends POIBase {
    public static final String TAG = "POI";

    public float distance;

    /**
     * Uses the short base constructor, so website, email, category_id, description_title,
     * indoor_coordinates, informations, is_favorite and floor_plan_blocks stay null; the distance
     * is stored unrounded.
     */
    public POI(String _address, String _category, String _city, String _cover, String _description,
               String _directory_category, String _emergencies_category, int _id, String _image,
               String _map_category, String _name, String _phone, String _photo, String _subtitle,
               String _zip_code, float _distance) {
        super(_address, _category, _city, _cover, _description,
                _directory_category, _emergencies_category, _id, _image,
                _map_category, _name, _phone, _photo, _subtitle,
                _zip_code);
        this.distance = _distance;
    }

    public POI(float _distance) {
        super();
        this.distance = _distance;
    }

    /**
     * Same fields as the constructor above, plus coordinates passed to the base; the distance is
     * also stored unrounded.
     */
    public POI(double latitude, double longitude, String _address, String _category, String _city, String _cover, String _description,
               String _directory_category, String _emergencies_category, int _id, String _image,
               String _map_category, String _name, String _phone, String _photo, String _subtitle,
               String _zip_code, float _distance) {
        super(latitude,
                longitude,
                _address,
                _category,
                _city,
                _cover,
                _description,
                _directory_category,
                _emergencies_category,
                _id,
                _image,
                _map_category,
                _name,
                _phone,
                _photo,
                _subtitle,
                _zip_code);
        this.distance = _distance;
    }

    /**
     * Copies every POIBase field, including coordinates, from poi. The base is read field by
     * field, so a field added to POIBase must be added here too. A null poi throws before the body
     * runs.
     */
    public POI(POIBase poi, float _distance) {
        super(poi.latitude,
                poi.longitude,
                poi.id,
                poi.name,
                poi.address,
                poi.zip_code,
                poi.city,
                poi.website,
                poi.phone,
                poi.email,
                poi.map_category,
                poi.emergencies_category,
                poi.photo,
                poi.cover,
                poi.image,
                poi.subtitle,
                poi.category,
                poi.category_id,
                poi.directory_category,
                poi.description_title,
                poi.description,
                poi.indoor_coordinates,
                poi.informations,
                poi.is_favorite,
                poi.floor_plan_blocks);
        try {
            // Math.round on a float returns an int, so the distance is rounded to the nearest
            // whole number and widened back to float: 12.5f becomes 13.0f, 12.4f becomes 12.0f.
            this.distance = Math.round(_distance);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
