package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.fabdroid.base.BaseApp;
import com.norlenor.fabdroid.database.DbAdapter;
import com.norlenor.fabdroid.database.FabdroidContract;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.session.SessionManager;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A job offer. It lives in three forms: the JSON of the job offers endpoint (public fields, filled
 * by name), a Parcel (passed under BaseJobDetailActivity.JOB) and a row of the "Job" table, which
 * holds the offers a user has starred. A starred row carries the user's id, so each user keeps
 * his own starred offers; only the columns of FabdroidContract.Job are stored.
 */
public class Job extends GeolocableBean implements Parcelable {

    public static final String TAG = "Job";

    public static final String TABLE_NAME = FabdroidContract.Job.TABLE_NAME;
    public static final String ID = FabdroidContract.Job.COLUMN_NAME_ID;
    public static final String COMPANY = FabdroidContract.Job.COLUMN_NAME_COMPANY;
    public static final String TITLE = FabdroidContract.Job.COLUMN_NAME_TITLE;
    public static final String DESCRIPTION = FabdroidContract.Job.COLUMN_NAME_DESCRIPTION;
    public static final String ADDRESS = FabdroidContract.Job.COLUMN_NAME_ADDRESS;
    public static final String ZIP_CODE = FabdroidContract.Job.COLUMN_NAME_ZIP_CODE;
    public static final String CITY = FabdroidContract.Job.COLUMN_NAME_CITY;
    public static final String CATEGORY = FabdroidContract.Job.COLUMN_NAME_CATEGORY;
    public static final String CONTRACT = FabdroidContract.Job.COLUMN_NAME_CONTRACT;
    public static final String PHOTO = FabdroidContract.Job.COLUMN_NAME_PHOTO;
    public static final String COVER = FabdroidContract.Job.COLUMN_NAME_COVER;
    public static final String USER_ID = FabdroidContract.Job.COLUMN_NAME_USER_ID;

    public int id;
    /**
     * The user who starred the offer. Set by BaseJobDetailActivity from the session before the
     * offer is starred or unstarred; 0 when no user is logged in.
     */
    public int user_id;
    public String title;
    public String company;
    public String contract;
    /**
     * Offer type, e.g. "internship", "service", "crafter" or "enterprises".
     */
    public String category;
    public String sector;
    public String salary;
    public String training;
    /**
     * HTML text.
     */
    public String description;
    public String address;
    public String zip_code;
    public String city;
    public String email;
    public String url;
    /**
     * Image paths relative to BuildConfigData's base URL.
     */
    public String photo;
    public String cover;
    public String source_image;
    /**
     * Kept as the server's text; DateHelper converts it for display.
     */
    public String created_at;

    public Job() {
        super();
    }

