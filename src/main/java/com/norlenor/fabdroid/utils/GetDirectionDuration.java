/*
 * Asks the Google Directions web service for the travel time between two coordinates and passes
 * the duration of the first leg of the first route to a delegate. The constructor fixes the
 * inputs, doInBackground builds the request URL, reads the body and extracts the value from the
 * JSON, and onPostExecute forwards it on the UI thread. A non-200 status, an empty body or a
 * response without routes all yield 0.
 */
package com.norlenor.fabdroid.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDirectionDuration extends AsyncTask<String, Integer, Integer> {
    public static final String TAG = "GetDirection";
    private static String WALKING = "walking";
    private static String DRIVING = "driving";
    private static String BICYCLING = "bicycling";
    private static String TRANSIT = "transit";
    public AsyncResponse delegate = null;
    private LatLng mDestinationPosition;
    private LatLng mCurrentPosition;
    /**
     * Used when the constructor receives a null mode; the other constants name the other
     * Directions travel modes.
     */
    private String mMode = WALKING;

    public GetDirectionDuration(AsyncResponse delegate, LatLng currentPosition, LatLng destinationPosition, String mode) {
        try {
            mCurrentPosition = currentPosition;
            mDestinationPosition = destinationPosition;
            this.delegate = delegate;
            if (mode != null)
                this.mMode = mode;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(String... args) {
        try {
            // Every input comes from the constructor fields; the execute arguments are not read.
            String url = "https://maps.googleapis.com/maps/api/directions/json?"
                    + "origin=" + mCurrentPosition.latitude + ","
                    + mCurrentPosition.longitude + "&destination="
                    + mDestinationPosition.latitude + ","
                    + mDestinationPosition.longitude + "&sensor=false&units=metric&mode=" + mMode+"&key=YOUR_GOOGLE_MAPS_API_KEY";
            Log.d("GET DIRECTION", url);

            StringBuilder result = new StringBuilder();

            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // For any other status the result stays empty, new JSONObject("") below throws,
                // and the method returns 0.
                if (urlConnection.getResponseCode() == 200) { // 200 = HTTP OK
                    BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()), 8192);
                    try {
                        String line = null;
                        while ((line = reader.readLine()) != null)
                            result.append(line);
                    } finally {
                        reader.close();
                    }
                }
            } finally {
                urlConnection.disconnect();
            }
            String response = result.toString();

            JSONObject jsonObj = new JSONObject(response);
            // Get duration array
            JSONArray durationArray = jsonObj.getJSONArray("routes");
            // Takes the first route and its first leg; if there are no routes, getJSONObject(0)
            // throws and the result is 0.
            JSONObject zero = durationArray.getJSONObject(0);
            JSONArray legsArray = zero.getJSONArray("legs");
            JSONObject object = legsArray.getJSONObject(0);
            JSONObject duration = object.getJSONObject("duration");
            // duration.value is in seconds, as the Directions API reports it; for example, 754 is
            // a trip of about 12.6 minutes.
            int durationValue = duration.getInt("value");

            return durationValue;
        } catch (Exception e) {
            new ExceptionUtils(e);
            // The delegate cannot tell this 0 apart from a genuine zero-length trip.
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        try {
            // The Integer is unboxed into processFinish(int); a null delegate throws, and the
            // exception is caught here.
            delegate.processFinish(integer);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public interface AsyncResponse {
        void processFinish(int durationValue);
    }
}
