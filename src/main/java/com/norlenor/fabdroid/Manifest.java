/*
 * Declares the application's custom permission name as a string constant.
 */
package com.norlenor.fabdroid;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norlenor.keysi.saint_martin.permission.C2D_MESSAGE";
    }
}
