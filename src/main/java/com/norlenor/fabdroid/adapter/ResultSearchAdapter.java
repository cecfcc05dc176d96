/*
 * Holds only a TAG constant set to the class's simple name.
 */
package com.norlenor.fabdroid.adapter;

public class ResultSearchAdapter {

    public static final String TAG = ResultSearchAdapter.class.getSimpleName();

}
