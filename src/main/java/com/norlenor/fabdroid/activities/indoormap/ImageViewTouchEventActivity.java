/*
 * Shows a feature's floor plan in a zoomable view and can centre it on one block. onCreate starts
 * the plan request. Its success callback parses a FloorPlan, stores its blocks in a static list,
 * builds the image URL from the "4096" entry and starts ImageDownloader. The downloader shows a
 * cancelable progress dialog and loads the bitmap through a cache file that is reused for two
 * hours. It then adds the TouchImageView to the layout and zooms either onto the block matching
 * blockId or onto a default spot.
 */
package com.norlenor.fabdroid.activities.indoormap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseImageViewActivity;
import com.norlenor.fabdroid.bean.Block;
import com.norlenor.fabdroid.bean.FloorPlan;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.utils.AlertDialogIndoorMapFragment;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ImageViewTouchEventActivity extends BaseImageViewActivity {

    /** Les constantes */
    private static final String TAG = "ImageViewTouchEventActivity";
    /**
     * Two hours: 1000 × 60 × 60 × 2 = 7,200,000 ms. This fits in an int before it is widened to
     * long.
     */
    private static final long BITMAP_CACHE_DURATION_MS = 1000 * 60 * 60 * 2;
    private static final String TEXTURE_SIZE_2048 = "2048";
    private static final String TEXTURE_SIZE_4096 = "4096";
    private static final String DEFAULT_TEXTURE_SIZE = TEXTURE_SIZE_4096;
    private static String FEATURE_COLOR;

    /** LES VARIABLES D'INSTANCES */
    public String newImg;
    public FloorPlan floorplan;
    /**
     * Static, so all instances share it; every successful plan response replaces it.
     */
    public static List<Block> blocks;
    public RelativeLayout rlImageview;
    public TouchImageView touchImageView ;
    public RelativeLayout.LayoutParams lp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_test_img_view);
            // The request starts before rlImageview, lp and touchImageView are set below.
            // onPostExecute needs all three, and it runs on the main thread only after onCreate
            // has returned.
            getDataFloorplan();
            initActionBar();
            init();
            FEATURE_COLOR = mFeature.color; // Je récupére la couleur du feature
            rlImageview = (RelativeLayout) findViewById(R.id.rlImageview);
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view takes the feature colour but is added to the layout only in onPostExecute,
            // once a bitmap has arrived.
            touchImageView= new TouchImageView(this,mFeature.color);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void getDataFloorplan() {
        try {
            // get infos URLs encodé
            final String url = ConstantsSDK.URL_FLOOR_PLANS+ "/" + mFeature.displayed_floor_plan_id + "?feature_id=" + mFeature.id;
            // instance de la class

            QueriesGetObject queriesGetObject = new QueriesGetObject(this, new QueriesGetObject.Listener() {
                public void onSuccess(JSONObject json_object) {
                    try {
                        floorplan = (FloorPlan) Helper.parseObjectFromJSONObject(json_object, new FloorPlan(), SingletonDate.getDateFormat());
                        blocks = floorplan.blocks;
                        HashMap<String, String> urls_map = floorplan.image_urls;
                        // The image URL is the configured base URL followed by the path stored
                        // under the DEFAULT_TEXTURE_SIZE key.
                        newImg = BuildConfigData.getBASE_URL() + urls_map.get(DEFAULT_TEXTURE_SIZE);
                        new ImageDownloader().execute(newImg);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
                // On a request error the message is only logged; no download starts, so neither
                // the dialog nor the plan appears.
                public void onError(Exception e) {
                    try {
                        Log.e("error",e.toString());
                    } catch (Exception e1) {
                        new ExceptionUtils(e1);
                    }
                }
            });

            queriesGetObject.getJSONObject(url);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * One file name in the cache directory per plan image URL (the newImg field).
     */
    private File getTempBitmapFile() {
        File result = null;
        try {
            // The file name comes from the hex form of newImg's hashCode, so the same plan URL
            // always maps to the same cache file. String.valueOf turns a null newImg into the text
            // "null" instead of throwing.
            result = new File(getCacheDir(), "image_" + Integer.toHexString(String.valueOf(newImg).hashCode()) + ".tmp");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return result;
    }

    private Bitmap getImageBitmap(String urlString) {
        Bitmap bitmap = null;
        try {
            File localCacheFile = getTempBitmapFile();
            // The image is downloaded again when the file is missing or older than the cache
            // duration. A file written three hours ago is 10,800,000 ms old, which is more than
            // 7,200,000, so it is refreshed.
            boolean downloadCacheFile = !localCacheFile.exists() || (System.currentTimeMillis() - localCacheFile.lastModified() > BITMAP_CACHE_DURATION_MS);
            // If the bitmap is not cached, we retrieve it from the network
            if (downloadCacheFile) {
                URL url = new URL(urlString);
                URLConnection ucon = url.openConnection();
                // copied becomes true only once the whole stream has been written and the output
                // closed. If any step throws, the finally block deletes the partial file, so a
                // truncated image is not served from the cache for the next two hours.
                boolean copied = false;
                try {
                    ucon.connect();
                    InputStream is = ucon.getInputStream();
                    try {
                        FileOutputStream fos = new FileOutputStream(localCacheFile);
                        try {
                            IoUtils.copyStream(is, fos, null);
                        } finally {
                            fos.close();
                        }
                        copied = true;
                    } finally {
                        is.close();
                    }
                } finally {
                    if (!copied) {
                        localCacheFile.delete();
                    }
                    if (ucon instanceof HttpURLConnection) {
                        ((HttpURLConnection) ucon).disconnect();
                    }
                }
            }
            // We decode the bitmap
            bitmap = BitmapFactory.decodeFile(localCacheFile.getPath());
        } catch (Exception e) {
            // Log exception
            new ExceptionUtils(e);
        }
        return bitmap;
    }

    /**
     * Télécharge l'image du plan en arrière plan puis l'affiche
     */
    public class ImageDownloader extends AsyncTask<String, String, Bitmap> {
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            try {
                // ouverture d'une boite de dialogue lorsque le téléchargement commence
                progress = android.app.ProgressDialog.show(ImageViewTouchEventActivity.this, "Préparation du plan", "", true);
                progress.setCancelable(true);
                // rendre la boite de dialogue annulable par l'utilisateur
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            // Cancelling the dialog cancels the task. A cancelled AsyncTask skips
                            // onPostExecute, so the plan is never added to the screen.
                            ImageDownloader.this.cancel(true);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap result = null;
            try {
                // Travail en arrière plan - recherche et décodage de l'image demandée
                result = getImageBitmap(newImg);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Fonction lancée à la fin du travail en arrière plan pour fermer la boite de dialogue
            try {
                // The dialog is dismissed first so it closes on both the error and the success
                // path.
                progress.dismiss();
                // si la requêtte ,pour aller chercher l'image, remonte une erreur
                if (result == null ) {
                    // On affiche un message d'erreur
                    Toast.makeText(ImageViewTouchEventActivity.this, "Erreur de téléchargement du plan", Toast.LENGTH_SHORT).show();
                } else {
                    // si la requete se déroule bien, on va appliquer l'image recuperée pour la placer dans l'imageview
                    touchImageView.setImageBitmap(result);
                    rlImageview.addView(touchImageView, lp);

                    // Only a positive blockId selects a block; otherwise the default zoom is
                    // applied.
                    if (blockId!=-1 && blockId>0){
                        // je me positionne sur le bloc
                        for (Block b:blocks) {
                            // Block ids are strings, so they are compared with the string form of
                            // blockId.
                            if ( b.id.equals(String.valueOf(blockId)) ){
                                // The zoom point is the midpoint of the block's two corners. For
                                // example, top_x 0.2 and bottom_x 0.4 give x = 0.3. The first
                                // matching block gets zoom 5 and the marker, and the method
                                // returns. If no block matches, no zoom is set at all.
                                float x = (Float.parseFloat(b.top_x)+Float.parseFloat(b.bottom_x))/2;
                                float y = (Float.parseFloat(b.top_y)+Float.parseFloat(b.bottom_y))/2;
                                touchImageView.setZoom(5f, x, y);
                                touchImageView.setMarkerPosition(x, y);
                                return;
                            }
                        }
                    }else{
                        // zoom par défaut sur le plan
                        touchImageView.setZoom((float)1.6, (float)0.5, (float)0.1);
                    }
                }
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }

    /**
     * Shows AlertDialogIndoorMapFragment, built from TouchImageView.BLOCK_LOCATION, under the
     * fragment tag "fragment_alert". Errors are only passed to ExceptionUtils.
     */
    public static void getAlertDialogFragment(Activity activity) {
        try {
            AlertDialogIndoorMapFragment.newInstance(activity,TouchImageView.BLOCK_LOCATION)
                    .show(activity.getFragmentManager(), "fragment_alert");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

}
