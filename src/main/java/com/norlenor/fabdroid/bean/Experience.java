/*
 * Holds one work experience of a user and maps it to and from the Experience table. Dates are
 * stored as epoch milliseconds: getContentValues writes getTime values and fromCursor reads them
 * back with setTime. The static helpers read a user's rows through fromCursor and send insert,
 * update and delete calls to the Repository, keyed by the id converted to text. Failures are
 * handed to ExceptionUtils and turned into null, zero or a partly filled list.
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

public class Experience {

    public static final String TAG = "Experience";

    public static final String TABLE_NAME = "Experience";

    public static final String ID = "id";
    public static final String USER_ID = "user_id";
    public static final String COMPANY = "company";
    public static final String DESCRIPTION = "description";
    public static final String DATE_START = "date_start";
    public static final String DATE_END = "date_end";

    @JsonRequired
    public int id;
    public int user_id;
    @JsonRequired
    public String company;
    public String description;
    public Date date_end;
    @JsonRequired
    public Date date_start;

    public Experience() {
    }

    public Experience(int id, String company, String description, Date date_end, Date date_start, int user_id) {
        this.id = id;
        this.company = company;
        this.user_id = user_id;
        this.date_end = date_end;
        this.date_start = date_start;
        this.description = description;
    }

    /**
     * The start date must be non-null. getTime would throw otherwise, and null is returned, which the
     * insert and update helpers pass straight on. A missing end date is stored as null.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(USER_ID, user_id);
            values.put(COMPANY, company);
            if (date_end != null) {
                values.put(DATE_END, date_end.getTime());
            } else {
                values.putNull(DATE_END);
            }
            values.put(DATE_START, date_start.getTime());
            values.put(DESCRIPTION, description);
            return values;
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return null;
        }
    }

    /**
     * Both dates are created as new Date objects and then set from the stored longs, so date_end
     * is never null after reading, even though getContentValues may store it as null.
     */
    public static Experience fromCursor(Cursor c) {
        try {
            Experience experience = new Experience();
            experience.date_end = new Date();
            experience.date_start = new Date();
            experience.id = c.getInt(c.getColumnIndex(ID));
            experience.user_id = c.getInt(c.getColumnIndex(USER_ID));
            experience.company = c.getString(c.getColumnIndex(COMPANY));
            experience.description = c.getString(c.getColumnIndex(DESCRIPTION));
            experience.date_end.setTime(c.getLong(c.getColumnIndex(DATE_END)));
            experience.date_start.setTime(c.getLong(c.getColumnIndex(DATE_START)));
            return experience;
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return null;
        }
    }

    /**
     * The list is created outside the try, so rows mapped before an exception are still returned
     * rather than an empty list; a row that fails to map adds a null entry.
     */
    public static List<Experience> getExperiencesByUserId(Repository repository, int user_id) {
        List<Experience> experiences = new ArrayList<>();
        try {
            Cursor c = repository.getWithIntParam(TABLE_NAME, USER_ID, user_id);
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    experiences.add(fromCursor(c));
                    c.moveToNext();
                }
            }
            c.close();
        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
        return experiences;
    }

    /**
     * Writes every column, id included, to the row whose ID matches, and returns the repository's
     * result, or 0 on an exception.
     */
    public static int updateExperience(Repository repository, Experience experience) {
        try {
            return repository.updateField(TABLE_NAME, experience.getContentValues(), ID, String.valueOf(experience.id));
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return 0;
        }
    }

    /**
     * A failure returns 0, which callers cannot tell apart from a repository result of 0.
     */
    public static long insertExperience(Repository repository, Experience experience) {
        try {
            return repository.insertField(TABLE_NAME, experience.getContentValues());
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return 0;
        }
    }

    /**
     * Only the id of the given experience is used to find the row to delete.
     */
    public static int deleteExperience(Repository repository, Experience experience) {
        try {
            return repository.deleteField(TABLE_NAME, ID, String.valueOf(experience.id));
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return 0;
        }
    }

    @Override
    public String toString() {
        try {
            return "Experience{" +
                    "id=" + id +
                    ", company='" + company + '\'' +
                    ", description='" + description + '\'' +
                    ", date_end=" + date_end +
                    ", date_start=" + date_start +
                    ", user_id=" + user_id +
                    '}';
        } catch (Exception ex) {
            new ExceptionUtils(ex);
            return "";
        }
    }

}
