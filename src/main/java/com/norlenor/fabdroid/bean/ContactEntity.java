/*
 * Holds one contact record and moves it between three forms: an Android Parcel, a ContentValues
 * row for the table named by TABLE_NAME, and a Cursor row read back by fromCursor.
 * getContentValues and fromCursor use the same column-name constants, so a row written by one is
 * read by the other under the same keys. writeToParcel and the Parcel constructor must keep one
 * shared field order. Each conversion catches any exception and passes it to ExceptionUtils. It
 * then returns null, an empty string or a partly filled object instead of throwing.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.monsherif.utils.ExceptionUtils;

public class ContactEntity implements Parcelable {

    /**
     * The simple class name is reused as TABLE_NAME, so renaming the class also renames the table
     * these rows are keyed to.
     */
    public final static String TAG = ContactEntity.class.getSimpleName();
    public final static String TABLE_NAME = TAG;

    public final static String ID = "id";
    public final static String NAME = "name";
    public final static String SUBTITLE = "subtitle";
    public final static String CATEGORY = "category";
    public final static String PHONE = "phone";
    public final static String IMAGE = "image";
    public final static String DIRECTORY_CATEGORY = "directory_category";
    public final static String EMAIL = "email";
    public final static String ADDRESS = "address";
    public final static String CITY = "city";
    /**
     * The constant is called POST_CODE, but the column it names is "zip_code", which matches the
     * zip_code field.
     */
    public final static String POST_CODE = "zip_code";
    public final static String LATITUDE = "latitude";
    public final static String LONGITUDE = "longitude";

    public int id;
    public String name;
    public String subtitle;
    public String category;
    public String phone;
    public String image;
    public String email;
    public String address;
    public float latitude;
    public float longitude;
    public String directory_category;
    public String city;
    public String zip_code;

    /**
     * Used by fromCursor, which then fills each field itself.
     */
    public ContactEntity() {

    }

    /**
     * The parameters run in a different order from the Parcel layout, so their positions here say
     * nothing about writeToParcel.
     */
    public ContactEntity(int id, String name, String subtitle, String category,
                         String phone, String image, String email, String address, String city, String zipCode,
                         float latitude, float longitude, String directory_category) {
        this.id = id;
        this.city = city;
        this.name = name;
        this.phone = phone;
        this.image = image;
        this.email = email;
        this.address = address;
        this.category = category;
        this.subtitle = subtitle;
        this.zip_code = zipCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.directory_category = directory_category;
    }

    public String getCategory(){
        return category;
    }

    /**
     * Zero, because the parcel carries only ints, floats and strings and no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in this order: id, city, name, phone, image, email, address, category,
     * subtitle, zip_code, latitude, longitude, directory_category. The Parcel constructor reads
     * them back by position. Adding, removing or reordering a field here without the same change
     * there shifts every later value.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        try {
            parcel.writeInt(id);
            parcel.writeString(city);
            parcel.writeString(name);
            parcel.writeString(phone);
            parcel.writeString(image);
            parcel.writeString(email);
            parcel.writeString(address);
            parcel.writeString(category);
            parcel.writeString(subtitle);
            parcel.writeString(zip_code);
            parcel.writeFloat(latitude);
            parcel.writeFloat(longitude);
            parcel.writeString(directory_category);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Android looks up this static CREATOR field to rebuild a ContactEntity from a Parcel.
     * createFromParcel delegates to the Parcel constructor and returns null if that construction
     * throws.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<ContactEntity> CREATOR = new Parcelable.Creator<ContactEntity>() {
        public ContactEntity createFromParcel(Parcel in) {
            try{
                return new ContactEntity(in);
            }catch (Exception e){
                new ExceptionUtils(e);
            }
            return null;
        }

        public ContactEntity[] newArray(int size) {
            try{
                return new ContactEntity[size];
            }catch (Exception e){
                new ExceptionUtils(e);
            }
            return null;
        }
    };

    /**
     * Reads in exactly the order writeToParcel wrote. If a read throws, that field and every later
     * one keep their defaults of 0, 0.0f or null.
     */
    public ContactEntity(Parcel in) {
        try {

            id = in.readInt();
            city = in.readString();
            name = in.readString();
            phone = in.readString();
            image = in.readString();
            email = in.readString();
            address = in.readString();
            category = in.readString();
            subtitle = in.readString();
            zip_code = in.readString();
            latitude = in.readFloat();
            longitude = in.readFloat();
            directory_category = in.readString();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Builds the row keyed by the column constants, with id put as an Integer and latitude and
     * longitude as Floats. Returns null only if building the values throws.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(CITY, city);
            values.put(NAME, name);
            values.put(PHONE, phone);
            values.put(IMAGE, image);
            values.put(EMAIL, email);
            values.put(ADDRESS, address);
            values.put(SUBTITLE, subtitle);
            values.put(CATEGORY, category);
            values.put(POST_CODE, zip_code);
            values.put(LATITUDE, latitude);
            values.put(LONGITUDE, longitude);
            values.put(DIRECTORY_CATEGORY, directory_category);
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Reads the cursor's current row, so the caller must position the cursor first. Each column is
     * found by name, so the column order of the query does not matter. Any exception while reading
     * makes the method return null.
     */
    @SuppressWarnings("unused")
    public static ContactEntity fromCursor(Cursor cursor) {
        try {
            ContactEntity contact = new ContactEntity();
            contact.id = cursor.getInt(cursor.getColumnIndex(ID));
            contact.city = cursor.getString(cursor.getColumnIndex(CITY));
            contact.name = cursor.getString(cursor.getColumnIndex(NAME));
            contact.phone = cursor.getString(cursor.getColumnIndex(PHONE));
            contact.image = cursor.getString(cursor.getColumnIndex(IMAGE));
            contact.email = cursor.getString(cursor.getColumnIndex(EMAIL));
            contact.address = cursor.getString(cursor.getColumnIndex(ADDRESS));
            contact.subtitle = cursor.getString(cursor.getColumnIndex(SUBTITLE));
            contact.category = cursor.getString(cursor.getColumnIndex(CATEGORY));
            contact.zip_code = cursor.getString(cursor.getColumnIndex(POST_CODE));
            contact.latitude = cursor.getFloat(cursor.getColumnIndex(LATITUDE));
            contact.longitude = cursor.getFloat(cursor.getColumnIndex(LONGITUDE));
            contact.directory_category = cursor.getString(cursor.getColumnIndex(DIRECTORY_CATEGORY));
            return contact;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Debug text listing every field; it returns an empty string if building the text throws.
     */
    @Override
    public String toString() {

        try {
            return "ContactEntity{" +
                    "address='" + address + '\'' +
                    ", id=" + id +
                    ", name='" + name + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    ", category='" + category + '\'' +
                    ", phone='" + phone + '\'' +
                    ", image='" + image + '\'' +
                    ", email='" + email + '\'' +
                    ", city='" + city + '\'' +
                    ", zip_code='" + zip_code + '\'' +
                    ", directory_category='" + directory_category + '\'' +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }
}
