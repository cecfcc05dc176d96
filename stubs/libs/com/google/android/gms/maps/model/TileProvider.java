/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): source of the tiles of a tile overlay. */
package com.google.android.gms.maps.model;

public interface TileProvider {

    /**
     * Returned by getTile when there is no tile at that place and zoom.
     */
    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