    /**
     * Column values of the starred row. Any failure is logged and null is returned.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(USER_ID, user_id);
            values.put(COMPANY, company);
            values.put(TITLE, title);
            values.put(DESCRIPTION, description);
            values.put(ADDRESS, address);
            values.put(ZIP_CODE, zip_code);
            values.put(CITY, city);
            values.put(CATEGORY, category);
            values.put(CONTRACT, contract);
            values.put(PHOTO, photo);
            values.put(COVER, cover);
            values.put(LATITUDE, latitude);
            values.put(LONGITUDE, longitude);
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Reads the current row without moving the cursor. Fields without a column (sector, salary,
     * email, url, created_at...) stay null. Any read error returns null.
     */
    public static Job fromCursor(Cursor cursor) {
        try {
            Job job = new Job();
            job.id = cursor.getInt(cursor.getColumnIndex(ID));
            job.user_id = cursor.getInt(cursor.getColumnIndex(USER_ID));
            job.company = cursor.getString(cursor.getColumnIndex(COMPANY));
            job.title = cursor.getString(cursor.getColumnIndex(TITLE));
            job.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
            job.address = cursor.getString(cursor.getColumnIndex(ADDRESS));
            job.zip_code = cursor.getString(cursor.getColumnIndex(ZIP_CODE));
            job.city = cursor.getString(cursor.getColumnIndex(CITY));
            job.category = cursor.getString(cursor.getColumnIndex(CATEGORY));
            job.contract = cursor.getString(cursor.getColumnIndex(CONTRACT));
            job.photo = cursor.getString(cursor.getColumnIndex(PHOTO));
            job.cover = cursor.getString(cursor.getColumnIndex(COVER));
            job.latitude = cursor.getDouble(cursor.getColumnIndex(LATITUDE));
            job.longitude = cursor.getDouble(cursor.getColumnIndex(LONGITUDE));
            return job;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * The offers starred by the session's user (user id 0 when nobody is logged in), in table
     * order. Never returns null: on failure the rows read so far, or an empty list.
     */
    public static List<Job> getJobs(Repository repository) {
        List<Job> jobs = new ArrayList<>();
        try {
            int userId = getSessionUserId();
            // Repository has no query with bound arguments, so the rows are read whole and kept
            // here by their user column.
            Cursor cursor = repository.getAll(TABLE_NAME);
            if (cursor == null) {
                return jobs;
            }
            while (cursor.moveToNext()) {
                if (cursor.getInt(cursor.getColumnIndex(USER_ID)) == userId) {
                    Job job = fromCursor(cursor);
                    if (job != null) {
                        jobs.add(job);
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return jobs;
    }

    /**
     * Removes the offer from job.user_id's starred offers. Returns the number of rows deleted, 0
     * when none matched or on error.
     */
    public static long deleteStarJob(DbAdapter dbAdapter, Job job) {
        try {
            SQLiteDatabase db = dbAdapter.getWritableDatabase();
            return db.delete(TABLE_NAME, ID + " = ? AND " + USER_ID + " = ?",
                    new String[]{String.valueOf(job.id), String.valueOf(job.user_id)});
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    /**
     * Stars the offer for job.user_id. Starring it again replaces that user's row with the
     * current values; other users' rows for the same offer are kept.
     */
    public static void updateStarJobsForUSer(DbAdapter dbAdapter, Job job) {
        try {
            dbAdapter.insertOrReplace(TABLE_NAME, null, job.getContentValues());
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The logged-in user's id as stored by SessionManager, or 0 (the id BaseJobDetailActivity
     * leaves on the offer) when there is none.
     */
    private static int getSessionUserId() {
        try {
            SessionManager session = BaseApp.getSession();
            if (session != null && session.getUserId() != null) {
                return Integer.parseInt(session.getUserId());
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in exactly this order.
        try {
            dest.writeInt(id);
            dest.writeInt(user_id);
            dest.writeString(title);
            dest.writeString(company);
            dest.writeString(contract);
            dest.writeString(category);
            dest.writeString(sector);
            dest.writeString(salary);
            dest.writeString(training);
            dest.writeString(description);
            dest.writeString(address);
            dest.writeString(zip_code);
            dest.writeString(city);
            dest.writeString(email);
            dest.writeString(url);
            dest.writeString(photo);
            dest.writeString(cover);
            dest.writeString(source_image);
            dest.writeString(created_at);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Failures go to ExceptionUtils and produce null instead of a Job or an array.
     */
    public static final Parcelable.Creator<Job> CREATOR = new Parcelable.Creator<Job>() {
        @Override
        public Job createFromParcel(Parcel in) {
            try {
                return new Job(in);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return null;
        }

        @Override
        public Job[] newArray(int size) {
            try {
                return new Job[size];
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return null;
        }
    };

    protected Job(Parcel in) {
        try {
            id = in.readInt();
            user_id = in.readInt();
            title = in.readString();
            company = in.readString();
            contract = in.readString();
            category = in.readString();
            sector = in.readString();
            salary = in.readString();
            training = in.readString();
            description = in.readString();
            address = in.readString();
            zip_code = in.readString();
            city = in.readString();
            email = in.readString();
            url = in.readString();
            photo = in.readString();
            cover = in.readString();
            source_image = in.readString();
            created_at = in.readString();
            latitude = in.readDouble();
            longitude = in.readDouble();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
