/*
 * Extends DiscussionTheme with a description and adds a ContentValues form for storage. Its parcel
 * layout is the parent's three fields followed by description. writeToParcel writes all four
 * fields itself, while the Parcel constructor lets the parent read the first three and then reads
 * the fourth. Both sides must keep that order.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.monsherif.utils.ExceptionUtils;

public class DiscussionTopic extends DiscussionTheme implements Parcelable {
    // id, name, photo, description

    public static final String TAG = "DiscussionTopic";
    /**
     * Column keys for getContentValues; LOGO maps the photo field to a column that is also named
     * photo.
     */
    public static final String DOCUMENTS_NB = "docs";
    public static final String LOGO = "photo";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String CATEGORY = "category";
    public static final String PARENT_ID = "parent_id";

    public String description;

    public DiscussionTopic() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        try {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(photo);
            dest.writeString(description);
        } catch (Exception e) {new ExceptionUtils(e);}
    }

    public DiscussionTopic(Parcel in) {
        // Must run first, so that the parent consumes id, name and photo before description is
        // read from the next position.
        super(in);
        try {
            description = in.readString();
        } catch (Exception e) {new ExceptionUtils(e);}
    }

    /**
     * Only id, photo, name and description are put into the map; returns null if building it
     * throws.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID, this.id);
            contentValues.put(LOGO, this.photo);
            contentValues.put(NAME, this.name);
            contentValues.put(DESCRIPTION, this.description);
            return contentValues;
        } catch (Exception e) {new ExceptionUtils(e); return null;}
    }

    /**
     * Shadows the parent's CREATOR, so parcels of this type are rebuilt as DiscussionTopic with
     * their description.
     */
    public static final Creator<DiscussionTopic> CREATOR = new Creator<DiscussionTopic>() {
        @Override
        public DiscussionTopic createFromParcel(Parcel in) {
            try {
                return new DiscussionTopic(in);
            } catch (Exception e) {new ExceptionUtils(e); return null;}
        }

        @Override
        public DiscussionTopic[] newArray(int size) {
            try {
                return new DiscussionTopic[size];
            } catch (Exception e) {new ExceptionUtils(e); return null;}
        }
    };
}
