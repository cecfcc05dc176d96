/*
 * Training is one education entry of a user: school, description, a start date and an optional end
 * date, all keyed by id. It maps to and from the "Training" table. Dates become epoch-millisecond
 * numbers in getContentValues and are turned back into Date objects in fromCursor. The static
 * helpers list a user's rows, update, insert and delete through a Repository, matching on id for
 * update and delete.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Training {


    public static final String TABLE_NAME = "Training";
    public static final String TAG = "Training";

    @JsonRequired
    public int id;


    public static final String ID = "id";

    @JsonRequired
    public String school;


    public static final String SCHOOL = "school";

    public static final String USER_ID = "user_id";

    public int user_id;


    public static final String DESCRIPTION = "description";

    public String description;


    /**
     * The constant is named END_DATE but holds the column name "end_year". START_DATE is named the
     * same way.
     */
    public static final String END_DATE = "end_year";

    public Date end_year;


    public static final String START_DATE = "start_year";

    @JsonRequired
    public Date start_year;

    public Training() {
    }

    public Training(int id, String school, String description, Date start_year, Date end_year, int user_id) {
        this.id = id;
        this.school = school;
        this.user_id = user_id;
        this.end_year = end_year;
        this.start_year = start_year;
        this.description = description;
    }

    /**
     * Dates are stored as epoch milliseconds, so one second after 1970-01-01T00:00Z is stored as
     * 1000. start_year must be non-null, or getTime throws and null is returned; a null end_year
     * is stored as NULL.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(SCHOOL, school);
            values.put(USER_ID, user_id);
            values.put(DESCRIPTION, description);
            if (end_year != null) {
                values.put(END_DATE, end_year.getTime());
            } else {
                values.putNull(END_DATE);
            }
            values.put(START_DATE, start_year.getTime());
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * Both Date objects are created before the columns are read and then set from the stored
     * longs, so after a successful read end_year is never null, even though getContentValues
     * accepts a null one. Returns null if any read throws.
     */
    public static Training fromCursor(Cursor cursor) {
        Training training=null;
        try {
            training= new Training();
            training.end_year=new Date();
            training.start_year=new Date();
            training.id = cursor.getInt(cursor.getColumnIndex(ID));
            training.school = cursor.getString(cursor.getColumnIndex(SCHOOL));
            training.user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));
            training.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
            training.end_year.setTime(cursor.getLong(cursor.getColumnIndex(END_DATE)));
            training.start_year.setTime(cursor.getLong(cursor.getColumnIndex(START_DATE)));
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
        return training;
    }


    /**
     * Converts each row from the first until isAfterLast. A row whose fromCursor fails is added as
     * null. On an exception the rows collected so far are returned.
     */
    public static List<Training> getTrainingByUserId(Repository database, int user_id) {
        List<Training> trainingList =new ArrayList<>();
        try {

            Cursor cursor = database.getWithIntParam(TABLE_NAME, USER_ID, user_id);
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Training training = fromCursor(cursor);

                    trainingList.add(training);
                    cursor.moveToNext();
                }
            }
            cursor.close();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return trainingList;
    }


    /**
     * Writes all of getContentValues into the rows whose id column equals training.id as text.
     * Returns the count from updateField, or 0 if an exception is caught.
     */
    public static int updateTraining(Repository database, Training training) {
        try {

            return  database.updateField(TABLE_NAME, training.getContentValues(), ID, String.valueOf(training.id));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return 0;
    }

    /**
     * Returns the value from insertField, or 0 on an exception.
     */
    public static long insertTraining(Repository database, Training training) {
        try {
            return database.insertField(TABLE_NAME, training.getContentValues());
        } catch (Exception e) {
            new ExceptionUtils(e);
            return 0;
        }
    }

    /**
     * modifiedRaw starts at 0, so an exception returns 0 and not a row count.
     */
    public static int deleteTraining(Repository database, Training training) {
        int modifiedRaw=0;
        try {

            modifiedRaw=  database.deleteField(TABLE_NAME, ID, String.valueOf(training.id));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

        return modifiedRaw;
    }
}
