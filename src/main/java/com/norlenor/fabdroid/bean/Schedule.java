/*
 * Holds one schedule entry, an hour, a day and a title tied to a station by station_id, and maps
 * it to and from the Schedule table. It implements Serializable, so it can also be passed as a
 * whole object. getAllSchedulesByStationIdromDb lists the entries for one station using
 * fromCursor.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Schedule implements Serializable {

    public static final String TAG = "Schedule";

    public static final String TABLE_NAME = "Schedule";
    public static final String ID = "id";
    public static final String HOUR = "hour";
    public static final String DAY = "day";
    public static final String TITLE = "title";
    public static final String STATION_ID = "station_id";


    /**
     * Not marked JsonRequired, unlike hour, so parsed JSON may leave it at 0.
     */
    public int id;

    public String day;

    @JsonRequired
    public String hour;

    public String title;

    public int station_id;

    public Schedule() {
        // Nothing to do here.
    }

    /**
     * Does not set station_id, so it stays 0 until assigned before saving.
     */
    public Schedule(int id, String hour, String day, String title) {
        this.id = id;
        this.day = day;
        this.hour = hour;
        this.title = title;
    }

    @Override
    public String toString() {
        try {
            // Prints station_id under the label "transport_station_id", not its column name.
            return "Schedule{" +
                    "id=" + id +
                    ", hour=" + hour +
                    ", day='" + day + '\'' +
                    ", title='" + title + '\'' +
                    ", transport_station_id=" + station_id +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

    /**
     * Returns null if building the values throws; id and station_id are stored as integers, the
     * rest as text.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(DAY, day);
            values.put(HOUR, hour);
            values.put(TITLE, title);
            values.put(STATION_ID, station_id);
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Reads the cursor's current row without moving it; any exception gives null.
     */
    public static Schedule fromCursor(Cursor cursor) {
        try {
            Schedule schedule = new Schedule();
            schedule.id = cursor.getInt(cursor.getColumnIndex(ID));
            schedule.day = cursor.getString(cursor.getColumnIndex(DAY));
            schedule.hour = cursor.getString(cursor.getColumnIndex(HOUR));
            schedule.title = cursor.getString(cursor.getColumnIndex(TITLE));
            schedule.station_id = cursor.getInt(cursor.getColumnIndex(STATION_ID));

            return schedule;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Asks the repository for rows whose station_id equals stationId and converts each in cursor
     * order. No rows, or any exception, gives an empty list; a row that fromCursor fails on
     * becomes a null entry.
     */
    public static List<Schedule> getAllSchedulesByStationIdromDb(Repository dbRepository, int stationId) {
        try {
            Cursor cursor = dbRepository.getWithIntParam(TABLE_NAME, STATION_ID, stationId);
            List<Schedule> liste = new ArrayList<>();
            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Schedule schedule = fromCursor(cursor);
                    liste.add(schedule);
                    cursor.moveToNext();
                }
            }
            cursor.close();
            return liste;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return new ArrayList<>();
    }
}
