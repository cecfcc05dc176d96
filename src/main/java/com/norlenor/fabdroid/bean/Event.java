/*
 * Holds one event, as parsed from JSON (fields marked JsonRequired), and maps it to and from rows
 * of the Event table. getContentValues turns an event into column values. It formats dates as text
 * with the shared datetime pattern and joins the category labels into one comma-separated
 * CATEGORIES string. fromCursor reverses this, parsing the dates with the same pattern but keeping
 * only the joined string in categorys. The two list loaders walk a Repository cursor and build one
 * event per row through fromCursor. Most methods hand any exception to ExceptionUtils and return
 * an empty string, null or an empty list instead of throwing.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Event extends GeolocableBean implements Serializable {

    public static final String TAG = "Event";

    public static final String TABLE_NAME = "Event";

    /**
     * Column names of the Event table, used both as ContentValues keys in getContentValues and as
     * cursor column names in fromCursor, so both sides stay in step through these constants.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String CITY = "city";
    public static final String PHONE = "phone";
    public static final String PHOTO = "photo";
    public static final String COVER = "cover";
    public static final String AUTHOR = "author";
    public static final String ADDRESS = "address";
    public static final String ZIP_CODE = "zip_code";
    public static final String CATEGORY = "category";
    public static final String WEBSITE = "website";
    public static final String CATEGORIES = "categories";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String DESCRIPTION = "description";
    public static final String IS_FAVORITE = "is_favorite";

    @JsonRequired
    public int id;
    @JsonRequired
    public String name;
    public String city;
    public String address;
    public String zip_code;
    public String phone;
    public String photo;
    public String cover;
    public String author;
    public String category;
    /**
     * Joined category labels as held in the CATEGORIES column; getContentValues sets it when the
     * labels join to non-blank text, and fromCursor sets it while leaving the categories list
     * itself unset.
     */
    public String categorys;
    public String description;
    @JsonRequired
    public Date start_date;
    public Date end_date;
    public boolean is_favorite;
    public String website;
    public List<Category> categories;

    /**
     * Formatter for the START_DATE and END_DATE text; fromCursor builds its own with the same
     * pattern, and the two must match for a stored date to parse back.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(SingletonDate.getDatetimeFormat());

    public Event() {
        super();
    }

    /**
     * Sets location through the superclass plus the scalar fields; categories, categorys and
     * author stay unset, so categories must be assigned before getContentValues is called.
     */
    public Event(double latitude, double longitude, int id, String name, String description, Date start_date, Date end_date, String address, String zip_code, String city, String phone, String category, String photo, String cover, boolean is_favorite, String website) {
        super(latitude, longitude);
        this.id = id;
        this.city = city;
        this.name = name;
        this.cover = cover;
        this.photo = photo;
        this.phone = phone;
        this.address = address;
        this.zip_code = zip_code;
        this.end_date = end_date;
        this.category = category;
        this.start_date = start_date;
        this.description = description;
        this.is_favorite = is_favorite;
        this.website = website;
    }

    /**
     * Puts the street on its own line, then zip and city on the next, skipping null parts; e.g.
     * address "1 Main St", zip "75001" and city "Paris" give "1 Main St\n75001 Paris", and all
     * three null give an empty string.
     */
    public String getFullAddress() {
        try {
            String full = "";
            if (address != null) {
                full += address + "\n";
            }
            if (zip_code != null) {
                full += zip_code + " ";
            }
            if (city != null) {
                full += city;
            }
            return full;
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return "";
        }
    }

    /**
     * Lists the main fields only; website, author, categories and location are left out.
     */
    @Override
    public String toString() {
        try {
            return "Event{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", start_date=" + start_date +
                    ", end_date=" + end_date +
                    ", address='" + address + '\'' +
                    ", zip_code='" + zip_code + '\'' +
                    ", city='" + city + '\'' +
                    ", phone='" + phone + '\'' +
                    ", category='" + category + '\'' +
                    ", photo='" + photo + '\'' +
                    ", cover='" + cover + '\'' +
                    ", is_favorite='" + is_favorite + '\'' +
                    '}';
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return "";
        }
    }

    /**
     * id, name and is_favorite are always put, while the other fields are put only when non-null,
     * so a null field leaves its key out rather than writing null. The categories list must be
     * non-null: the join loop reads its size, and any exception makes the method return null.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(NAME, name);
            if (city != null) {
                values.put(CITY, city);
            }
            if (phone != null) {
                values.put(PHONE, phone);
            }
            if (photo != null) {
                values.put(PHOTO, photo);
            }
            if (cover != null) {
                values.put(COVER, cover);
            }
            if (address != null) {
                values.put(ADDRESS, address);
            }
            if (zip_code != null) {
                values.put(ZIP_CODE, zip_code);
            }
            if (category != null) {
                values.put(CATEGORY, category);
            }
            if (description != null) {
                values.put(DESCRIPTION, description);
            }
            if (website != null) {
                values.put(WEBSITE, website);
            }
            // Dates are written as text in the SingletonDate datetime pattern, which fromCursor
            // parses back.
            if (end_date != null) {
                values.put(END_DATE, sdf.format(end_date));
            }
            if (start_date != null) {
                values.put(START_DATE, sdf.format(start_date));
            }
            values.put(IS_FAVORITE, is_favorite);
            // Joins the labels with ", ", adding the separator after every element except the
            // last; e.g. labels Music and Food give "Music, Food".
            String service = "";
            for (int i = 0; i < categories.size(); i++) {
                service += categories.get(i).label;
                if (i < categories.size() - 1) {
                    service += ", ";
                }
            }
            // A blank join, as from an empty list, falls back to the single category value, which
            // may itself be null; only a non-blank join is cached in categorys.
            if (!service.trim().isEmpty()) {
                categorys = service;
                values.put(CATEGORIES, service);
            } else {
                values.put(CATEGORIES, category);
            }
            return values;
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return null;
        }
    }

    /**
     * Each column is looked up by name, so the row must hold every column read here, author
     * included, or the outer catch returns null. is_favorite comes back as an integer, where any
     * non-zero value means true.
     */
    public static Event fromCursor(Cursor c) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(SingletonDate.getDatetimeFormat());
            Event event = new Event();
            event.id = c.getInt(c.getColumnIndex(ID));
            event.name = c.getString(c.getColumnIndex(NAME));
            event.city = c.getString(c.getColumnIndex(CITY));
            event.phone = c.getString(c.getColumnIndex(PHONE));
            event.photo = c.getString(c.getColumnIndex(PHOTO));
            event.cover = c.getString(c.getColumnIndex(COVER));
            event.author = c.getString(c.getColumnIndex(AUTHOR));
            event.address = c.getString(c.getColumnIndex(ADDRESS));
            event.zip_code = c.getString(c.getColumnIndex(ZIP_CODE));
            event.category = c.getString(c.getColumnIndex(CATEGORY));
            event.categorys = c.getString(c.getColumnIndex(CATEGORIES));
            event.description = c.getString(c.getColumnIndex(DESCRIPTION));
            event.is_favorite = c.getInt(c.getColumnIndex(IS_FAVORITE)) != 0;
            event.website = c.getString(c.getColumnIndex(WEBSITE));
            // Date parsing has its own catch, so a malformed date still yields an event. Start is
            // parsed first, so a bad start date also leaves end_date unset.
            try {
                if (c.getString(c.getColumnIndex(START_DATE)) != null)
                    event.start_date = sdf.parse(c.getString(c.getColumnIndex(START_DATE)));
                if (c.getString(c.getColumnIndex(END_DATE)) != null)
                    event.end_date = sdf.parse(c.getString(c.getColumnIndex(END_DATE)));
            } catch (Exception ex) {
                new ExceptionUtils(ex);
            }
            return event;
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return null;
        }
    }

    /**
     * Builds one event per row via fromCursor, so an element may be null when a row fails to map;
     * any exception while querying or iterating gives an empty list.
     */
    public static List<Event> getAllEventsFromDb(Repository repository) {
        try {
            Cursor c = repository.getAll(TABLE_NAME);
            List<Event> events = new ArrayList<>();
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    events.add(fromCursor(c));
                    c.moveToNext();
                }
            }
            c.close();
            return events;
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return new ArrayList<>();
        }
    }

    /**
     * Passes the CATEGORIES column, the requested category text and START_DATE to the repository
     * query, then maps the rows the same way as getAllEventsFromDb.
     */
    public static List<Event> getAllEventsByCategoryFromDb(Repository repository, String category) {
        try {
            Cursor c = repository.getWithContainedStringParamDesc(TABLE_NAME, CATEGORIES, category, START_DATE);
            List<Event> events = new ArrayList<>();
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    events.add(fromCursor(c));
                    c.moveToNext();
                }
            }
            c.close();
            return events;
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return new ArrayList<>();
        }
    }

    /**
     * Update properties of the current event with given event.
     */
    public void updateFrom(Event event) {
        // Only the favorite flag is taken from the other event; a null argument leaves this one
        // unchanged.
        if (event != null) {
            try {
                this.is_favorite = event.is_favorite;
            }
            catch (Exception ex)
            {
                new ExceptionUtils(ex);
            }
        }
    }
}
