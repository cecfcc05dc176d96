package com.norlenor.fabdroid.bean;

import java.util.HashMap;
import java.util.List;

/**
 * A floor plan of the floor_plan module, filled by name from the floor plans endpoint.
 * image_urls maps a texture size ("2048", "4096") to an image path relative to the base URL.
 * width and height are the plan image's size in pixels, sent as text.
 */
public class FloorPlan {

    public static final String TAG = "FloorPlan";

    public String image;
    public HashMap<String, String> image_urls;
    public String width;
    public String height;
    public List<Block> blocks;

    public FloorPlan() {

    }
}
