/*
 * Shows one image full screen. newInstance puts the image path into the Intent under PARAM_IMG,
 * onCreate reads it back through getBundle, and the Universal Image Loader draws it into the
 * fullscreen ImageView. The cross button closes the screen through onBackPressed. getBundle must
 * run before displayImage, because displayImage reads the path that getBundle stores.
 */
package com.norlenor.fabdroid.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norlenor.fabdroid.R;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FullScreenImgActivity extends Activity implements View.OnClickListener {
    public static final  String TAG      = "NewsFullScreenActivity";
    public static final  String PARAM_IMG  = "image";
    /**
     * Filled from the PARAM_IMG extra; it stays null when the Intent has no extras.
     */
    private              String mCurrentNewsPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_full_screen_img);
            getBundle();
            displayImage();
            findViewById(R.id.cross_full_img).setOnClickListener(this);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    public static void newInstance(final Activity from, String pathImg ) {

        try {
            final Intent                     myIntent     = new Intent(from, FullScreenImgActivity.class);
            final Bundle bundle = new Bundle();
            bundle.putString(PARAM_IMG,pathImg);
            myIntent.putExtras(bundle);
            from.startActivity(myIntent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    public void getBundle() {
        try {
            if (getIntent().getExtras() != null) {
                final Bundle bundle = getIntent().getExtras();
                mCurrentNewsPath = bundle.getString(PARAM_IMG);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.cross_full_img:
                    onBackPressed();
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void displayImage() {
        try {
            // Passes the stored path straight to the loader, so it must be a location the loader
            // can read.
            ImageLoader.getInstance().displayImage(mCurrentNewsPath, ((ImageView) findViewById(R.id.fullscreen_img)));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
