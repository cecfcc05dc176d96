/*
 * Holds general app settings as one flat record and moves it between a SQLite table and Java
 * objects: getContentValues maps the fields to columns for writing, fromCursor builds an instance
 * from the current Cursor row, and getGeneralSettingsFromDb fetches a row through
 * Repository.getLast and passes it to fromCursor. The string constants are the column keys in both
 * directions, so a written value reads back only when both methods use the same constant. Apart
 * from one list, every value is a String, flags and numbers included, and only getTownHallLocation
 * parses one. Each method catches exceptions, passes them to ExceptionUtils and returns null or an
 * empty string.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public class SettingsGeneral {

    public final static String TAG = "SettingsGeneral";
    /**
     * Table name passed to Repository.getLast when loading settings; the column keys below belong
     * to this table.
     */
    public final static String TABLE_NAME = "SettingsGeneral";
    public static final List<String> USER_ADDITIONAL_REQUIRED_FIELDS = null;

    /**
     * Column keys used both as ContentValues keys when writing and as Cursor column names when
     * reading; because both paths go through the same constant, changing a key's text changes the
     * column used by both at once.
     */
    public final static String USER_BLOCKED_EMAIL = "user_blocker_email";
    public final static String CONTACT_EMAIL = "contact_email";
    public final static String APPSTORE_URL = "appstore_url";
    public final static String PLAYSTORE_URL = "playstore_url";
    public final static String NORLENOR_URL = "norlenor_url";
    /**
     * The four border values and the town hall coordinates are kept as raw text; only the
     * coordinates are parsed here, by getTownHallLocation.
     */
    public final static String NORTH_WEST_BORDER = "north_west_border";
    public final static String NORTH_EAST_BORDER = "north_east_border";
    public final static String SOUTH_WEST_BORDER = "south_west_border";
    public final static String SOUTH_EAST_BORDER = "south_east_border";
    public final static String TOWN_HALL_COORDINATES = "town_hall_coordinates";
    public final static String TOWN_HALL_ADDRESS1 = "town_hall_address1";
    public final static String TOWN_HALL_ADDRESS2 = "town_hall_address2";
    public final static String TOWN_HALL_ZIP_CODE = "town_hall_zip_code";
    public final static String TOWN_HALL_CITY = "town_hall_city";
    public final static String TOWN_HALL_PHONE = "town_hall_phone";
    public final static String TWITTER_ACCOUNT = "twitter_account";
    public final static String AREA = "area";
    public final static String DEPARTMENT = "department";
    public final static String MAYOR = "mayor";
    public final static String GENTILE = "gentile";
    public final static String POPULATION = "population";
    public final static String CITY = "city";
    public final static String IOS_NOTIFICATION_APP_ID = "ios_notification_app_id";
    public final static String ANDROID_NOTIFICATION_APP_ID = "android_notification_app_id";
    public final static String MOBILE_BACKGROUND_COLOR = "mobile_background_color";
    /**
     * APP_ENABLED and the other flag-like keys such as HIDE_USER_PROFILE hold text, not booleans,
     * so their meaning depends on how callers compare the string.
     */
    public final static String APP_ENABLED = "app_enabled";
    public final static String ON_LAUNCH_ERROR_MESSAGE = "on_launch_error_message";
    public final static String HUB_VERSION = "hub_version";
    public final static String ZIP_CODE = "zip_code";
    public final static String HUB_NAVBAR_COLOR_FROM = "hub_navbar_color_from";
    public final static String HUB_NAVBAR_COLOR_TO = "hub_navbar_color_to";
    public final static String DISPLAY_LOGO_IN_HUB_NAVBAR = "display_logo_in_hub_navbar";
    public final static String HUB_NAVBAR_TITLE = "hub_navbar_title";
    public final static String HUB_BACKGROUND_COLOR = "hub_background_color";
    public final static String HIDE_USER_PROFILE = "hide_user_profile";
    public final static String GENERATE_USER_AT_FIRST_LAUNCH = "generate_user_at_first_launch";
    public final static String USER_ADDITIONAL_REQUIRED_FIELDS_AREA = "user_additional_required_fields_area";
    public final static String USER_LASTNAME_MAX_LENGTH = "user_lastname_max_length";
    public final static String USER_INVITATION_ENABLED = "user_invitation_enabled";
    public final static String PAGE_TOS = "page_tos";
    public final static String PAGE_LEGAL = "page_legal";
    public final static String GA_ANALYTICS = "ga_analytics";

    /**
     * One public, mutable field per column. All start as null with the no-argument constructor,
     * and fromCursor stores whatever getString returns for each column, so code reading these
     * fields must allow for null.
     */
    public String user_blocked_email;
    public String contact_email;
    public String appstore_url;
    public String playstore_url;
    public String north_west_border;
    public String north_east_border;
    public String south_west_border;
    public String south_east_border;
    public String town_hall_coordinates;
    public String town_hall_address1;
    public String town_hall_address2;
    public String town_hall_zip_code;
    public String town_hall_city;
    public String town_hall_phone;
    public String twitter_account;
    public String area;
    public String department;
    public String mayor;
    public String gentile;
    public String population;
    public String city;
    public String ios_notification_app_id;
    public String android_notification_app_id;
    public String mobile_background_color;
    public String app_enabled;
    public String on_launch_error_message;
    public String hub_version;
    public String zip_code;
    public String hub_navbar_color_from;
    public String hub_navbar_color_to;
    public String display_logo_in_hub_navbar;
    public String hub_navbar_title;
    public String hub_background_color;
    public String hide_user_profile;
    public String generate_user_at_first_launch;
    /**
     * The only non-String field and the only one with no column constant. getContentValues does
     * not write it and fromCursor does not read it, so an instance loaded from the table always
     * has it null.
     */
    public List<String> user_additional_required_fields;
    public String user_additional_required_fields_area;
    public String user_lastname_max_length;
    public String user_invitation_enabled;
    public String page_tos;
    public String page_legal;
    public String ga_analytics;
    public String norlenor_url;

    /**
     * Leaves every field null; fromCursor starts from this and fills the columns one by one.
     */
    public SettingsGeneral(){}

    /**
     * Assigns each argument to the field of the same name with no checks, so the list reference
     * passed in is shared with the caller. The parameters end with page_tos, ga_analytics,
     * page_legal, norlenor_url, which differs from the field order page_tos, page_legal,
     * ga_analytics, so a positional call must follow this signature or the ga_analytics and
     * page_legal values end up swapped.
     */
    public SettingsGeneral(String user_blocked_email, String contact_email, String appstore_url,
                           String playstore_url, String north_west_border, String north_east_border,
                           String south_west_border, String south_east_border, String town_hall_coordinates,
                           String town_hall_address1, String town_hall_address2, String town_hall_zip_code,
                           String town_hall_city, String town_hall_phone, String twitter_account,
                           String area, String department, String mayor, String gentile, String population,
                           String city, String ios_notification_app_id, String android_notification_app_id,
                           String mobile_background_color, String app_enabled, String on_launch_error_message,
                           String hub_version, String zip_code, String hub_navbar_color_from, String hub_navbar_color_to,
                           String display_logo_in_hub_navbar, String hub_navbar_title, String hub_background_color,
                           String hide_user_profile, String generate_user_at_first_launch,
                           List<String> user_additional_required_fields, String user_additional_required_fields_area,
                           String user_lastname_max_length, String user_invitation_enabled, String page_tos,
                           String ga_analytics, String page_legal, String norlenor_url) {
        this.user_blocked_email = user_blocked_email;
        this.contact_email = contact_email;
        this.appstore_url = appstore_url;
        this.playstore_url = playstore_url;
        this.north_west_border = north_west_border;
        this.north_east_border = north_east_border;
        this.south_west_border = south_west_border;
        this.south_east_border = south_east_border;
        this.town_hall_coordinates = town_hall_coordinates;
        this.town_hall_address1 = town_hall_address1;
        this.town_hall_address2 = town_hall_address2;
        this.town_hall_zip_code = town_hall_zip_code;
        this.town_hall_city = town_hall_city;
        this.town_hall_phone = town_hall_phone;
        this.twitter_account = twitter_account;
        this.area = area;
        this.department = department;
        this.mayor = mayor;
        this.gentile = gentile;
        this.population = population;
        this.city = city;
        this.ios_notification_app_id = ios_notification_app_id;
        this.android_notification_app_id = android_notification_app_id;
        this.mobile_background_color = mobile_background_color;
        this.app_enabled = app_enabled;
        this.on_launch_error_message = on_launch_error_message;
        this.hub_version = hub_version;
        this.zip_code = zip_code;
        this.hub_navbar_color_from = hub_navbar_color_from;
        this.hub_navbar_color_to = hub_navbar_color_to;
        this.display_logo_in_hub_navbar = display_logo_in_hub_navbar;
        this.hub_navbar_title = hub_navbar_title;
        this.hub_background_color = hub_background_color;
        this.hide_user_profile = hide_user_profile;
        this.generate_user_at_first_launch = generate_user_at_first_launch;
        this.user_additional_required_fields = user_additional_required_fields;
        this.user_additional_required_fields_area = user_additional_required_fields_area;
        this.user_lastname_max_length = user_lastname_max_length;
        this.user_invitation_enabled = user_invitation_enabled;
        this.page_tos = page_tos;
        this.page_legal = page_legal;
        this.ga_analytics = ga_analytics;
        this.norlenor_url = norlenor_url;
    }

    /**
     * Lists all 43 fields in declaration order as name='value' pairs; null fields print as null,
     * and the list prints through its own toString inside the quotes.
     */
    @Override
    public String toString() {

        try {
            return "SettingsGeneral{" +
                    "user_blocked_email='" + user_blocked_email + '\'' +
                    ", contact_email='" + contact_email + '\'' +
                    ", appstore_url='" + appstore_url + '\'' +
                    ", playstore_url='" + playstore_url + '\'' +
                    ", north_west_border='" + north_west_border + '\'' +
                    ", north_east_border='" + north_east_border + '\'' +
                    ", south_west_border='" + south_west_border + '\'' +
                    ", south_east_border='" + south_east_border + '\'' +
                    ", town_hall_coordinates='" + town_hall_coordinates + '\'' +
                    ", town_hall_address1='" + town_hall_address1 + '\'' +
                    ", town_hall_address2='" + town_hall_address2 + '\'' +
                    ", town_hall_zip_code='" + town_hall_zip_code + '\'' +
                    ", town_hall_city='" + town_hall_city + '\'' +
                    ", town_hall_phone='" + town_hall_phone + '\'' +
                    ", twitter_account='" + twitter_account + '\'' +
                    ", area='" + area + '\'' +
                    ", department='" + department + '\'' +
                    ", mayor='" + mayor + '\'' +
                    ", gentile='" + gentile + '\'' +
                    ", population='" + population + '\'' +
                    ", city='" + city + '\'' +
                    ", ios_notification_app_id='" + ios_notification_app_id + '\'' +
                    ", android_notification_app_id='" + android_notification_app_id + '\'' +
                    ", mobile_background_color='" + mobile_background_color + '\'' +
                    ", app_enabled='" + app_enabled + '\'' +
                    ", on_launch_error_message='" + on_launch_error_message + '\'' +
                    ", hub_version='" + hub_version + '\'' +
                    ", zip_code='" + zip_code + '\'' +
                    ", hub_navbar_color_from='" + hub_navbar_color_from + '\'' +
                    ", hub_navbar_color_to='" + hub_navbar_color_to + '\'' +
                    ", display_logo_in_hub_navbar='" + display_logo_in_hub_navbar + '\'' +
                    ", hub_navbar_title='" + hub_navbar_title + '\'' +
                    ", hub_background_color='" + hub_background_color + '\'' +
                    ", hide_user_profile='" + hide_user_profile + '\'' +
                    ", generate_user_at_first_launch='" + generate_user_at_first_launch + '\'' +
                    ", user_additional_required_fields='" + user_additional_required_fields + '\'' +
                    ", user_additional_required_fields_area='" + user_additional_required_fields_area + '\'' +
                    ", user_lastname_max_length='" + user_lastname_max_length + '\'' +
                    ", user_invitation_enabled='" + user_invitation_enabled + '\'' +
                    ", page_tos='" + page_tos + '\'' +
                    ", page_legal='" + page_legal + '\'' +
                    ", ga_analytics='" + ga_analytics + '\'' +
                    ", norlenor_url='" + norlenor_url + '\'' +
                    '}';
        } catch (Exception e) {
            // On failure the caller gets an empty string instead of an exception.
            new ExceptionUtils(e);
            return "";
        }
    }

    /**
     * Builds a Location from town_hall_coordinates read as latitude then longitude, e.g.
     * "48.85,2.35" gives latitude 48.85 and longitude 2.35. Returns null when the field is null,
     * has fewer than two parts or holds non-numeric text, because each of those throws inside the
     * try.
     */
    public Location getTownHallLocation() {
        try {
            // Only the first two comma-separated parts are used, and any further parts are
            // ignored. A value with a single part makes latLng[1] throw, which ends in the null
            // return.
            String[] latLng = town_hall_coordinates.split(",");
            Location location = new Location("");
            // Parsing as float before the value is widened to the double the setter takes keeps
            // only about seven significant digits, so 48.8566123 is stored as the nearest float
            // rather than exactly. Float.parseFloat ignores surrounding spaces, so "48.85, 2.35"
            // also parses.
            location.setLatitude(Float.parseFloat(latLng[0]));
            location.setLongitude(Float.parseFloat(latLng[1]));
            return location;
        } catch (Exception e) {
            // A failed parse is passed to ExceptionUtils and turned into null, so callers must
            // check the result before using it as a position.
            new ExceptionUtils(e);
            return null;

        }
    }




    /**
     * Builds the row to write, keyed by the column constants, with 42 entries: every String field,
     * null ones included as null values, while user_additional_required_fields is left out.
     * Returns null if building fails, in which case the caller has no row to write.
     */
    public ContentValues getContentValues(){

        try {
            ContentValues contentValues = new ContentValues();
            // Each key/field pair here must match the pair used in fromCursor, or a value saved
            // under one key would be read back into a different field.
            contentValues.put(USER_BLOCKED_EMAIL, user_blocked_email);
            contentValues.put(CONTACT_EMAIL, contact_email);
            contentValues.put(APPSTORE_URL, appstore_url);
            contentValues.put(PLAYSTORE_URL, playstore_url);
            contentValues.put(NORTH_WEST_BORDER, north_west_border);
            contentValues.put(NORTH_EAST_BORDER, north_east_border);
            contentValues.put(SOUTH_WEST_BORDER, south_west_border);
            contentValues.put(SOUTH_EAST_BORDER, south_east_border);
            contentValues.put(TOWN_HALL_COORDINATES, town_hall_coordinates);
            contentValues.put(TOWN_HALL_ADDRESS1, town_hall_address1);
            contentValues.put(TOWN_HALL_ADDRESS2, town_hall_address2);
            contentValues.put(TOWN_HALL_ZIP_CODE, town_hall_zip_code);
            contentValues.put(TOWN_HALL_CITY, town_hall_city);
            contentValues.put(TOWN_HALL_PHONE, town_hall_phone);
            contentValues.put(TWITTER_ACCOUNT, twitter_account);
            contentValues.put(AREA, area);
            contentValues.put(DEPARTMENT, department);
            contentValues.put(MAYOR, mayor);
            contentValues.put(GENTILE, gentile);
            contentValues.put(POPULATION, population);
            contentValues.put(CITY, city);
            contentValues.put(IOS_NOTIFICATION_APP_ID, ios_notification_app_id);
            contentValues.put(ANDROID_NOTIFICATION_APP_ID, android_notification_app_id);
            contentValues.put(MOBILE_BACKGROUND_COLOR, mobile_background_color);
            contentValues.put(APP_ENABLED, app_enabled);
            contentValues.put(ON_LAUNCH_ERROR_MESSAGE, on_launch_error_message);
            contentValues.put(HUB_VERSION, hub_version);
            contentValues.put(ZIP_CODE, zip_code);
            contentValues.put(HUB_NAVBAR_COLOR_FROM, hub_navbar_color_from);
            contentValues.put(HUB_NAVBAR_COLOR_TO, hub_navbar_color_to);
            contentValues.put(DISPLAY_LOGO_IN_HUB_NAVBAR, display_logo_in_hub_navbar);
            contentValues.put(HUB_NAVBAR_TITLE, hub_navbar_title);
            contentValues.put(HUB_BACKGROUND_COLOR, hub_background_color);
            contentValues.put(HIDE_USER_PROFILE, hide_user_profile);
            contentValues.put(GENERATE_USER_AT_FIRST_LAUNCH, generate_user_at_first_launch);
            contentValues.put(USER_ADDITIONAL_REQUIRED_FIELDS_AREA, user_additional_required_fields_area);
            contentValues.put(USER_LASTNAME_MAX_LENGTH, user_lastname_max_length);
            contentValues.put(USER_INVITATION_ENABLED, user_invitation_enabled);
            contentValues.put(PAGE_TOS, page_tos);
            contentValues.put(PAGE_LEGAL, page_legal);
            contentValues.put(GA_ANALYTICS, ga_analytics);
            contentValues.put(NORLENOR_URL, norlenor_url);
            return contentValues;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }


    /**
     * Reads the row the cursor already sits on and does not move it, so the caller must position
     * the cursor first and can step through rows itself. Any exception during the reads discards
     * the partly filled object and returns null, never a half-built instance.
     */
    public static SettingsGeneral fromCursor(Cursor cur) {

        try {
            SettingsGeneral settingsGeneral = new SettingsGeneral();
            // Columns are looked up by name rather than position, so the query may return them in
            // any order and may include extra columns.
            settingsGeneral.user_blocked_email = cur.getString(cur.getColumnIndex(USER_BLOCKED_EMAIL));
            settingsGeneral.contact_email = cur.getString(cur.getColumnIndex(CONTACT_EMAIL));
            settingsGeneral.appstore_url = cur.getString(cur.getColumnIndex(APPSTORE_URL));
            settingsGeneral.playstore_url = cur.getString(cur.getColumnIndex(PLAYSTORE_URL));
            settingsGeneral.north_west_border = cur.getString(cur.getColumnIndex(NORTH_WEST_BORDER));
            settingsGeneral.north_east_border = cur.getString(cur.getColumnIndex(NORTH_EAST_BORDER));
            settingsGeneral.south_west_border = cur.getString(cur.getColumnIndex(SOUTH_WEST_BORDER));
            settingsGeneral.south_east_border = cur.getString(cur.getColumnIndex(SOUTH_EAST_BORDER));
            settingsGeneral.town_hall_coordinates = cur.getString(cur.getColumnIndex(TOWN_HALL_COORDINATES));
            settingsGeneral.town_hall_address1 = cur.getString(cur.getColumnIndex(TOWN_HALL_ADDRESS1));
            settingsGeneral.town_hall_address2 = cur.getString(cur.getColumnIndex(TOWN_HALL_ADDRESS2));
            settingsGeneral.town_hall_zip_code = cur.getString(cur.getColumnIndex(TOWN_HALL_ZIP_CODE));
            settingsGeneral.town_hall_city = cur.getString(cur.getColumnIndex(TOWN_HALL_CITY));
            settingsGeneral.town_hall_phone = cur.getString(cur.getColumnIndex(TOWN_HALL_PHONE));
            settingsGeneral.twitter_account = cur.getString(cur.getColumnIndex(TWITTER_ACCOUNT));
            settingsGeneral.area = cur.getString(cur.getColumnIndex(AREA));
            settingsGeneral.department = cur.getString(cur.getColumnIndex(DEPARTMENT));
            settingsGeneral.mayor = cur.getString(cur.getColumnIndex(MAYOR));
            settingsGeneral.gentile = cur.getString(cur.getColumnIndex(GENTILE));
            settingsGeneral.population = cur.getString(cur.getColumnIndex(POPULATION));
            settingsGeneral.city = cur.getString(cur.getColumnIndex(CITY));
            settingsGeneral.ios_notification_app_id = cur.getString(cur.getColumnIndex(IOS_NOTIFICATION_APP_ID));
            settingsGeneral.android_notification_app_id = cur.getString(cur.getColumnIndex(ANDROID_NOTIFICATION_APP_ID));
            settingsGeneral.mobile_background_color = cur.getString(cur.getColumnIndex(MOBILE_BACKGROUND_COLOR));
            settingsGeneral.app_enabled = cur.getString(cur.getColumnIndex(APP_ENABLED));
            settingsGeneral.on_launch_error_message = cur.getString(cur.getColumnIndex(ON_LAUNCH_ERROR_MESSAGE));
            settingsGeneral.hub_version = cur.getString(cur.getColumnIndex(HUB_VERSION));
            settingsGeneral.zip_code = cur.getString(cur.getColumnIndex(ZIP_CODE));
            settingsGeneral.hub_navbar_color_from = cur.getString(cur.getColumnIndex(HUB_NAVBAR_COLOR_FROM));
            settingsGeneral.hub_navbar_color_to = cur.getString(cur.getColumnIndex(HUB_NAVBAR_COLOR_TO));
            settingsGeneral.display_logo_in_hub_navbar = cur.getString(cur.getColumnIndex(DISPLAY_LOGO_IN_HUB_NAVBAR));
            settingsGeneral.hub_navbar_title = cur.getString(cur.getColumnIndex(HUB_NAVBAR_TITLE));
            settingsGeneral.hub_background_color = cur.getString(cur.getColumnIndex(HUB_BACKGROUND_COLOR));
            settingsGeneral.hide_user_profile = cur.getString(cur.getColumnIndex(HIDE_USER_PROFILE));
            settingsGeneral.generate_user_at_first_launch = cur.getString(cur.getColumnIndex(GENERATE_USER_AT_FIRST_LAUNCH));
            settingsGeneral.user_additional_required_fields_area = cur.getString(cur.getColumnIndex(USER_ADDITIONAL_REQUIRED_FIELDS_AREA));
            settingsGeneral.user_lastname_max_length = cur.getString(cur.getColumnIndex(USER_LASTNAME_MAX_LENGTH));
            settingsGeneral.user_invitation_enabled = cur.getString(cur.getColumnIndex(USER_INVITATION_ENABLED));
            settingsGeneral.page_tos = cur.getString(cur.getColumnIndex(PAGE_TOS));
            settingsGeneral.page_legal = cur.getString(cur.getColumnIndex(PAGE_LEGAL));
            settingsGeneral.ga_analytics = cur.getString(cur.getColumnIndex(GA_ANALYTICS));
            settingsGeneral.norlenor_url = cur.getString(cur.getColumnIndex(NORLENOR_URL));
            return settingsGeneral;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Gets general settings from database
     *
     * @param db repository to read the last settings row from
     * @return SettingsGeneral object or null
     */
    public static SettingsGeneral getGeneralSettingsFromDb(Repository db) {
        // Starts as null so that any failure below, including a null cursor or one fromCursor
        // cannot read, ends in a null result.
        SettingsGeneral settingsGeneral = null;
        try {
            // The row choice comes from Repository.getLast; this method adds no ordering or
            // filtering of its own.
            Cursor cursor = db.getLast(TABLE_NAME);
            // fromCursor reads the cursor's current row without moving it, so a result depends on
            // getLast returning a cursor already on that row; the read must happen before the
            // close on the next line.
            settingsGeneral = fromCursor(cursor);
            // Reached whenever getLast returns a cursor, since fromCursor catches its own
            // exceptions; a failed read still closes the cursor here.
            cursor.close();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return settingsGeneral;
    }
}
