/*
 * Represents a transit station with an id, a name and a schedule list, and maps it to the Station
 * table through Repository. getContentValues writes id and name plus line and direction ids passed
 * in, which are columns of the row but not fields of the object. fromCursor reads back only id and
 * name, so schedules stays null for stations loaded from the table. The two list methods query by
 * line, or by line and direction, and convert each row with fromCursor.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Station implements Serializable{
    public static final String TAG = "Station";
    public static final String TABLE_NAME = "Station";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String TRANSPORT_ID = "transport_line_id";
    public static final String TRANSPORT_DIRECTION_ID = "transport_direction_id";

    public int id;
    public String name;
    /**
     * Not part of the stored row; only the constructor sets it. Serializing a Station with
     * schedules also needs each Schedule to be serializable.
     */
    public List<Schedule> schedules;

    public Station(){}

    public Station(int id, String name, List<Schedule> schedules) {
        super();
        this.id = id;
        this.name = name;
        this.schedules = schedules;
    }

    @Override
    public String toString() {

        try {
            return "Station{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", schedules=" + schedules +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";

    }

    /**
     * lineId and directionId fill the transport_line_id and transport_direction_id columns that
     * the list queries filter on.
     */
    public ContentValues getContentValues(int lineId, int directionId){

        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Station.ID, this.id);
            contentValues.put(Station.NAME, this.name);
            contentValues.put(Station.TRANSPORT_ID, lineId);
            contentValues.put(Station.TRANSPORT_DIRECTION_ID, directionId);
            return contentValues;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    public static Station fromCursor(Cursor cur) {
        try {
            Station station = new Station();
            station.id = cur.getInt(cur.getColumnIndex(ID));
            station.name = cur.getString(cur.getColumnIndex(NAME));
            return station;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Returns the stations whose transport_line_id equals line_id. On any exception it drops what
     * was gathered and returns a new empty list, so callers cannot tell a failure from no matches.
     */
    public static List<Station> getAllStationsByLineIdromDb(Repository repository, int line_id) {

        Cursor cursor = null;
        try {
            cursor = repository.getWithIntParam(Station.TABLE_NAME, TRANSPORT_ID, line_id);
            List<Station> stations = new ArrayList<>();

            if (cursor.moveToFirst()) {

                while (cursor.isAfterLast() == false) {

                    Station station = Station.fromCursor(cursor);
                    stations.add(station);

                    cursor.moveToNext();
                }
            }
            cursor.close();
            return stations;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return new ArrayList<>();
    }

    /**
     * Passes both filters in one map to the map overload of Repository.getWithIntParam; otherwise
     * works like getAllStationsByLineIdromDb.
     */
    public static List<Station> getAllStationsByLineAndDirectionIdromDb(Repository repository, int line_id, int direction_id) {

        Cursor cursor = null;
        try {
            HashMap<String,Integer> params = new HashMap<>();
            params.put(TRANSPORT_DIRECTION_ID, direction_id);
            params.put(TRANSPORT_ID, line_id);

            cursor = repository.getWithIntParam(Station.TABLE_NAME, params);
            List<Station> stations = new ArrayList<>();

            if (cursor.moveToFirst()) {

                while (cursor.isAfterLast() == false) {

                    Station station = Station.fromCursor(cursor);
                    stations.add(station);

                    cursor.moveToNext();
                }
            }
            cursor.close();
            return stations;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return new ArrayList<>();
    }
}
