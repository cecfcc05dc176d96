/*
 * Holds one directory entry, made up of contact and address text, coordinates, descriptive text, a
 * nested information map, a favourite flag and a list of floor-plan blocks, and makes it
 * Parcelable. writeToParcel and the Parcel constructor share one field order, and CREATOR is the
 * hook Android uses to rebuild instances. updateFrom copies only the favourite flag from another
 * entry. The conversion methods catch any exception and hand it to ExceptionUtils instead of
 * throwing, so a failed read can leave an object partly filled.
 */
package com.norlenor.fabdroid.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;
import java.util.List;

public class Directory implements Parcelable {

    public final static String TAG = Directory.class.getSimpleName();

    public int id;
    public String name;
    public String address;
    public String zip_code;
    public String city;
    public String website;
    public float latitude;
    public float longitude;
    public String phone;
    public String email;
    public String category_id;
    public String map_category;
    public String emergencies_category;
    public String photo;
    public String cover;
    public String image;
    public String subtitle;
    public String category;
    public String directory_category;
    public String description_title;
    public String description;
    public String indoor_coordinates;
    /**
     * A two-level map in which each outer key leads to an inner map of string pairs. It is
     * parcelled with writeMap and read back with readHashMap.
     */
    public HashMap<String, HashMap<String, String>> informations;
    /**
     * The only field that updateFrom copies; it is parcelled as a single byte.
     */
    public boolean is_favorite;
    /**
     * Parcelled with writeList, so each BlockLocation must be a type that Parcel can write as a
     * value.
     */
    public List<BlockLocation> floor_plan_blocks;

    public String in_charge_of;
    public String pos_in_company;


    public Directory() {

    }

    /**
     * The parameters follow exactly the same order as the Parcel layout. favorite is a boxed
     * Boolean that is unboxed into is_favorite, so passing null throws NullPointerException.
     */
    public Directory(String in_charge_of, String pos_in_company, float latitude, float longitude, int id, String name, String address, String zip_code,
                     String city, String website, String phone, String email, String map_category,
                     String emergencies_category, String photo, String cover, String image,
                     String subtitle, String category, String category_id,String directory_category, String description_title,
                     String description, String indoor_coordinates, HashMap<String, HashMap<String, String>> informations,
                     Boolean favorite,List<BlockLocation> floor_plan_blocks) {
        this.in_charge_of = in_charge_of;
        this.pos_in_company = pos_in_company;
        this.latitude = latitude;
        this.longitude = longitude;
        this.id = id;
        this.name = name;
        this.address = address;
        this.zip_code = zip_code;
        this.city = city;
        this.website = website;
        this.phone = phone;
        this.email = email;
        this.map_category = map_category;
        this.emergencies_category = emergencies_category;
        this.photo = photo;
        this.cover = cover;
        this.image = image;
        this.subtitle = subtitle;
        this.category = category;
        this.category_id = category_id;
        this.directory_category = directory_category;
        this.description_title = description_title;
        this.description = description;
        this.indoor_coordinates = indoor_coordinates;
        this.informations = informations;
        this.is_favorite = favorite;
        this.floor_plan_blocks = floor_plan_blocks;
    }


    public String getCategory(){
        return category;
    }

