/*
 * Describes a document and converts it both to a Parcel and to a ContentValues row. The parcel
 * carries every field, including the local Uri and imgResId, while the row keeps only id, url,
 * name, type and fileName. Parcel writes and reads must stay in the same order.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.monsherif.utils.ExceptionUtils;

public class Document implements Parcelable {

    public static final String URL = "url";
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String ID = "id";
    public static final String FILENAME = "fileName";

    public int id;
    public String url;
    public String name;
    public String type;
    public String fileName;
    public int imgResId;
    /**
     * May be null; it is written as a nested Parcelable, which records a null as well as a Uri.
     */
    public Uri localPath;

    public Document() {
    }

    public Document(int id, String name, String fileName, String type, String url) {
        this.id = id;
        this.url = url;
        this.name = name;
        this.type = type;
        this.fileName = fileName;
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
            dest.writeString(fileName);
            dest.writeString(type);
            dest.writeInt(imgResId);
            // The Uri sits between imgResId and url, so the Parcel constructor reads it at that
            // same position.
            dest.writeParcelable(localPath, 1);
            dest.writeString(url);
        } catch (Exception e) {new ExceptionUtils(e);}
    }

    public Document(Parcel in) {
        try {
            id = in.readInt();
            name = in.readString();
            fileName = in.readString();
            type = in.readString();
            imgResId = in.readInt();
            // Uri's class loader lets the nested Parcelable be rebuilt.
            localPath = in.readParcelable(Uri.class.getClassLoader());
            url = in.readString();
        } catch (Exception e) {new ExceptionUtils(e);}
    }

    /**
     * The keys are the constants above, so fileName goes to a column spelled the same way;
     * imgResId and localPath are not stored.
     */
    public ContentValues getContentValues(){
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID, this.id);
            contentValues.put(URL, this.url);
            contentValues.put(NAME, this.name);
            contentValues.put(TYPE, this.type);
            contentValues.put(FILENAME, this.fileName);
            return contentValues;
        } catch (Exception e) {new ExceptionUtils(e); return null;}
    }

    /**
     * Rebuilds documents from parcels produced by writeToParcel.
     */
    public static final Creator<Document> CREATOR = new Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel in) {
            try {
                return new Document(in);
            } catch (Exception e) {new ExceptionUtils(e); return null;}
        }

        @Override
        public Document[] newArray(int size) {
            try {
                return new Document[size];
            } catch (Exception e) {new ExceptionUtils(e); return null;}
        }
    };
}
