/*
 * Holds the single data-binding id constant, with the value zero.
 */
package com.norlenor.fabdroid;

public class BR {
    public static final int _all = 0;
}
