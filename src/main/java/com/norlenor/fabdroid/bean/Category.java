/*
 * Serializable description of a category. It holds an id, name, display label, kind, creation and
 * update dates, a banner and an image, plus an optional icon described by an id, a name, three
 * sizes and its own update time. The long constructor fills every field and chooses the label.
 * getContentValues turns the object into a database row keyed by column names written inline.
 * toString and getContentValues catch any exception, pass it to a new ExceptionUtils, and return
 * an empty string or null.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;

import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * POJO Category Object
 */
public class Category implements Serializable {
    public static final String TAG = Category.class.getSimpleName();

    @JsonRequired
    public String id;
    public String kind;
    public boolean isIcon;
    @JsonRequired
    public String name;
    public Date created_at;
    public Date updated_at;

    /**
     * Only the long constructor guarantees a value here, falling back to name when no label is
     * given. The no-argument constructor leaves it null.
     */
    @JsonRequired
    public  String label;
    public String image;
    public String banner;

    // icon
    public int icon_id;
    public String icon_name;
    public String icon_small;
    public String icon_medium;
    public String icon_large;
    public String icon_updated_at;

    public Category(){

    }

    public Category(String id, String name, String label, String kind, Date created_at, Date updated_at, String banner, String image, boolean isIcon, int icon_id, String icon_name, String icon_small, String icon_medium, String icon_large, String icon_updated_at) {
        this.id = id;
        this.name = name;
        this.kind = kind;

        // Falls back to the name when the label is null or empty. For example, a null label with
        // name "Sports" yields label "Sports", while a label of "Team sports" is kept as it is.
        if(label!=null && !label.isEmpty())
            this.label = label;
        else
            this.label = name;

        this.image = image;

        this.banner = banner;
        this.created_at = created_at;
        this.updated_at = updated_at;

        this.isIcon = isIcon;

        this.icon_id = icon_id;
        this.icon_name = icon_name;
        this.icon_small= icon_small;
        this.icon_medium= icon_medium;
        this.icon_large= icon_large;
        this.icon_updated_at= icon_updated_at;

    }

    @Override
    public String toString() {
        try {
            // Prints label under the key logo_label, the same key getContentValues uses for its
            // column.
            return "Category{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", logo_label='" + label + '\'' +
                    ", created_at=" + created_at +
                    ", updated_at=" + updated_at +
                    ", kind='" + kind + '\'' +
                    ", isIcon='" + isIcon + '\'' +
                    ", icon_id='" + icon_id + '\'' +
                    ", icon_name='" + icon_name + '\'' +
                    ", icon_small='" + icon_small + '\'' +
                    ", icon_medium='" + icon_medium + '\'' +
                    ", icon_large='" + icon_large + '\'' +
                    ", icon_updated_at='" + icon_updated_at + '\'' +
                    '}';
        }catch (Exception e){new ExceptionUtils(e);}
        return "";
    }

    /**
     * label is stored under the "logo_label" column. Dates are stored as their toString() text; a
     * null created_at or updated_at is stored as null.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id", id);
            cv.put("name", name);
            cv.put("logo_label", label);
            cv.put("kind", kind);
            cv.put("created_at", created_at != null ? created_at.toString() : null);
            cv.put("updated_at", updated_at != null ? updated_at.toString() : null);
            cv.put("banner", banner);
            cv.put("image", image);
            cv.put("isIcon", isIcon);

            cv.put("icon_name", icon_name);
            cv.put("icon_small", icon_small);
            cv.put("icon_medium", icon_medium);
            cv.put("icon_large", icon_large);
            cv.put("icon_updated_at", icon_updated_at);

            return cv;
        }catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }
}
