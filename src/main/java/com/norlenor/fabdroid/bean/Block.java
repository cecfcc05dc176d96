/*
 * Describes a named block by two corner points (top and bottom x and y, all kept as strings) plus
 * a list of BlockLocation entries, and carries it through an Android Parcel. writeToParcel writes
 * the six strings and then the list. The protected Parcel constructor, which CREATOR uses, reads
 * them back in the same order. Plain accessors expose each field. toString and the Parcel methods
 * catch any exception, pass it to a new ExceptionUtils, and fall back to an empty string or null.
 */
package com.norlenor.fabdroid.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class Block implements Parcelable {
    public String id;
    public String name;
    public String top_x;
    public String top_y;
    public String bottom_x;
    public String bottom_y;

    /**
     * When parceled, each element is written by writeList and restored with BlockLocation's class
     * loader.
     */
    public List<BlockLocation>locations;

    public Block(){}

    public Block(String id, String name, String top_x, String top_y, String bottom_x, String bottom_y, List<BlockLocation> locations) {
        this.id = id;
        this.name = name;
        this.top_x = top_x;
        this.top_y = top_y;
        this.bottom_x = bottom_x;
        this.bottom_y = bottom_y;
        this.locations = locations;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTop_x() {
        return top_x;
    }

    public void setTop_x(String top_x) {
        this.top_x = top_x;
    }

    public String getTop_y() {
        return top_y;
    }

    public void setTop_y(String top_y) {
        this.top_y = top_y;
    }

    public String getBottom_x() {
        return bottom_x;
    }

    public void setBottom_x(String bottom_x) {
        this.bottom_x = bottom_x;
    }

    /**
     * Returns bottom_y. The setter below is an overload with the same name that takes the new
     * value.
     */
    public String bottom_y() {
        return bottom_y;
    }

    public void bottom_y(String bottom_y) {
        this.bottom_y = bottom_y;
    }

    public List<BlockLocation> getLocations() {
        return locations;
    }

    /**
     * Accepts an ArrayList although the field is declared as a List, so a caller holding another
     * List type must copy it into an ArrayList first.
     */
    public void setLocations(ArrayList<BlockLocation> locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        try {
            return "Block{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", top_x='" + top_x + '\'' +
                    ", top_y='" + top_y + '\'' +
                    ", bottom_x='" + bottom_x + '\'' +
                    ", bottom_y='" + bottom_y + '\'' +
                    ", locations=" + locations +
                    '}';
        }catch (Exception e){new ExceptionUtils(e);}
        return "";
    }

    public static Creator<Block> getCREATOR() {
        return CREATOR;
    }

    public static final Creator<Block> CREATOR = new Creator<Block>() {
        @Override
        public Block createFromParcel(Parcel in) {
            try {
                return new Block(in);
            }catch (Exception e){new ExceptionUtils(e);}
            return null;
        }

        @Override
        public Block[] newArray(int size) {
            try {
                return new Block[size];
            }catch (Exception e){new ExceptionUtils(e);}
            return null;
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reading them out of order
     * would hand each value to the wrong field. The list is created empty before readList fills
     * it, because readList adds into the list it is given. If an exception stops the reads
     * part-way, the remaining fields stay null.
     */
    protected Block(Parcel in) {
        try {
            id = in.readString();
            name = in.readString();
            top_x = in.readString();
            top_y = in.readString();
            bottom_x = in.readString();
            bottom_y = in.readString();
            locations = new ArrayList<>();
            in.readList(locations, BlockLocation.class.getClassLoader());
        }catch (Exception e){new ExceptionUtils(e);}
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(top_x);
            dest.writeString(top_y);
            dest.writeString(bottom_x);
            dest.writeString(bottom_y);
            // writeList writes each BlockLocation in its Parcelable form, which the constructor
            // above reads back through readList.
            dest.writeList(locations);
        }catch (Exception e){new ExceptionUtils(e);}
    }
}
