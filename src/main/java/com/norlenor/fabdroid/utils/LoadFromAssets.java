package com.norlenor.fabdroid.utils;

import android.content.Context;

import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Reads the lines of an asset file into a shared list
 */
public class LoadFromAssets {

    public static ArrayList<String> exhibitors = new ArrayList<>();

    /**
     * Load data into InputStream and then, into Reader; each line is added to the exhibitors list
     */
    public static String readFromAssets(Context ctx, String asset) throws IOException {
        try {
            InputStream input = ctx.getAssets().open(asset);
            InputStreamReader isr = new InputStreamReader(input);
            BufferedReader bReader = new BufferedReader(isr);

            StringBuilder buf = new StringBuilder();
            String str;

            while ((str = bReader.readLine()) != null) {
                exhibitors.add(str);
                buf.append(str).append('\n');
            }
            bReader.close();
            return buf.toString();
        } catch (Exception e) {
            new ExceptionUtils(e);
            return "";
        }
    }

    public static ArrayList<String> getArraylist() {
        return exhibitors;
    }
}
