/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): one image tile (encoded image bytes and its size in pixels). */
package com.google.android.gms.maps.model;

public final class Tile {

    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
