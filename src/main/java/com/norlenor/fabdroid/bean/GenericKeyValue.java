package com.norlenor.fabdroid.bean;

/**
 * A plain key/value pair of strings. Directory uses its class loader to read its informations map
 * back from a Parcel.
 */
public class GenericKeyValue {

    public String key;
    public String value;

    public GenericKeyValue() {

    }

    public GenericKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
