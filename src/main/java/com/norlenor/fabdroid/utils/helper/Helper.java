/*
 * Static helpers used across the app, grouped as text and number formatting, JSON-to-bean
 * conversion by reflection, default-preference storage, screen and view measures, intent
 * launching, list sorting and bitmap and file handling. The JSON part is the one with internal
 * flow: the two public parse methods feed convert, which recurses through lists, maps and nested
 * beans and calls back into parseObjectFromJSONObject for each nested object, with typeArgument
 * and rawClass reading element types from generic declarations. Many methods hand their exceptions
 * to ExceptionUtils and return a fallback; RequiredKeyException is rethrown through the parse
 * chain instead. The intent helpers other than finishGoTo go through start.
 */
package com.norlenor.fabdroid.utils.helper;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.OpenableColumns;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Directory;
import com.norlenor.fabdroid.bean.Event;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Notification;
import com.norlenor.fabdroid.bean.POI;
import com.norlenor.fabdroid.bean.POIBase;
import com.norlenor.fabdroid.bean.Station;
import com.norlenor.fabdroid.bean.Transport;
import com.norlenor.fabdroid.bean.User;
import com.norlenor.fabdroid.gson.JsonRequired;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * <b>Helper</b> gathers the app's common operations: JSON to bean parsing, preferences, intents
 * (call, mail, map, share, contact, calendar), images and screen measures.
 */
public final class Helper {

    public static final String TAG = "Helper";

