/*
 * Survey is a single poll question with up to six answer texts and an optional photo, built from
 * JSON through Gson, from a database row or directly through the constructor. The same string
 * constants are both the Gson keys and the column names, so JSON, ContentValues and Cursor all use
 * one set of names. responsesAvailable holds the answers that are not empty strings, in order
 * resp1 to resp6. It is filled only by the nine-argument constructor and by fromCursor.
 * getSurveyFromDb reads one row through fromCursor.
 */
package com.norlenor.fabdroid.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serializable, so a Survey, including its responsesAvailable list, can be passed as one object
 * where Java serialization is used.
 */
public class Survey implements Serializable{


    /**
     * Also used as TABLE_NAME, so the table is named "Survey".
     */
    public static final String TAG = "Survey";


    /*
    *  VARIABLES OF API CALL
    * */
    @Expose
    @SerializedName(ID)
    public int id;
    @Expose
    @SerializedName(PHOTO)
    public String photo;
    @Expose
    @SerializedName(QUESTION)
    public String question;
    @Expose
    @SerializedName(RESP1)
    public String resp1;
    @Expose
    @SerializedName(RESP2)
    public String resp2;
    @Expose
    @SerializedName(RESP3)
    public String resp3;
    @Expose
    @SerializedName(RESP4)
    public String resp4;
    @Expose
    @SerializedName(RESP5)
    public String resp5;
    @Expose
    @SerializedName(RESP6)
    public String resp6;

    /*
    *  NON-EMPTY RESPONSES AMONG RESP1 TO RESP6
    * */
    public ArrayList<String> responsesAvailable = new ArrayList<>();



    /*
    *  DATABASE TABLE FIELDS
    * */
    public static final String SURVEY_MODIFY="SURVEY_MOD";
    public static final String SURVEY_ANSWER="answer";

    public static final String SURVEY_ID="survey_id";
    public static final String SURVEY_USER_INFOS="SURVEY_USER_INFOS";
    public static final String SURVEY_BIRTHDATE="birthdate";
    public static final String SURVEY_GENDER="gender";
    public static final String SURVEY_COMMENT="comment";
    public static final String SURVEY_ZIPCODE="zip_code";

    /**
     * Shares TAG's value, so renaming TAG also renames the table.
     */
    public static final String TABLE_NAME=TAG;
    public static final String ID="id";
    public static final String PHOTO="photo";
    public static final String QUESTION="question";
    public static final String RESP1="resp1";
    public static final String RESP2="resp2";
    public static final String RESP3="resp3";
    public static final String RESP4="resp4";
    public static final String RESP5="resp5";
    public static final String RESP6="resp6";

    public Survey() {
    }

    /**
     * All six responses must be non-null, because equals("") is called on each. A null one throws
     * NullPointerException here. Example: resp1 "Yes", resp2 "No" and resp3 to resp6 "" give
     * responsesAvailable ["Yes", "No"].
     */
    public Survey(int id, String question, String photo, String resp1, String resp2, String resp3, String resp4, String resp5, String resp6) {
        this.id = id;
        this.photo = photo;
        this.question = question;
        this.resp1 = resp1;
        this.resp2 = resp2;
        this.resp3 = resp3;
        this.resp4 = resp4;
        this.resp5 = resp5;
        this.resp6 = resp6;


        if(!this.resp1.equals(""))
            responsesAvailable.add(resp1);
        if(!this.resp2.equals(""))
            responsesAvailable.add(resp2);
        if(!this.resp3.equals(""))
            responsesAvailable.add(resp3);
        if(!this.resp4.equals(""))
            responsesAvailable.add(resp4);
        if(!this.resp5.equals(""))
            responsesAvailable.add(resp5);
        if(!this.resp6.equals(""))
            responsesAvailable.add(resp6);
    }

    /**
     * Returns true when at least one response is non-empty. In the example above, size 2 gives
     * true; six empty strings give false. The fallback false is reached only if an exception is
     * caught.
     */
    public Boolean hasToShowAllAvailableResponse() {
        try {
            return (responsesAvailable.size() > 0);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return false;
    }


    /**
     * Returns null for a null jsonObject or when Gson fails. Gson sets fields from the JSON keys
     * but does not filter resp1 to resp6, so responsesAvailable is not filled from the answers on
     * this path.
     */
    public static Survey fromJsonObject(JSONObject jsonObject) {
        Survey survey=null;
        try {
            Gson gson=new Gson();
            if(jsonObject!=null)
                survey=gson.fromJson(jsonObject.toString(),Survey.class);
            return survey;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return survey;
        }
    }

    /**
     * Writes the nine columns id, photo, question and resp1 to resp6. responsesAvailable is left
     * out because fromCursor derives it again.
     */
    public ContentValues getContentValues() {
        try {
            ContentValues values = new ContentValues();
            values.put(Survey.ID, id);
            values.put(Survey.PHOTO, photo);
            values.put(Survey.QUESTION, question);
            values.put(Survey.RESP1, resp1);
            values.put(Survey.RESP2, resp2);
            values.put(Survey.RESP3, resp3);
            values.put(Survey.RESP4, resp4);
            values.put(Survey.RESP5, resp5);
            values.put(Survey.RESP6, resp6);
            return values;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * The caller must have moved the cursor onto a row. A NULL text in any resp column makes
     * equals throw, and the method then returns null rather than a partly built Survey.
     */
    public static Survey fromCursor(Cursor cursor) {
        Survey survey = null;
        try {
            survey = new Survey();
            survey.id = cursor.getInt(cursor.getColumnIndex(Survey.ID));
            survey.photo = cursor.getString(cursor.getColumnIndex(Survey.PHOTO));
            survey.question = cursor.getString(cursor.getColumnIndex(Survey.QUESTION));

            survey.resp1 = cursor.getString(cursor.getColumnIndex(Survey.RESP1));
            survey.resp2 = cursor.getString(cursor.getColumnIndex(Survey.RESP2));
            survey.resp3 = cursor.getString(cursor.getColumnIndex(Survey.RESP3));
            survey.resp4 = cursor.getString(cursor.getColumnIndex(Survey.RESP4));
            survey.resp5 = cursor.getString(cursor.getColumnIndex(Survey.RESP5));
            survey.resp6 = cursor.getString(cursor.getColumnIndex(Survey.RESP6));


            // Applies the same empty-string filter as the constructor, because the no-argument
            // constructor used above leaves responsesAvailable empty.
            if(!survey.resp1.equals(""))
                survey.responsesAvailable.add(survey.resp1);
            if(!survey.resp2.equals(""))
                survey.responsesAvailable.add(survey.resp2);
            if(!survey.resp3.equals(""))
                survey.responsesAvailable.add(survey.resp3);
            if(!survey.resp4.equals(""))
                survey.responsesAvailable.add(survey.resp4);
            if(!survey.resp5.equals(""))
                survey.responsesAvailable.add(survey.resp5);
            if(!survey.resp6.equals(""))
                survey.responsesAvailable.add(survey.resp6);
            return survey;

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    /**
     * Reads only the first row of the cursor returned by getLast for the Survey table. It returns
     * null when that cursor has no rows or an exception is caught.
     */
    public static Survey getSurveyFromDb( Repository database) {
        Survey survey = null;
        try {

            Cursor cursor = database.getLast(Survey.TABLE_NAME);
            if (cursor.moveToFirst()) {
                survey = fromCursor(cursor);
            }
            cursor.close();
            return survey;

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }











}
