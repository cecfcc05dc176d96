/*
 * Carries a theme's id, name and photo between Android components as a Parcelable; DiscussionTopic
 * extends it and reuses its Parcel constructor to read those three fields first.
 */
package com.norlenor.fabdroid.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.monsherif.utils.ExceptionUtils;

public class DiscussionTheme implements Parcelable {

    public int id;
    public String name;
    public String photo;

    public static final String TAG = "DiscussionTheme";

    public DiscussionTheme() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The Parcel constructor, and DiscussionTopic through it, reads id, name and photo in this
        // same order.
        try {
            dest.writeInt(id);
            dest.writeString(name);
            dest.writeString(photo);
        } catch (Exception e) {new ExceptionUtils(e);}
    }

    /**
     * If a read throws, the exception goes to ExceptionUtils and the remaining fields keep their
     * defaults.
     */
    public DiscussionTheme(Parcel in) {
        try {
            id = in.readInt();
            name = in.readString();
            photo = in.readString();
        } catch (Exception e) {new ExceptionUtils(e);}
    }

    public static final Creator<DiscussionTheme> CREATOR = new Creator<DiscussionTheme>() {
        @Override
        public DiscussionTheme createFromParcel(Parcel in) {
            try {
                return new DiscussionTheme(in);
            } catch (Exception e) {new ExceptionUtils(e); return null;}
        }

        @Override
        public DiscussionTheme[] newArray(int size) {
            try {
                return new DiscussionTheme[size];
            } catch (Exception e) {new ExceptionUtils(e); return null;}
        }
    };
}