    /**
     * Private so this class, which holds only static members, is never instantiated.
     */
    private Helper() {
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Strings and URLs                                                                            */
    /* ------------------------------------------------------------------------------------------ */

    /**
     * True when the string holds something: not null and not "". StringHelper.isStringValid does
     * the check.
     */
    public static boolean isNotEmptyString(String s) {
        return StringHelper.isStringValid(s);
    }

    public static boolean isValidEmail(String email) {
        return StringHelper.validateEmail(email);
    }

    public static String ucFirst(String s) {
        try {
            // Only the first character is upper-cased, with French rules, and the rest keeps its
            // case: "hello" gives "Hello". Null or "" skips the branch and comes back as given.
            if (isNotEmptyString(s)) return s.substring(0, 1).toUpperCase(Locale.FRANCE) + s.substring(1);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return s;
    }

    public static String replaceBy(String src, String from, String to) {
        try {
            // A null src, from or to makes replace throw; the exception goes to ExceptionUtils and
            // src comes back unchanged, so null stays null.
            return src.replace(from, to);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return src;
    }

    /**
     * "users" and "42" give "users/42".
     */
    public static String concatUrl(String base, String id) {
        return base + "/" + id;
    }

    /**
     * Once a demo client code has set ConstantsSDK.ACCESS_URL_DEMO, the API base of every request
     * is swapped for the demo client's one; otherwise the URL is returned unchanged.
     */
    public static String checkAccessUrlDemo(String url) {
        try {
            String demo = ConstantsSDK.ACCESS_URL_DEMO;
            String api = ConstantsSDK.getApiBase();
            // Only a URL starting with the API base is rewritten, and only that prefix is swapped:
            // with base B and demo D, B/users/42 becomes D/users/42. A null url or an unset demo
            // value leaves the URL as given.
            if (isNotEmptyString(demo) && url != null && url.startsWith(api)) {
                return demo + url.substring(api.length());
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return url;
    }

    public static String getAppName(Context context) {
        try {
            // loadLabel gives the application label, or the package name when no label is set; any
            // failure yields "".
            return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

    /**
     * A travel time in seconds, e.g. 4500 gives "1 h 15 min" and 300 gives "5 min".
     */
    public static String getTime(int seconds) {
        // Seconds are rounded to the nearest minute before the split: 89 s gives 1 min, 90 s gives
        // 2 min, and 3599 s rounds to 60 and so prints "1 h 0 min".
        int minutes = Math.round(seconds / 60f);
        if (minutes < 60) return minutes + " min";
        return (minutes / 60) + " h " + (minutes % 60) + " min";
    }

    /**
     * A distance in meters, e.g. 850 gives "850 m" and 1234 gives "1,2 km".
     */
    public static String getDistance(float meters) {
        if (meters < 1000) return Math.round(meters) + " m";
        // Locale.FRANCE makes the decimal separator a comma and %.1f keeps one decimal, so 2560 m
        // gives "2,6 km".
        return String.format(Locale.FRANCE, "%.1f km", meters / 1000f);
    }

    public static String parseDate(Date date, String pattern) {
        try {
            // A fresh SimpleDateFormat per call avoids sharing that non-thread-safe class; an
            // invalid pattern or a null date throws, and the result is then "".
            return new SimpleDateFormat(pattern, Locale.FRANCE).format(date);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }

    /**
     * Age in whole years of someone born on that day (month counted from 0, as DatePicker and
     * Calendar do).
     */
    public static int getAge(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        // The year difference is lowered by one while this year's birthday is still ahead: for
        // month 5 and day 15, a current month 5 and day 10 lowers it, while day 15 or any later
        // month keeps it.
        if (now.get(Calendar.MONTH) < month
                || (now.get(Calendar.MONTH) == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    /**
     * Great-circle distance between two points, in kilometers.
     */
    public static double getDistanceFromLatLonInKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine formula: a is the squared half-chord, atan2 gives the central angle in
        // radians, and 6371 is the mean Earth radius in kilometers. Two identical points give 0.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /* ------------------------------------------------------------------------------------------ */
    /* JSON to beans                                                                               */
    /* ------------------------------------------------------------------------------------------ */

    /**
     * Fills the public fields of target from the keys of the same name. Dates are read with
     * dateFormat, lists, maps and nested beans recursively. Keys without a field are ignored; a
     * missing @JsonRequired key throws.
     */
    public static Object parseObjectFromJSONObject(JSONObject json, Object target, String dateFormat) {
        // getFields lists public fields only, inherited ones included, so private or protected
        // bean fields are never filled.
        for (Field field : target.getClass().getFields()) {
            int modifiers = field.getModifiers();
            // Static and final fields are skipped; Field.set on a final field would throw.
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) continue;
            String key = field.getName();
            // An absent key and an explicit JSON null count the same: the field keeps the value
            // the constructor gave it, unless it is marked @JsonRequired.
            if (!json.has(key) || json.isNull(key)) {
                if (field.isAnnotationPresent(JsonRequired.class)) {
                    // Thrown rather than handed to ExceptionUtils, so the whole parse stops; the
                    // rethrow below lets it pass unchanged out of nested beans and through
                    // parseObjectFromJSONArray.
                    throw new RequiredKeyException("Missing required key " + key + " for "
                            + target.getClass().getSimpleName());
                }
                continue;
            }
            try {
                Object value = convert(json.get(key), field.getType(), field.getGenericType(), dateFormat);
                // A null result is written only to reference fields, since Field.set with null on
                // a primitive throws; an int field given "" therefore keeps its default 0.
                if (value != null || !field.getType().isPrimitive()) field.set(target, value);
            } catch (RequiredKeyException e) {
                throw e;
            } catch (Exception e) {
                // Any other conversion failure, such as "abc" for an int field, affects only that
                // field; the loop goes on with the next one.
                new ExceptionUtils(e);
            }
        }
        // The same target instance comes back, filled in place, which is what convert returns for
        // nested beans.
        return target;
    }

    /**
     * One bean of the prototype's class per element of the array.
     */
    public static List parseObjectFromJSONArray(JSONArray array, Object prototype, String dateFormat) {
        List<Object> result = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                // The prototype serves only for its class: JSON objects become new instances of it
                // (the class needs a public no-argument constructor), and any other element, such
                // as a number, becomes null in the list.
                result.add(convert(array.get(i), prototype.getClass(), prototype.getClass(), dateFormat));
            }
        } catch (RequiredKeyException e) {
            throw e;
        } catch (Exception e) {
            // Any other failure ends the loop early; the elements converted so far are still
            // returned.
            new ExceptionUtils(e);
        }
        return result;
    }

    private static Object convert(Object value, Class<?> type, Type genericType, String dateFormat)
            throws Exception {
        // JSONObject.NULL is the JSON null marker, distinct from Java null; both give null.
        if (value == null || value == JSONObject.NULL) return null;
        // Any JSON value becomes text for a String field, so 42 gives "42" and an array gives its
        // JSON text; running before the blank check keeps "" as "" for strings.
        if (type == String.class) return value.toString();
        // A blank text gives no number or flag: the field keeps its default.
        if (value instanceof String && ((String) value).trim().isEmpty() && type != Object.class) return null;
        if (type == int.class || type == Integer.class) {
            // JSON numbers are narrowed, so 3.7 gives 3; text is trimmed and parsed, so " 42 "
            // gives 42 while "abc" throws NumberFormatException to the caller.
            return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString().trim());
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.valueOf(value.toString().trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only text equal to "true", in any case, gives true; "1" or "yes" give false.
            return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
        }
        // Dates are always read from their text form; a text no pattern can parse gives null
        // rather than an error.
        if (type == Date.class) return parseDateValue(value.toString(), dateFormat);
        if (List.class.isAssignableFrom(type) && value instanceof JSONArray) {
            // The element type comes from the field declaration: List<Station> gives Station,
            // while a raw List gives Object, which keeps each element as its raw JSON value.
            Type itemType = typeArgument(genericType, 0);
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // rawClass picks the class to build while itemType is passed on whole, so a
                // List<List<Event>> still knows its inner element type.
                list.add(convert(array.get(i), rawClass(itemType), itemType, dateFormat));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(type) && value instanceof JSONObject) {
            // Argument 1 is the value type; keys are always kept as strings, as JSON object keys
            // are.
            Type valueType = typeArgument(genericType, 1);
            JSONObject object = (JSONObject) value;
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                map.put(k, convert(object.get(k), rawClass(valueType), valueType, dateFormat));
            }
            return map;
        }
        // An Object field receives the JSON value untouched: a JSONObject, JSONArray, Number,
        // String or Boolean.
        if (type == Object.class) return value;
        if (value instanceof JSONObject) {
            // Any other class is treated as a bean: built through its public no-argument
            // constructor and filled by parseObjectFromJSONObject, which calls back here for its
            // own fields.
            return parseObjectFromJSONObject((JSONObject) value, type.newInstance(), dateFormat);
        }
        // Mismatches, such as a JSON array for a bean field or a string for a List field, give
        // null.
        return null;
    }

    /**
     * A JSON object lacks a key that its bean marks @JsonRequired.
     */
    public static final class RequiredKeyException extends RuntimeException {
        /**
         * Package-private constructor; being unchecked, the exception needs no throws clause along
         * the recursion.
         */
        RequiredKeyException(String message) {
            super(message);
        }
    }

    private static Type typeArgument(Type genericType, int index) {
        if (genericType instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) genericType).getActualTypeArguments();
            // The argument at index, or Object when the declaration is raw or has fewer arguments;
            // Map<String, Integer> with index 1 gives Integer.
            if (arguments.length > index) return arguments[index];
        }
        return Object.class;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        // A parameterized type maps to its raw class, List<Event> to List; wildcards and type
        // variables fall back to Object.
        if (type instanceof ParameterizedType) return (Class<?>) ((ParameterizedType) type).getRawType();
        return Object.class;
    }

    /**
     * Tries the given pattern, then the app's datetime and date patterns.
     */
    private static Date parseDateValue(String text, String dateFormat) {
        // The caller's pattern comes first, then datetime before date: parse(String) accepts a
        // text whose start matches, so a date-only pattern tried first would drop the time part.
        String[] patterns = {dateFormat, SingletonDate.getDatetimeFormat(), SingletonDate.getDateFormat()};
        for (String pattern : patterns) {
            if (pattern == null) continue;
            try {
                // The first pattern that parses wins; a failure moves on to the next one.
                return new SimpleDateFormat(pattern, Locale.FRANCE).parse(text);
            } catch (Exception ignored) {
                // next pattern
            }
        }
        return null;
    }

    /**
     * The asset parsed as a JSON object; null when it can't be read.
     */
    public static JSONObject readJsonObjectFromAssets(Context context, String file) {
        try {
            return new JSONObject(readAsset(context, file));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    public static JSONArray readJsonArrayFromAssets(Context context, String file) {
        try {
            // Same as readJsonObjectFromAssets for a top-level array; an asset holding an object
            // rather than an array also gives null.
            return new JSONArray(readAsset(context, file));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    private static String readAsset(Context context, String file) throws Exception {
        InputStream input = context.getAssets().open(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are gathered in 4096-byte chunks and decoded as UTF-8 only once at the end, so
            // a multi-byte character split across two chunks still decodes correctly.
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        } finally {
            // Closed in finally, also when reading fails; that exception then reaches the readJson
            // methods, which return null.
            input.close();
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Preferences                                                                                 */
    /* ------------------------------------------------------------------------------------------ */

    public static void updateComplexPref(ComplexPreferences preferences, String key, Object value) {
        try {
            // Stored, then committed, in that order so the commit includes this value; a failure
            // goes to ExceptionUtils and the call returns normally.
            preferences.putObject(key, value);
            preferences.commit();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public static void saveJSONArray(Context context, String key, JSONArray array) {
        // The array's JSON text is stored as a plain string; apply writes it to disk in the
        // background, while readers of the same preferences see the new value at once.
        defaultPreferences(context).edit().putString(key, array.toString()).apply();
    }

    public static void saveBooleanPreference(Context context, String key, boolean value) {
        defaultPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void saveStringPreference(Context context, String key, String value) {
        defaultPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Reads back what saveJSONArray stored under key: the {id, category} notification
     * subscriptions. Nothing stored gives an empty list.
     */
    public static List<Notification> loadNotificationJSONArray(Context context, String key) {
        List<Notification> notifications = new ArrayList<>();
        try {
            // A missing key gives null and leaves the list empty.
            String stored = defaultPreferences(context).getString(key, null);
            if (stored != null) {
                // Malformed stored text, or a missing @JsonRequired key in a Notification, lands
                // in the catch below and leaves the list empty, since items are copied only after
                // the whole array parsed.
                for (Object o : parseObjectFromJSONArray(new JSONArray(stored), new Notification(),
                        SingletonDate.getDateFormat())) {
                    notifications.add((Notification) o);
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return notifications;
    }

    private static SharedPreferences defaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Screens and views                                                                           */
    /* ------------------------------------------------------------------------------------------ */

    public static void changeActionBarColor(int color, ActionBar actionBar) {
        try {
            // A null action bar, as with a theme without one, is ignored.
            if (actionBar != null) actionBar.setBackgroundDrawable(new ColorDrawable(color));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Shows the progress overlay and hides the content while show is true, and the other way
     * round.
     */
    public static void diplayPb(View root, boolean show, int contentId, int overlayId) {
        try {
            View content = root.findViewById(contentId);
            View overlay = root.findViewById(overlayId);
            // GONE rather than INVISIBLE, so the hidden view takes no layout space; an id not
            // found under root is skipped.
            if (content != null) content.setVisibility(show ? View.GONE : View.VISIBLE);
            if (overlay != null) overlay.setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public static int getHeightScreen(Activity activity) {
        return getScreenHeight(activity);
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getActionABrHeight(Activity activity) {
        TypedValue value = new TypedValue();
        // The theme's actionBarSize attribute is resolved to a dimension and converted to pixels
        // with the screen's metrics; a theme without it gives 0.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // densityDpi divided by 160 (DENSITY_DEFAULT) is the scale, so 16 dp at 480 dpi gives 16 ×
        // 3 = 48 px; the result is not rounded.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int getColor(Context context, int colorRes) {
        // ContextCompat uses the theme-aware call on newer platforms and the older resource lookup
        // otherwise.
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Loads url into the view through Universal Image Loader, with placeholder shown while
     * loading and when the image can't be had.
     */
    public static void setImage(String url, ImageView view, int placeholder, Context context) {
        try {
            // The same placeholder covers loading, a null or empty url and failure; loaded images
            // are kept both in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(placeholder).showImageForEmptyUri(placeholder)
                    .showImageOnFail(placeholder).cacheInMemory(true).cacheOnDisk(true).build();
            // ImageLoader must have been initialised with a configuration before this call,
            // otherwise displayImage throws and the error goes to ExceptionUtils.
            ImageLoader.getInstance().displayImage(url, view, options);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Navigation and intents                                                                      */
    /* ------------------------------------------------------------------------------------------ */

    public static void finishGoTo(Activity activity, Class toClass) {
        finishGoTo(activity, toClass, null);
    }

    /**
     * Opens toClass (with the feature, when given, as BaseActivity.newInstance passes it) and
     * finishes the current screen.
     */
    public static void finishGoTo(Activity activity, Class toClass, Feature feature) {
        try {
            Intent intent = new Intent(activity, toClass);
            if (feature != null) {
                Bundle bundle = new Bundle();
                // PARAM_FEATURE carries the feature and FROM the calling activity's class name.
                bundle.putParcelable(BaseActivity.PARAM_FEATURE, feature);
                bundle.putString(BaseActivity.FROM, activity.getClass().getName());
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
            // finish runs only after startActivity returned; if starting throws, the current
            // screen stays open.
            activity.finish();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public static boolean isOnline(Context context) {
        // Requires the application object to be a FabdroidApplication; the connectivity check
        // itself lives there.
        return ((FabdroidApplication) context.getApplicationContext()).isOnline();
    }

    public static void callNumber(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is needed.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void sendEmail(Context context, String address) {
        // SENDTO with a mailto: URI limits the handlers to mail apps.
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    /**
     * A mail to address with that subject and text.
     */
    public static void initShareIntent(Activity activity, String address, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        start(activity, intent);
    }

    public static void share(Activity activity, String chooserTitle, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // createChooser shows the app list each time, titled chooserTitle, even when a default app
        // exists.
        start(activity, Intent.createChooser(intent, chooserTitle));
    }

    /**
     * Route from "from" (left out when unknown) to "to" in the maps application.
     */
    public static void openMapForDirection(Context context, Location from, Location to) {
        String url = "http://maps.google.com/maps?";
        // With from null the start point is left to the maps app; from (1.5, 2.5) to (3.5, 4.5)
        // gives saddr=1.5,2.5&daddr=3.5,4.5. to must not be null.
        if (from != null) url += "saddr=" + from.getLatitude() + "," + from.getLongitude() + "&";
        url += "daddr=" + to.getLatitude() + "," + to.getLongitude();
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void createEvent(Activity activity, Event event) {
        // ACTION_INSERT on the events URI opens the calendar's new-event screen prefilled; nothing
        // is saved until the user confirms there.
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.TITLE, event.name)
                .putExtra(CalendarContract.Events.DESCRIPTION, event.description)
                .putExtra(CalendarContract.Events.EVENT_LOCATION, joinAddress(event.address, event.zip_code, event.city));
        // Begin and end are milliseconds since the epoch; a missing date is left for the user to
        // pick.
        if (event.start_date != null)
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.start_date.getTime());
        if (event.end_date != null)
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.end_date.getTime());
        start(activity, intent);
    }

    public static void addContact(Context context, Directory directory) {
        addContact(context, directory.name, directory.phone, directory.email,
                joinAddress(directory.address, directory.zip_code, directory.city));
    }

    public static void addContact(Context context, POIBase poi) {
        addContact(context, poi.name, poi.phone, poi.email, joinAddress(poi.address, poi.zip_code, poi.city));
    }

    public static void addContact(Context context, User user) {
        // A user has no address here; null means no postal field is added.
        addContact(context, user.getFirstname() + " " + user.getLastname(), user.getPhone(), user.getEmail(), null);
    }

    private static void addContact(Context context, String name, String phone, String email, String address) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        // The RawContacts content type makes the contacts app open its new-contact form.
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
        // The name is always put; phone, email and address only when non-empty, so the form gets
        // no blank entries.
        if (isNotEmptyString(phone)) intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        if (isNotEmptyString(email)) intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        if (isNotEmptyString(address)) intent.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
        start(context, intent);
    }

    private static String joinAddress(String address, String zipCode, String city) {
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{address, zipCode, city}) {
            // Parts are joined with single spaces, skipping null or empty ones: address "A", zip
            // "Z" and an empty city give "A Z", and all empty gives "".
            if (isNotEmptyString(part)) builder.append(builder.length() > 0 ? " " : "").append(part);
        }
        return builder.toString();
    }

    private static void start(Context context, Intent intent) {
        try {
            // Starting an activity from a non-activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only a missing handler app is caught; any other exception reaches the caller.
            new ExceptionUtils(e);
        }
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Lists                                                                                       */
    /* ------------------------------------------------------------------------------------------ */

    /**
     * Nearest first.
     */
    public static void sortList(List<POI> pois) {
        Collections.sort(pois, new Comparator<POI>() {
            @Override
            public int compare(POI a, POI b) {
                // Sorted in place by ascending distance; Float.compare orders NaN after every
                // number, and equal distances keep their order since Collections.sort is stable.
                return Float.compare(a.distance, b.distance);
            }
        });
    }

    public static void sortListStation(List<Station> stations) {
        Collections.sort(stations, new Comparator<Station>() {
            @Override
            public int compare(Station a, Station b) {
                // String.valueOf turns a null name into "null", so it sorts as that text instead
                // of throwing; case is ignored.
                return String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
            }
        });
    }

    public static void sortListTransport(List<Transport> transports) {
        Collections.sort(transports, new Comparator<Transport>() {
            @Override
            public int compare(Transport a, Transport b) {
                // Same ordering as sortListStation.
                return String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name));
            }
        });
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Images and files                                                                            */
    /* ------------------------------------------------------------------------------------------ */

    /**
     * JPEG bytes of the bitmap in Base64, as the server's *_base64 fields take them.
     */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 JPEG; transparency is lost, as JPEG has no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps the Base64 text on a single line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * A blurred copy of the bitmap (a box blur on a reduced copy).
     */
    public static Bitmap blurBitmap(Bitmap source, Context context) {
        // Work on a quarter-size copy, at least 1×1: a 400×300 source gives 100×75, which cuts the
        // work and widens the blur once scaled back.
        int width = Math.max(1, source.getWidth() / 4);
        int height = Math.max(1, source.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        // Separate source and output arrays, so each average reads only unblurred pixels.
        int[] pixels = new int[width * height];
        int[] blurred = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int radius = 3;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -radius; dy <= radius; dy++) {
                    for (int dx = -radius; dx <= radius; dx++) {
                        // Each output pixel averages a 7×7 box (radius 3, 49 samples); coordinates
                        // past the border are clamped to the nearest edge pixel, so edges are not
                        // darkened.
                        int px = Math.min(width - 1, Math.max(0, x + dx));
                        int py = Math.min(height - 1, Math.max(0, y + dy));
                        int c = pixels[py * width + px];
                        // The unsigned shift keeps alpha in 0..255; a signed shift would make
                        // opaque pixels negative.
                        a += (c >>> 24); r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                        n++;
                    }
                }
                // Each channel sum is divided by n, always 49, and packed back into ARGB.
                blurred[y * width + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(blurred, 0, width, 0, 0, width, height);
        // Scaling back to the source size with filtering smooths the result further.
        return Bitmap.createScaledBitmap(result, source.getWidth(), source.getHeight(), true);
    }

    /**
     * The app's private image folder.
     */
    public static String getStoragePath(Context context) {
        // getDir creates the folder on first use, inside the app's private data, with "app_"
        // prefixed to its name on disk.
        return new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Writes the bitmap as name in the app's image folder and returns that folder.
     */
    public static String storeImage(Context context, Bitmap bitmap, String name) {
        String folder = getStoragePath(context);
        try {
            // An existing file of that name is overwritten.
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // The folder comes back even when writing failed, so a later loadImageFromStorage simply
        // finds no file.
        return folder;
    }

    /**
     * The stored image, or null when there is none.
     */
    public static Bitmap loadImageFromStorage(String folder, String name) {
        File file = new File(folder, name);
        // decodeFile can also give null for a file it cannot decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void deleteFileFromStorage(String folder, String name) {
        // The result of delete is ignored, so a missing file passes silently.
        new File(folder, name).delete();
    }

    public static String getFileNameByUri(Context context, Uri uri) {
        try {
            // The DISPLAY_NAME column of the content resolver's answer holds the user-visible file
            // name.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                try {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // A missing column or an empty cursor falls through to the path fallback.
                    if (index >= 0 && cursor.moveToFirst()) return cursor.getString(index);
                } finally {
                    // The cursor is closed on every path, including the early return.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        // Used when no name was found: the last segment of the URI path.
        return uri.getLastPathSegment();
    }
}
