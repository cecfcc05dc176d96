/*
 * Shows a detail screen for one CityItem passed in through the launching intent, with a header
 * image, contact views, and call, route, share and email actions. newInstance packs the caller's
 * bundle under "extras", getBundle unpacks the item, and onCreate builds the layout, finds the
 * views in init, loads the header image and fills the views. If settings and a last known location
 * exist, onCreate requests a travel duration. processFinish receives it, may ask once more for a
 * driving duration, and writes the result into gotoTv. Each step catches its exceptions and hands
 * them to ExceptionUtils.
 */
package com.norlenor.fabdroid.activities.utilities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.ApproachBaseActivity;
import com.norlenor.fabdroid.bean.CityItem;
import com.norlenor.fabdroid.utils.GetDirectionDuration;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UtilityActing extends ApproachBaseActivity implements View.OnClickListener, GetDirectionDuration.AsyncResponse {

    public static final String TAG = "UtilityActing";
    /**
     * Start and end of the last duration request, kept so that processFinish can repeat the same
     * trip in driving mode.
     */
    private LatLng origin;
    private LatLng destination;
    /**
     * Set once a driving request has started, so processFinish asks again at most once and labels
     * the next result as driving.
     */
    private boolean driving;
    private ImageView headerV;
    private TextView gotoTv;
    /**
     * Last known device position from the application; while it is null, no duration is requested
     * and the route button does nothing.
     */
    private Location myLoc;
    private CityItem city;

    /**
     * Wraps the caller's bundle as a single extra named "extras"; getBundle reads it back and
     * expects a "city_item" parcelable inside it.
     */
    public static void newInstance(final Activity context, final Bundle extras) {
        try {
            final Intent intent = new Intent(context, UtilityActing.class);
            intent.putExtra("extras", extras);
            context.startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            // Window features have to be requested before any content is set, so this call comes
            // ahead of super.onCreate.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            super.onCreate(savedInstanceState);

            // Fills city first, because every later setup step receives or reads it.
            getBundle();

            initLayout(city);

            inflateInfosLayout(UtilityActing.this, R.id.infos_text, R.layout.utility_infos_acting);
            initActionBar();
            initListview(city);
            // init assigns headerV, so the header image code below has to run after it.
            init();

            if (city != null) {
                ImageLoader.getInstance().displayImage(
                        (BuildConfigData.getBASE_URL() + city.logo_label),
                        headerV, new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {

                            }
                        });

                fillViews(city, this);
            } else {
                headerV.setImageResource(R.drawable.header_service);
                fillViews(city, this);//on remplis les donnees du poi
            }


            if (BuildConfigData.getSETTINGS() != null) {
                // The item's own location is replaced by the town hall location from the settings,
                // so the duration and route below target that point.
                Location loc = BuildConfigData.getSETTINGS().general_settings.getTownHallLocation();
                if (city != null) {
                    city.setLocation(loc);
                    myLoc = ((FabdroidApplication) getApplication()).getLastKnownLocation();
                    if (myLoc != null && city.getLocation() != null)
                        getDirectionDuration();
                }
            }

        } catch (Exception ex) {
            new ExceptionUtils(ex);
        }
    }

    private void getBundle() {
        try {
            // Without extras, city stays null and the screen gets the default header image.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                Bundle extras = bundle.getBundle("extras");
                city = extras.getParcelable("city_item");
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    void init() {

        try {
            findViewById(R.id.acting_layout).setVisibility(View.VISIBLE);

            // A missing city or email hides the online action; the view lookups and click
            // listeners below still run.
            if (city == null || city.email == null || city.email.isEmpty())
                findViewById(R.id.acting_online).setVisibility(View.GONE);

            // These view fields are assigned here for use outside init; headerV has to be set
            // before onCreate loads the header image into it.
            logoV = (ImageView) findViewById(R.id.header_logo);
            headerV = (ImageView) findViewById(R.id.header_imageView);
            headerName = (TextView) findViewById(R.id.header_name);
            gotoTv = (TextView) findViewById(R.id.gotopoi);
            phoneTv = (TextView) findViewById(R.id.phone);
            adressTv = (TextView) findViewById(R.id.address);

            findViewById(R.id.acting_online).setOnClickListener(UtilityActing.this);
            findViewById(R.id.action_call).setOnClickListener(UtilityActing.this);
            findViewById(R.id.action_route).setOnClickListener(UtilityActing.this);
            findViewById(R.id.action_share).setOnClickListener(UtilityActing.this);

            initializeMap();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void processFinish(int output) {
        try {
            String str = getString(R.string.walking);
            // more than an hour on foot: ask again for the driving duration
            if (output > 3600 && !driving) {
                driving = true;
                GetDirectionDuration direction = new GetDirectionDuration(UtilityActing.this, origin, destination, "driving");
                direction.execute();

            } else if (driving) {
                Drawable draw = getResources().getDrawable(R.drawable.picto_car);
                // A drawable given to setCompoundDrawables needs bounds, here its intrinsic size,
                // or it is not drawn.
                draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());

                gotoTv.setCompoundDrawables(draw, null, null, null);
                str = getString(R.string.driving);
            }

            gotoTv.setText(str + " " + Helper.getTime(output));

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Needs myLoc and the item's location to be non-null, which onCreate checks first; the result
     * of this first request, made with a null mode, is labelled as walking.
     */
    void getDirectionDuration() {

        try {
            origin = new LatLng(myLoc.getLatitude(), myLoc.getLongitude());

            destination = new LatLng(city.getLocation().getLatitude(), city.getLocation().getLongitude());

            GetDirectionDuration direction = new GetDirectionDuration(UtilityActing.this, origin, destination, null);
            direction.execute();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Shares the item's title, followed by a store link built from this app's package name,
     * through the system chooser.
     */
    private void sharePage() {
        try {
            final String title = city.title;
            startActivity(Intent.createChooser(ShareCompat.IntentBuilder.from(UtilityActing.this).setType("text/plain").setText(title + "\nPour en savoir plus téléchargez l'application: http://play.google.com/store/apps/details?id=" + getPackageName()).setSubject(title).getIntent(), "Partager"));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {

            switch (v.getId()) {
                case R.id.acting_online:
                    actingOnline();
                    break;
                case R.id.action_call:
                    Helper.callNumber(UtilityActing.this, city.phone);
                    break;
                case R.id.action_route:
                    // Without a known device location or item location, the route button does
                    // nothing.
                    if (myLoc != null && city.getLocation() != null)
                        Helper.openMapForDirection(UtilityActing.this, myLoc, city.getLocation());

                    break;
                case R.id.action_share:
                    sharePage();
                    break;
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Passes the item's email address and title to Helper.initShareIntent with an empty body; init
     * hides this button when there is no email.
     */
    private void actingOnline() {
        try {
            final String title = city.title;
            Helper.initShareIntent(UtilityActing.this, city.email, title, "");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
