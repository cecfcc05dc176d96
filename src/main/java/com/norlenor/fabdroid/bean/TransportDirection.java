/*
 * TransportDirection is a Direction that also carries the ordered list of Station objects served
 * in that direction. It builds on the id, name and position handled by the Direction constructor.
 */
package com.norlenor.fabdroid.bean;

import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public class TransportDirection extends Direction {

    public static final String TAG = "TransportDirection";

    public List<Station> stations;


    public TransportDirection() {
    }

    /**
     * Leaves stations null; use the four-argument constructor to set them.
     */
    public TransportDirection(int id, String name, int position) {
        super(id, name, position);
    }
    public TransportDirection(int id, String name, int position, List<Station> stations) {
        super(id, name, position);
        this.stations = stations;
    }

    /**
     * Prints only the stations list, not the inherited id, name or position.
     */
    @Override
    public String toString() {
        try {
            return "TransportDirection{" +
                    "stations=" + stations +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";

    }
}
