package com.norlenor.fabdroid.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.norlenor.fabdroid.utils.singleton.SingletonImageLoader;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Shows remote images in ImageViews through the app's shared image loader
 * (SingletonImageLoader), whose memory cache keeps images already fetched, so showing the same URL
 * again does not download it again.
 */
public class CacheStore {

    public static final String TAG = "CacheStore";

    private ImageLoader mImageLoader;

    public CacheStore(Activity activity) {
        try {
            mImageLoader = SingletonImageLoader.getInstance(activity.getApplicationContext()).getImageLoader();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The placeholder shows at once and stays if the image cannot be loaded; the image replaces
     * it when it arrives.
     */
    public void display(String url, ImageView imageView, int placeholderRes) {
        try {
            imageView.setImageResource(placeholderRes);
            mImageLoader.get(url, ImageLoader.getImageListener(imageView, placeholderRes, placeholderRes));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
