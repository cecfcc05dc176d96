/*
 * Maps a federal mandate record between its public fields, a ContentValues row and a Cursor row of
 * the FederalMandat table, and wraps insert, delete and per-user lookup through Repository. The
 * ID, MANDATE and USER_ID constants name the columns for both getContentValues and fromCursor, so
 * a row written by insertFederalMandat reads back field for field. Every method catches exceptions
 * and returns 0, null, the list gathered so far or an empty string instead of throwing.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

public class FederalMandat {
    public static final String TAG = FederalMandat.class.getSimpleName();

    public static final String TABLE_NAME = "FederalMandat";
    public static final String ID = "id";
    public static final String MANDATE = "mandate";
    public static final String USER_ID = "user_id";

    /**
     * "federal_mandate": {
     *     "id": "1"
     *     "mandate": "14"
     */

    @JsonRequired()
    public String id;
    public String mandate;
    public int user_id;

	/**
	 * Returns the value from Repository.insertField, or 0 when building the values or the insert
	 * throws.
	 */
	public static long insertFederalMandat(Repository repository, FederalMandat federalMandat) {
		try {
			ContentValues contentValues = federalMandat.getContentValues();
			return repository.insertField(TABLE_NAME, contentValues);
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return 0;
	}

	/**
	 * Deletes rows whose ID column matches this object's id as text; a null id becomes the string
	 * "null" through String.valueOf. Returns the repository's result, or 0 on an exception.
	 */
	public static int deleteFederalMandat(Repository repository, FederalMandat federalMandat) {
		try {
			return repository.deleteField(TABLE_NAME, ID, String.valueOf(federalMandat.id));
		} catch (Exception e) {
			new ExceptionUtils(e);
		}
		return 0;
	}

    public FederalMandat(){

    }

	public FederalMandat(String id, String mandate, int user_id){
		this.id = id;
		this.mandate = mandate;
		this.user_id = user_id;
	}

    /**
     * Keys match the column constants used by fromCursor; returns null only if building the values
     * throws.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(ID, id);
            values.put(MANDATE, mandate);
            values.put(USER_ID, user_id);
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Reads the current row only, so the cursor must already be positioned; an absent column makes
     * getColumnIndex return -1 and the read fails, yielding null.
     */
    public static FederalMandat fromCursor(Cursor cursor){
        try {
            FederalMandat federalMandat = new FederalMandat();

            federalMandat.id =  cursor.getString(cursor.getColumnIndex(ID));
            federalMandat.mandate =  cursor.getString(cursor.getColumnIndex(MANDATE));
            federalMandat.user_id =  cursor.getInt(cursor.getColumnIndex(USER_ID));

            return federalMandat;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Walks every row returned for the user from first to last; an empty cursor leaves the list
     * empty, and on an exception the rows collected so far are returned.
     */
    public static List<FederalMandat> getFederalMandatByUserId(Repository repository, int userId){
        List<FederalMandat> federalMandats = new ArrayList<>();
        try {
            Cursor cursor = repository.getWithIntParam(TABLE_NAME, USER_ID, userId);

            if(cursor.moveToFirst()){
                do {
                    federalMandats.add(fromCursor(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return federalMandats;
    }

	@Override
	public String toString() {
        try {
            return "federal_mandate{" +
                    "id='" + id + '\'' +
                    ", mandate='" + mandate + '\'' +
                    ", user_id=" + user_id +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }
}
