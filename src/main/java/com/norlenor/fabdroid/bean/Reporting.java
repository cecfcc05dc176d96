package com.norlenor.fabdroid.bean;

import java.util.Date;

/**
 * An alert sent by a user (a reporting), as listed by the alerts endpoint and shown by
 * ReportingViewHolder. Filled by name from the JSON, so the field names are the JSON keys.
 * state is one of "done", "pending", "refused", "raised", "waiting" or "transmitted".
 */
public class Reporting {

    public static final String TAG = "Reporting";

    /**
     * Image path relative to BuildConfigData's base URL.
     */
    public String thumb;
    public ReportingCategory reporting_category;
    public Date created_at;
    public String address;
    public String zip_code;
    public String city;
    public String state;
    public String description;

    public Reporting() {

    }

    public String getThumb() {
        return thumb;
    }

    public ReportingCategory getReportingCategory() {
        return reporting_category;
    }

    public Date getCreated_at() {
        return created_at;
    }

    public String getAddress() {
        return address;
    }

    public String getZip_code() {
        return zip_code;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The alert category a reporting was filed under; its name is the row's title.
     */
    public static class ReportingCategory {

        public String name;

        public ReportingCategory() {

        }

        public String getName() {
            return name;
        }
    }
}
