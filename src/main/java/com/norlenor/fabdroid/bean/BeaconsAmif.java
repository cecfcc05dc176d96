/*
 * Plain holder for a beacon: a numeric id, its uuid, major and minor values as strings, and a MAC
 * address, all set by the single constructor.
 */
package com.norlenor.fabdroid.bean;

public class BeaconsAmif {

        public String uuid;
        public String macAdress;
        public int id;
        public String major;
        public String minor;

    public BeaconsAmif(int id, String uuid, String major, String minor, String macAdress) {
        this.id = id;
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.macAdress = macAdress;
    }
}
