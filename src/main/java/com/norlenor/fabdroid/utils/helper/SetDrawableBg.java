/*
 * Downloads an image on a background thread and applies it as a view's background on the UI
 * thread. doInBackground opens the URL, decodes the stream into a bitmap and wraps it in a
 * drawable. onPostExecute hands that drawable to the view's setBackground, or null after any
 * failure.
 */
package com.norlenor.fabdroid.utils.helper;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads an image from a URL and sets it as the background of a view.
 */
public class SetDrawableBg extends AsyncTask<Void,Void,Drawable>{

    private final String mUrl;
    private View mView;

    public SetDrawableBg(String url, View view){this.mUrl=url; this.mView=view;}

    @Override
    protected Drawable doInBackground(Void... params) {
        try{
            URL url = new URL(mUrl);
            // For a URL whose content is not an InputStream the cast throws, and the catch below
            // turns that into a null result.
            InputStream in = (InputStream) url.getContent();
            Bitmap mIcon1;
            try {
                mIcon1 = BitmapFactory.decodeStream(in, null, new BitmapFactory.Options());
            } finally {
                // Closed in finally so the stream is released even when decoding throws.
                in.close();
            }

            return new BitmapDrawable(Resources.getSystem(), mIcon1);
        }catch (Exception e){new ExceptionUtils(e);}
        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onPostExecute(Drawable result) {
        try{
            mView.setBackground(result);
        }catch (Exception e){new ExceptionUtils(e);}
    }
}
