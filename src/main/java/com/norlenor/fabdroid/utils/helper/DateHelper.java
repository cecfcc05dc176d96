/*
 * Converts between date strings and Date values in several fixed and configured patterns, plus
 * small text helpers for hours, days and months. Patterns come from SingletonDate when the class
 * loads, and every formatter is a static instance shared by all callers, so a method that changes
 * one (as the time-zone calls do) affects the others. Most methods catch any failure, hand it to
 * ExceptionUtils and return a fallback. For parsed dates that is null; for most text it is an
 * empty string, and for stringToFrenchDate and stringDateToHour the unchanged input. Differences
 * give 0 and isSameDay gives false.
 */
package com.norlenor.fabdroid.utils.helper;

import android.util.Log;

import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * <b>DateHelper</b>
 * It is used for formatting dates.
 */
public class DateHelper {

    /**
     * Patterns are read from SingletonDate once, at class load, so later changes there do not
     * reach these formatters; all use the French locale for month and day names.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat(SingletonDate.getDateFormat(), Locale.FRANCE);
    public static final SimpleDateFormat hourFormat = new SimpleDateFormat(SingletonDate.getHourFormat(), Locale.FRANCE);
    public static final SimpleDateFormat frDateFormat = new SimpleDateFormat(SingletonDate.getDateFrenchFormat(), Locale.FRANCE);
    public static final SimpleDateFormat datetimeFormat = new SimpleDateFormat(SingletonDate.getDatetimeFormat(), Locale.FRANCE);
    public static final SimpleDateFormat postTimeFormat = new SimpleDateFormat(SingletonDate.getDatePostFormat(), Locale.FRANCE);

    /**
     * Input and output of formateDateFromstring: a yyyy-MM-dd string is re-emitted day first, with
     * slashes.
     */
    public static final SimpleDateFormat simpleDateFormatBefore = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
    public static final SimpleDateFormat simpleDateFormatAfter = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
    /**
     * df_hourMin is shared by getHourMin, formatParseHour and stringDateToHour; only
     * stringDateToHour locks it.
     */
    public static final DateFormat df_hourMin = new SimpleDateFormat("HH:mm", Locale.FRANCE);
    public static final DateFormat df_dayMonthYear = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);
    /**
     * Computed once, when the class loads. getHourMin and getDayMonthYear format the current time
     * on each call instead.
     */
    public static final String hourMin = df_hourMin.format(Calendar.getInstance().getTime());
    public static final String dayMonthYear = df_dayMonthYear.format(Calendar.getInstance().getTime());
    /**
     * Modes for getDiffDate; any other value makes it return 0.
     */
    public static final int DIFF_DAYS = 0;
    public static final int DIFF_HOURS = 1;
    public static final int DIFF_MINUTES = 2;
    public static final int DIFF_SECONDS = 3;
    public static final int DIFF_MILLI = 4;

    /**
     * <b>getDayMonthYear</b> return format - dd/MM/yyyy .
     */
    public static String getDayMonthYear() {
        // Reads the clock on each call, unlike the dayMonthYear field.
        return df_dayMonthYear.format(Calendar.getInstance().getTime());
    }

    /**
     * <b>getHourMin</b> return format - HH:mm .
     */
    public static String getHourMin() {
        return df_hourMin.format(Calendar.getInstance().getTime());
    }

    /**
     * <b>formatYMD</b> Parse the date string into date.
     * @param date a date string
     * @return a parsed date or null
     */
    public static Date formatYMD(String date) {
        Date result;
        try {
            // A null or unparseable string gives null rather than an exception, so callers must
            // check the result.
            result = dateFormat.parse(date);
        } catch (Exception e) {
            result = null;
            new ExceptionUtils(e);
        }
        return result;
    }

    /**
     * <b>formatParseHour</b> Format the date into HH:mm format.
     */
    public static String formatParseHour(Date date) {
        try {
            // A null date makes format throw, which turns into an empty string.
            return df_hourMin.format(date);
        } catch (Exception e) {
            new ExceptionUtils(e);
            return "";
        }
    }

    /**
     * <b>formateDateFromstring</b> Parse the date string into the given FR format.
     */
    public static String formateDateFromstring(String date) {
        String outputDate;
        try {
            // Any parse failure gives an empty string, not the input.
            Date d = simpleDateFormatBefore.parse(date);
            outputDate = simpleDateFormatAfter.format(d);
        } catch (Exception e) {
            outputDate = "";
            new ExceptionUtils(e);
        }
        return outputDate;
    }

    /**
     * <b>stringToFrenchDate</b> Parse the d string into the given FR format.
     */
    public static String stringToFrenchDate(String date) {
        // Resets the shared datetimeFormat to the device time zone before each parse, so a zone
        // set on it elsewhere does not stay in effect here.
        datetimeFormat.setTimeZone(TimeZone.getDefault());
        // Starting from the input means a parse failure returns the original string unchanged.
        String dateFR = date;
        synchronized (frDateFormat) {
            try {
                dateFR = frDateFormat.format(datetimeFormat.parse(date));
                return dateFR;
            } catch (Exception e) {
                new ExceptionUtils(e);
                return dateFR;
            }
        }
    }

    /**
     * <b>dateToFrenchDate</b> Format the date into the given FR format.
     */
    public static String dateToFrenchDate(Date date) {
        try {
            return frDateFormat.format(date);
        } catch (Exception e) {
            new ExceptionUtils(e);
            return "";
        }
    }

    /**
     * <b>stringDateToHour</b> Parse the d string into HH:mm format.
     */
    public static String stringDateToHour(String date) {
        // Same time-zone reset as stringToFrenchDate; text that does not parse is returned as
        // given.
        datetimeFormat.setTimeZone(TimeZone.getDefault());
        String dateFR = date;
        synchronized (df_hourMin) {
            try {
                dateFR = df_hourMin.format(datetimeFormat.parse(date));
                return dateFR;
            } catch (Exception e) {
                new ExceptionUtils(e);
                return dateFR;
            }
        }
    }

    /**
     * <b>formatToPostDate</b> Parse the datetime string into the functional format.
     */
    public static String formatToPostDate(String date) {
        // Stays null on failure so the return line can map it to an empty string.
        String dateFR = null;
        synchronized (datetimeFormat) {
            try {
                dateFR = postTimeFormat.format(datetimeFormat.parse(date));
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
        // Every colon becomes an h, so formatted text such as 14:30 reads 14h30.
        return dateFR == null ? "" : dateFR.replace(":", "h");
    }

    /**
     * <b>convertStringToDate</b> Parse the data string with the given format.
     */
    public static Date convertStringToDate(String dateString, SimpleDateFormat format) {
        Date dateResult;
        try {
            // A null format or string, or text that does not match the pattern, gives null.
            dateResult = format.parse(dateString);
        } catch (Exception e) {
            dateResult = null;
            new ExceptionUtils(e);
        }
        return dateResult;
    }

    /**
     * <b>getDiffDate</b> Difference between 2 dates in the unit given by mode (DIFF_DAYS, DIFF_HOURS, DIFF_MINUTES, DIFF_SECONDS, DIFF_MILLI).
     */
    public static long getDiffDate(Date firstDate, Date secondDate, int mode) {
        try {
            Calendar first = Calendar.getInstance();
            Calendar second = Calendar.getInstance();
            // A null firstDate throws here and the method returns 0; a null secondDate leaves
            // second at the current time, measuring from firstDate to now.
            first.setTime(firstDate);
            if (secondDate != null)
                second.setTime(secondDate);
            long result;
            long duration = second.getTimeInMillis() - first.getTimeInMillis();
            // Only positive durations are converted; equal dates or a secondDate earlier than
            // firstDate give 0, never a negative count.
            if (duration > 0) {
                // TimeUnit conversions truncate: 90 minutes gives 1 in DIFF_HOURS and 0 in
                // DIFF_DAYS. An unknown mode falls out of the switch to the default 0.
                switch (mode) {
                    case DIFF_MILLI:
                        return duration;
                    case DIFF_SECONDS:
                        result = TimeUnit.MILLISECONDS.toSeconds(duration);
                        return result;
                    case DIFF_MINUTES:
                        result = TimeUnit.MILLISECONDS.toMinutes(duration);
                        return result;
                    case DIFF_HOURS:
                        result = TimeUnit.MILLISECONDS.toHours(duration);
                        return result;
                    case DIFF_DAYS:
                        result = TimeUnit.MILLISECONDS.toDays(duration);
                        return result;
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        //Default result
        return 0;
    }

    /**
     * <b>getDifferenceDaysFromDateStr</b> Number of days elapsed since the given date.
     */
    public static int getDifferenceDaysFromDateStr(String date) {
        long diff;
        try {
            // Parsed with the shared datetimeFormat, in whatever time zone it currently holds.
            Date endDate = datetimeFormat.parse(date);
            long end = endDate.getTime();
            diff = new Date().getTime() - end;
            // A date in the future is logged and counted as 0 days.
            if (diff < 0) {
                Log.d("Duration", "Duration must be greater than zero!");
                return 0;
            }
            // Whole days only: 47 hours elapsed gives 1, under 24 hours gives 0.
            diff = TimeUnit.MILLISECONDS.toDays(diff);
            if (diff > 0)
                return (int) diff;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        //Default result
        return 0;
    }

    /**
     * <b>isSameDay</b> Check whether two dates d1 and d2 are on the same day.
     */
    public static boolean isSameDay(Date d1, Date d2) {
        try {
            Calendar first = Calendar.getInstance();
            Calendar date = Calendar.getInstance();
            first.setTime(d1);
            date.setTime(d2);
            // Compares day of month, month and year in the default time zone, ignoring the clock
            // time; a null date throws and yields false.
            return (first.get(Calendar.DATE) == date.get(Calendar.DATE) && first.get(Calendar.MONTH) == date.get(Calendar.MONTH) && first.get(Calendar.YEAR) == date.get(Calendar.YEAR));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        //Default result
        return false;
    }

    /**
     * <b>removeZeroFromHour</b> Remove the lead 0 from a date in the form: 09: 45.
     */
    public static String removeZeroFromHour(String date) {
        try {
            // Only one leading zero is dropped: 09:45 becomes 9:45 and 00:30 becomes 0:30. An
            // empty or null string throws and yields an empty string.
            if (String.valueOf(date.charAt(0)).equals("0")) {
                date = date.substring(1, date.length());
            }
            return date;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return "";
        }
    }

    /**
     * <b>oneByFirst</b> Replace the day 1 by "1er" to express "1er février".
     */
    public static String oneByFirst(String date) {
        try {
            // Only exactly 1 or 01 is replaced; 10 or 21 pass through. A null string gives an
            // empty string.
            return (date.equals("1") || date.equals("01")) ? "1er" : date;
        } catch (Exception e) {
            new ExceptionUtils(e);
            return "";
        }
    }

    /**
     * <b>convertDayInString</b> Convert a Calendar day of week to its name.
     */
    public static String convertDayInString(int date) {
        // Expects a Calendar.DAY_OF_WEEK value, SUNDAY being 1 through SATURDAY 7; anything else
        // returns null.
        switch (date) {
            case Calendar.SUNDAY:
                return "sunday";
            case Calendar.MONDAY:
                return "monday";
            case Calendar.TUESDAY:
                return "tuesday";
            case Calendar.WEDNESDAY:
                return "wednesday";
            case Calendar.THURSDAY:
                return "thursday";
            case Calendar.FRIDAY:
                return "friday";
            case Calendar.SATURDAY:
                return "saturday";
            default:
                return null;
        }
    }

    /**
     * <b>getMonth</b> Short French name of a zero-based month.
     */
    public static String getMonth(int month) {
        // Zero-based like Calendar.MONTH, so 0 is January; values outside 0 to 11 return null.
        switch (month) {
            case 0:
                return "Jan";
            case 1:
                return "Fev";
            case 2:
                return "Mar";
            case 3:
                return "Avr";
            case 4:
                return "Mai";
            case 5:
                return "Jun";
            case 6:
                return "Jui";
            case 7:
                return "Aou";
            case 8:
                return "Sep";
            case 9:
                return "Oct";
            case 10:
                return "Nov";
            case 11:
                return "Dec";
            default:
                return null;
        }
    }
}
