/*
 * Groups the app settings as one value: a list of features, the general settings and a version
 * string, with no database mapping.
 */
package com.norlenor.fabdroid.bean;

import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.List;

public class Settings {
    public static final String TAG = "Settings";

    public List<Feature> features;

    public SettingsGeneral general_settings;

    public String version;

    public Settings() {
        // Nothing to do here.
    }

    /**
     * Stores the list and the general settings as given, without copying them.
     */
    public Settings(List<Feature> _features, SettingsGeneral _general_settings, String _version) {
        this.version = _version;
        this.general_settings = _general_settings;
        this.features = _features;
    }

    @Override
    public String toString() {
        try {
            return "Settings{" +
                    ", version='" + version + '\'' +
                    ", general_settings=" + general_settings +
                    ", features=" + features +
                    '}';
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return "";
    }
}
