package com.norlenor.fabdroid.utils.singleton;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * Notes: This class is a Singleton class, in here
 *        we are going to use the singleton pattern
 *        ImageLoader.
 *
 */

public class SingletonImageLoader {


    //TAG
    public static final String TAG="SingletonImageLoader";

    //RequestQueue
    private RequestQueue mRequestQueue;

    //Image Loader
    private ImageLoader mImageLoader;

    //Create simple instance
    private static SingletonImageLoader mInstance;

    /**
     * This method is the constructor on the
     * RequestQueue
     *
     * @param context Context
     */
    private SingletonImageLoader(Context context){
        try{
            // The queue is created once per process, using the Context from the first getInstance
            // call.
            mRequestQueue = Volley.newRequestQueue(context);
            mImageLoader = new ImageLoader(mRequestQueue,
                    new ImageLoader.ImageCache() {
                        private final LruCache<String, Bitmap>
                                mCache = new LruCache<String, Bitmap>(10);
                        public void putBitmap(String url, Bitmap bitmap) {
                            try{
                                mCache.put(url, bitmap);
                            }catch (Exception e){new ExceptionUtils(e);}

                        }
                        public Bitmap getBitmap(String url) {
                            try{
                                // Returning null tells Volley's ImageLoader that this is a cache
                                // miss, so it fetches over the network.
                                return mCache.get(url);
                            }catch (Exception e){new ExceptionUtils(e);}
                            return null;
                        }
                    });
        }catch (Exception e){new ExceptionUtils(e);}

    }

    /**
     * This method is to get ImageLoader Instance
     * and it create it if already NOT CREATED!
     */
    public static SingletonImageLoader getInstance(Context context){
        if(mInstance == null){
            // Later contexts are ignored. If construction failed, this instance is still kept and
            // its getters return null.
            mInstance = new SingletonImageLoader(context);
        }
        return mInstance;
    }

    /**
     * Simple getter method for RequestQueue
     */
    public RequestQueue getRequestQueue(){
        return mRequestQueue;
    }

    /**
     * Simple getter method for ImageLoader
     */
    public ImageLoader getImageLoader(){
        return mImageLoader;
    }
}
