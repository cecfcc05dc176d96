/*
 * Stores a user's skill as an id and title tied to a numeric user id in the Skill table, with
 * static helpers built on Repository: getContentValues and fromCursor convert one row in each
 * direction, getSkillsByUserId walks a filtered cursor through fromCursor, and insertSkill and
 * deleteSkill write and remove single rows. Failures are passed to ExceptionUtils and turned into
 * null, zero or a shorter list rather than thrown.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class Skill {

    public final static String TAG = "Skill";
    public final static String TABLE_NAME = "Skill";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String USER_ID = "user_id";

    @JsonRequired
    public String id;
    @JsonRequired
    public String title;
    public int user_id;

    public Skill() {
    }

    public Skill(String id, String title, int user_id) {
        this.id = id;
        this.title = title;
        this.user_id = user_id;
    }

    public ContentValues getContentValues() {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ID, this.id);
            contentValues.put(TITLE, this.title);
            contentValues.put(USER_ID, this.user_id);
            return contentValues;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    public static Skill fromCursor(Cursor cur) {
        try {
            Skill skill = new Skill();
            skill.id = cur.getString(cur.getColumnIndex(ID));
            skill.title = cur.getString(cur.getColumnIndex(TITLE));
            skill.user_id = cur.getInt(cur.getColumnIndex(USER_ID));
            return skill;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * Collects every row whose user_id column equals id_user, in cursor order. Rows already added
     * are kept if a later step throws, so a failure can return a partial list; with no matching
     * rows the list is empty. A row fromCursor cannot read is added as a null entry.
     */
    public static List<Skill> getSkillsByUserId(Repository repository, int id_user) {

        List<Skill> skills = new ArrayList<>();
        try {

            Cursor cursor  = repository.getWithIntParam(TABLE_NAME, USER_ID, id_user);

            if (cursor.moveToFirst()) {

                while (cursor.isAfterLast() == false) {

                    Skill current = fromCursor(cursor);
                    skills.add(current);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return skills;
    }

    /**
     * Returns the value from Repository.insertField, or 0 when the call throws, including when
     * skill is null.
     */
    public static long insertSkill(Repository repository, Skill skill) {
        long row_id = 0;

        try {
            row_id = repository.insertField(Skill.TABLE_NAME, skill.getContentValues());
        }  catch (Exception e) {
            new ExceptionUtils(e);
        }

        return row_id;
    }

    /**
     * Deletes by the id column using the skill's id text; returns the Repository result, or 0 when
     * the call throws or skill is null.
     */
    public static int deleteSkill(Repository repository, Skill skill) {
        int row_affected = 0;
        try {
            row_affected = repository.deleteField(Skill.TABLE_NAME, Skill.ID, String.valueOf(skill.id));
        }  catch (Exception e) {
            new ExceptionUtils(e);
        }
        return row_affected;
    }



    @Override
    public String toString() {
        try {
            return "Skill{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", user_id=" + user_id +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

}
