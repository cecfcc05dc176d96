package com.norlenor.fabdroid.utils.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * This class apply color to an image
 * We use AsyncTask to apply the color in background instead of on the UI thread
 */
public class CustomAsyncTask extends AsyncTask<Void, Void, Void> {

    public ImageView imageViewElement;
    public Context mContext;
    public Bitmap sourceBitmap;
    public String endColor;

    public CustomAsyncTask(ImageView imageView, String color, Context context) {
        imageViewElement = imageView;
        endColor = color;
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... args) {

        // Only a BitmapDrawable works here; any other drawable throws ClassCastException, which is
        // reported, and sourceBitmap stays null.
        try {
            if (imageViewElement.getDrawable() != null) {
                //apply color to an image in background
                sourceBitmap = ImageHelper.replaceColorForSpecificPixel(mContext, ((BitmapDrawable) imageViewElement.getDrawable()).getBitmap(), endColor);
            }
        } catch (Exception exception) {
            new ExceptionUtils(exception);
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        try {
            // The view stays invisible from before the background work until onPostExecute runs.
            imageViewElement.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            //Set new image with new color and update visibility of image
            if (sourceBitmap != null) {
                imageViewElement.setImageBitmap(sourceBitmap);
            }
            // Made visible even when recoloring failed; sourceBitmap is then null and the view
            // keeps its original image.
            imageViewElement.setVisibility(View.VISIBLE);
        } catch (Exception exception) {
            new ExceptionUtils(exception);
        }
    }
}
