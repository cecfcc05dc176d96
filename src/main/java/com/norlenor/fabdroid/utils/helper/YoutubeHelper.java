/*
 * Holds only a log tag constant and has no behaviour of its own.
 */
package com.norlenor.fabdroid.utils.helper;

public class YoutubeHelper {

    public static final String TAG = "YoutubeHelper";
}