    /**
     * Zero, because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 27 values in a fixed order, and the Parcel constructor reads them back by position.
     * Any change to this sequence must be made there too, or every later field is misread.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        try {
            parcel.writeString(in_charge_of);
            parcel.writeString(pos_in_company);
            parcel.writeFloat(latitude);
            parcel.writeFloat(longitude);
            parcel.writeInt(id);
            parcel.writeString(name);
            parcel.writeString(address);
            parcel.writeString(zip_code);
            parcel.writeString(city);
            parcel.writeString(website);
            parcel.writeString(phone);
            parcel.writeString(email);
            parcel.writeString(map_category);
            parcel.writeString(emergencies_category);
            parcel.writeString(photo);
            parcel.writeString(cover);
            parcel.writeString(image);
            parcel.writeString(subtitle);
            parcel.writeString(category);
            parcel.writeString(category_id);
            parcel.writeString(directory_category);
            parcel.writeString(description_title);
            parcel.writeString(description);
            parcel.writeString(indoor_coordinates);
            parcel.writeMap(informations);
            // The boolean goes out as one byte, 1 for true and 0 for false.
            parcel.writeByte((byte)(is_favorite ? 1 : 0));
            parcel.writeList(floor_plan_blocks);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Android finds this static CREATOR to rebuild a Directory from a Parcel. newArray supplies
     * typed arrays when Directory arrays are parcelled. Both return null if construction throws.
     */
    @SuppressWarnings("unused")
    public static final Creator<Directory> CREATOR = new Creator<Directory>() {
        public Directory createFromParcel(Parcel in) {
            try{
                return new Directory(in);
            }catch (Exception e){
                new ExceptionUtils(e);
            }
            return null;
        }

        public Directory[] newArray(int size) {
            try{
                return new Directory[size];
            }catch (Exception e){
                new ExceptionUtils(e);
            }
            return null;
        }
    };

    /**
     * Reads in the same order that writeToParcel used. If a read throws, that field and all later
     * ones keep their defaults.
     */
    @SuppressWarnings("unchecked")
    public Directory(Parcel in) {
        try {
            in_charge_of = in.readString();
            pos_in_company = in.readString();
            latitude = in.readFloat();
            longitude = in.readFloat();
            id = in.readInt();
            name = in.readString();
            address = in.readString();
            zip_code = in.readString();
            city = in.readString();
            website = in.readString();
            phone = in.readString();
            email = in.readString();
            map_category = in.readString();
            emergencies_category = in.readString();
            photo = in.readString();
            cover = in.readString();
            image = in.readString();
            subtitle = in.readString();
            category = in.readString();
            category_id = in.readString();
            directory_category = in.readString();
            description_title = in.readString();
            description = in.readString();
            indoor_coordinates = in.readString();
            // readHashMap and readArrayList return raw types, hence the unchecked suppression. The
            // class loader passed is the one the parcel uses to find the classes of the stored
            // values.
            informations = in.readHashMap(GenericKeyValue.class.getClassLoader());
            // Any byte other than 0 reads as a favourite.
            is_favorite = in.readByte() != 0;
            floor_plan_blocks = in.readArrayList(BlockLocation.class.getClassLoader());
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * Debug text listing the fields; it returns an empty string if building the text throws.
     */
    @Override
    public String toString() {

        try {
            return "Directory{" +
                    "in_charge_of=" + in_charge_of +
                    "pos_in_company=" + pos_in_company +
                    "latitude=" + latitude +
                    "latitude=" + latitude +
                    ", longitude=" + longitude +
                    ", id=" + id +
                    ", name='" + name + '\'' +
                    ", address='" + address + '\'' +
                    ", zip_code='" + zip_code + '\'' +
                    ", city='" + city + '\'' +
                    ", website='" + website + '\'' +
                    ", phone='" + phone + '\'' +
                    ", email='" + email + '\'' +
                    ", map_category='" + map_category + '\'' +
                    ", emergencies_category='" + emergencies_category + '\'' +
                    ", photo='" + photo + '\'' +
                    ", cover='" + cover + '\'' +
                    ", image='" + image + '\'' +
                    ", subtitle='" + subtitle + '\'' +
                    ", category='" + category + '\'' +
                    ", category_id='" + category_id + '\'' +
                    ", directory_category='" + directory_category + '\'' +
                    ", description_title='" + description_title + '\'' +
                    ", description='" + description + '\'' +
                    ", indoor_coordinates='" + indoor_coordinates + '\'' +
                    ", informations=" + informations +
                    ", is_favorite=" + is_favorite +
                    ", floor_plan_blocks=" + floor_plan_blocks +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

    /**
     * Copies only is_favorite from the given entry and leaves every other field as it was. A null
     * argument leaves this object unchanged.
     */
    public void updateFrom(Directory directory) {

        if(directory != null){
            try {
                this.is_favorite = directory.is_favorite;
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

    }
}
