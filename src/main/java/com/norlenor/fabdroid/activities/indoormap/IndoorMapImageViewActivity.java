/*
 * Another floor-plan screen, this one with touch zones. onCreate starts the plan request, sets up
 * the action bar, measures the screen and places a TouchImageView. The request's success callback
 * rebuilds the static LIST_CLICKABLE_OBJ with one ClickableSquare per block, then downloads the
 * plan image directly without any cache file and shows it in the view. screenSizePixel records the
 * full screen size and the height left once the status bar and action bar are taken away.
 */
package com.norlenor.fabdroid.activities.indoormap;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Block;
import com.norlenor.fabdroid.bean.FloorPlan;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IndoorMapImageViewActivity extends BaseActivity {

    public String newImg;
    public FloorPlan floorplan;
    private TouchImageView indoorMapTouchView;
    public Uri imgUri ;
    public static List<Block> blocks;
    int statusbarheight ;
    int abheight ;
    int allScreenHeight,allScreenWidth ;
    int heightaftercrop ;
    private ArrayList<String> listeDesCoords = new ArrayList<String>();
    /**
     * This list is static, so it outlives the activity. The code here empties it before adding a plan's zones.
     */
    public static ArrayList<ClickableSquare> LIST_CLICKABLE_OBJ = new ArrayList<>();

    public float density;

    private boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_test_img_view);
            // The request starts before init creates indoorMapTouchView. The downloader's
            // onPostExecute uses that view, and it runs on the main thread only after onCreate has
            // returned.
            getDataFloorplan();
            initActionBar();
            screenSizePixel();
            init();
            setNewScaleToPlan();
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
                        LIST_CLICKABLE_OBJ.clear();
                        // le lien complet
                        final String[] lien_tab = floorplan.image.split("\\?");
                        newImg = "http://floorplans.example"+lien_tab[0];
                        // If blocks is null or empty, the list stays empty, but the image is still
                        // downloaded.
                        if (blocks != null && blocks.size()>0) {
                            for (Block b:blocks) {
                                // je garde les objets cliquables dans une variable de classe
                                final ClickableSquare cs = new ClickableSquare(getApplicationContext(),Integer.parseInt(floorplan.height),Integer.parseInt(floorplan.width),b.id,b.name,b.top_x,b.top_y,b.bottom_x,b.bottom_y);
                                LIST_CLICKABLE_OBJ.add(cs);

                            }
                        }
                        new ImageDownloader().execute(newImg);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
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

    @SuppressLint("NewApi")
    private void init() {
        try {
            // The plan view the download fills, laid over the whole screen.
            indoorMapTouchView = new TouchImageView(this, mFeature.color);
            ((RelativeLayout) findViewById(R.id.rlImageview)).addView(indoorMapTouchView,
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void screenSizePixel()
    {
        try {
            WindowManager wm = (WindowManager) getBaseContext().getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            allScreenWidth = size.x;
            allScreenHeight = size.y;
            // If the system has no status_bar_height resource, statusbarheight stays 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusbarheight = getResources().getDimensionPixelSize(resourceId);
            }
            TypedValue tv = new TypedValue();
            // The action bar height comes from the theme's actionBarSize attribute through its
            // resource id. If that lookup throws, the catch leaves heightaftercrop at 0.
            getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            abheight = getResources().getDimensionPixelSize(tv.resourceId);
            // For example, a screen 1920 pixels high with a 72-pixel status bar and a 168-pixel
            // action bar gives 1920 − 72 − 168 = 1680.
            heightaftercrop = allScreenHeight-statusbarheight-abheight;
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


    public class ImageDownloader extends AsyncTask<String, String, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap result = null;
            try {
                result = getImageBitmap(newImg);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null bitmap, from a failed connection or decode, leaves the view empty and shows
            // no message.
            if (result != null) {
                try {
                    indoorMapTouchView.setImageBitmap(result);
                } catch (Exception e) {
                    new ExceptionUtils(e);
                }
            }
        }
    }

    /**
     * Reads and decodes the image straight from the connection on the background thread. Any
     * exception is passed to ExceptionUtils, and the method then returns null.
     */
    private Bitmap getImageBitmap(String url)
    {
        Bitmap bm = null;
        InputStream is = null;
        try
        {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        }
        catch(Exception e)
        {
            new ExceptionUtils(e);
        }
        finally
        {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    new ExceptionUtils(e);
                }
            }
        }

        return bm;
    }


    private void setNewScaleToPlan() {
    }
}
