/*
 * Holds one location inside a block: an integer id, a floor plan id, a name and a feature id, with
 * accessors and Parcel conversion. writeToParcel and the protected Parcel constructor use the same
 * order: int, int, string, int. CREATOR builds instances through that constructor, and Block
 * relies on this when it restores its locations list. Exceptions in toString and in the Parcel
 * methods go to a new ExceptionUtils, with an empty string or null as the fallback.
 */
package com.norlenor.fabdroid.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.monsherif.utils.ExceptionUtils;

public class BlockLocation implements Parcelable {

    public int id;
    public int floor_plan_id;
    public String name;
    public int feature_id;

    public BlockLocation(){}

    public BlockLocation(int id, int floor_plan_id, String name, int feature_id) {
        this.id = id;
        this.floor_plan_id = floor_plan_id;
        this.name = name;
        this.feature_id = feature_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getFloorPlanId() {
        return floor_plan_id;
    }

    public void setFloorPlanId(int floor_plan_id) {
        this.floor_plan_id = floor_plan_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFeature_id() {
        return feature_id;
    }

    public void setFeature_id(int feature_id) {
        this.feature_id = feature_id;
    }

    /**
     * Quotes every value, the ints included; for example, id 3 prints as id='3'.
     */
    @Override
    public String toString() {
        try {
            return "BlockLocation{" +
                    "id='" + id + '\'' +
                    ", floor_plan_id='" + floor_plan_id + '\'' +
                    ", name='" + name + '\'' +
                    ", feature_id='" + feature_id + '\'' +
                    '}';
        }catch (Exception e){new ExceptionUtils(e);}
        return "";
    }

    public static Creator<BlockLocation> getCREATOR() {
        return CREATOR;
    }

    /**
     * Parcel calls this to rebuild a BlockLocation. It returns null only if the Parcel constructor
     * throws.
     */
    public static final Creator<BlockLocation> CREATOR = new Creator<BlockLocation>() {
        @Override
        public BlockLocation createFromParcel(Parcel in) {
            try {
                return new BlockLocation(in);
            }catch (Exception e){new ExceptionUtils(e);}
            return null;
        }

        @Override
        public BlockLocation[] newArray(int size) {
            try {
                return new BlockLocation[size];
            }catch (Exception e){new ExceptionUtils(e);}
            return null;
        }
    };

    /**
     * The order must mirror writeToParcel. Reading a string where an int was written would shift
     * every later field to the wrong value.
     */
    protected BlockLocation(Parcel in) {
        try {
            id = in.readInt();
            floor_plan_id = in.readInt();
            name = in.readString();
            feature_id = in.readInt();
        }catch (Exception e){new ExceptionUtils(e);}
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeInt(id);
            dest.writeInt(floor_plan_id);
            dest.writeString(name);
            dest.writeInt(feature_id);
        }catch (Exception e){new ExceptionUtils(e);}
    }
}
