/*
 * Keeps six date and time format strings in static fields shared across the process. get creates
 * the one instance on first use, and init on that instance stores the formats. The static getters
 * read them back and return null until init has run.
 */
package com.norlenor.fabdroid.utils.singleton;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * <p/>
 * Notes: This class is a Singleton class, in here we are going to use the singleton pattern
 */

public class SingletonDate {

    //TAG
    public static final String TAG = "SingletonDate";

    //Simple Instance
    public static SingletonDate instance;

    //String Elements
    private static String DATETIME_FORMAT;
    private static String DATE_FORMAT;
    private static String FRENCH_DATE_FORMAT;
    private static String POST_DATE_FORMAT;
    private static String DATE_YEAR_FORMAT;
    private static String HOUR_FORMAT;


    /**
     * Returns the singleton instance, creating it if needed
     */
    public static SingletonDate get(){
        // Created on the first call; every later call returns that same object.
        if(instance==null)instance= new SingletonDate();
        return instance;
    }

    /**
     * Simple init method
     */
    public void init(String dateTimeFormat, String dateFormat, String frenchDateFormat, String date_postformat, String date_yearFormat, String hourFormat){
        // The fields are static, so each call of init replaces the values that every getter
        // returns.
        try{
            // Values are stored by parameter name, not position: the first argument,
            // dateTimeFormat, goes to DATETIME_FORMAT, not HOUR_FORMAT.
            HOUR_FORMAT         =   hourFormat;
            DATE_FORMAT         =   dateFormat;
            DATETIME_FORMAT     =   dateTimeFormat;
            POST_DATE_FORMAT    =   date_postformat;
            DATE_YEAR_FORMAT    =   date_yearFormat;
            FRENCH_DATE_FORMAT  =   frenchDateFormat;
        }catch (Exception e){new ExceptionUtils(e);}
    }

    /*****************************************************************************/
    /**
     * Getters
     */

    public static String getDatetimeFormat(){return DATETIME_FORMAT;}

    public static String getHourFormat(){return HOUR_FORMAT;}

    public static String getDateFormat(){return DATE_FORMAT;}

    public static String getDateYearFormat(){return DATE_YEAR_FORMAT;}

    public static String getDatePostFormat(){return POST_DATE_FORMAT;}

    public static String getDateFrenchFormat(){return FRENCH_DATE_FORMAT;}

}
