/*
 * Holds one admin record, an integer id and two names, and converts it between an Android Parcel,
 * a database row as ContentValues, and a Cursor row. writeToParcel and the Parcel constructor,
 * which CREATOR uses, form one pair. getContentValues and fromCursor form another, both keyed by
 * the string constants. Most methods catch any exception, pass it to a new ExceptionUtils, and
 * return null, or an empty string in toString.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.monsherif.utils.ExceptionUtils;

public class Admin implements Parcelable{

    public static final String TABLE_NAME = "Admin";
    public static final String ID = "id";
    public static final String LASTNAME = "lastname";
    public static final String FIRSTNAME = "firstname";

    @JsonRequired
    public int id;
    public String lastname;
    public String firstname;

    public Admin(){}

    public Admin(int id, String lastname, String firstname) {
        try {
            this.id = id;
            this.lastname = lastname;
            this.firstname = firstname;
        }catch (Exception e){new ExceptionUtils(e);}
    }

    public static final Creator<Admin> CREATOR = new Creator<Admin>() {
        @Override
        public Admin createFromParcel(Parcel in) {
            try {
                return new Admin(in);
            }catch (Exception e){new ExceptionUtils(e);}
            return null;

        }

        @Override
        public Admin[] newArray(int size) {
            try {
                return new Admin[size];
            }catch (Exception e){new ExceptionUtils(e);}
            return null;

        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, lastname and firstname in that order. The Parcel constructor must read them in
     * the same order, so a new field has to be added to both at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(id);
            dest.writeString(lastname);
            dest.writeString(firstname);
        }catch (Exception e){new ExceptionUtils(e);}
    }

    public Admin (Parcel in){
        try {
            id = in.readInt();
            lastname = in.readString();
            firstname = in.readString();
        }catch (Exception e){new ExceptionUtils(e);}
    }


    public ContentValues getContentValues() {
        try {
            ContentValues cv = new ContentValues();
            cv.put(ID, id);
            cv.put(LASTNAME,lastname);
            cv.put(FIRSTNAME,firstname);
            return cv;
        }catch (Exception e){
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Reads the cursor's current row, so the caller must move the cursor onto a row first. Columns
     * are found by name, so their order in the query does not matter. If any lookup or read
     * throws, null is returned rather than a partly filled Admin.
     */
    public static Admin fromCursor(Cursor cursor) {
        try {
            Admin admin = new Admin();
            admin.id = cursor.getInt(cursor.getColumnIndex(ID));
            admin.lastname = cursor.getString(cursor.getColumnIndex(LASTNAME));
            admin.firstname = cursor.getString(cursor.getColumnIndex(FIRSTNAME));
            return admin;
        }catch (Exception e){new ExceptionUtils(e);}
        return null;
    }

    @Override
    public String toString() {
        try {
            return "Admin{" +
                    "firstname='" + firstname + '\'' +
                    ", id=" + id +
                    ", lastname='" + lastname + '\'' +
                    '}';
        }catch (Exception e){new ExceptionUtils(e);return "";}
    }
}
