/*
 * Decodes a drawable resource in the background, recolors it with
 * ImageHelper.replaceColorForSpecificPixel and writes the result into the cluster item's bitmap
 * field. onPostExecute does nothing, so the field changes only from the background thread and
 * nothing signals when it is ready.
 */
package com.norlenor.fabdroid.utils.helper;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.norlenor.fabdroid.bean.ItemCluster;
import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * This class apply color to an image
 * We use AsyncTask to apply the color in background instead of on the UI thread
 */
public class CustomMarkerAsyncTask extends AsyncTask<Void, Void, Void> {

    public ItemCluster itemCluster;
    public Context context;
    public int mResource;
    public String destinationColor;

    public CustomMarkerAsyncTask(ItemCluster icon, Context activityContext, int Resource, String colorToApply) {
        itemCluster = icon;
        mResource = Resource;
        context = activityContext;
        destinationColor = colorToApply;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // A null from the recolor step, as after a failed decode, is stored as is; a throw
            // leaves the old bitmap in place.
            itemCluster.bitmap = ImageHelper.replaceColorForSpecificPixel(context, BitmapFactory.decodeResource(context.getResources(), mResource), destinationColor);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
    }
}
