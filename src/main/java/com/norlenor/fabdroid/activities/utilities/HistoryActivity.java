/*
 * Shows the town history screen: a header filled from the app's general settings, a list and cover
 * image filled from the city item returned by the server, a map, and a share button. onCreate
 * requests the window feature, sets up the layout and action bar, starts the city request, then
 * init binds the views and resets city, and fillGeneralSettings writes the header text. When the
 * request succeeds, the first parsed city item replaces city and fills the title, list and cover.
 * If that item has no coordinates, the map is centred on the town hall location from the settings.
 * The share button sends a text built from the town hall city name.
 */
package com.norlenor.fabdroid.activities.utilities;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.ApproachBaseActivity;
import com.norlenor.fabdroid.bean.CityItem;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.SettingsGeneral;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONArray;

public class HistoryActivity extends ApproachBaseActivity {

    public static final String TAG = HistoryActivity.class.getSimpleName();

    private ImageView logoV, mHeaderImageView;
    private TextView deptTv, maireTv, regionTv, gentileTv, postCodeTv, headerName, populationTv;
    private CityItem city;
    private SettingsGeneral settingsGeneral;
    private Location cityLoc;


    public static void newInstance(Activity context, Feature feature) {
        try {
            Intent intent = new Intent(context, HistoryActivity.class);
            intent.putExtra("PARAM_FEATURE", feature);
            context.startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // These compare fixed strings: "saint_martin" is not "bouillante", so the first test
            // is true and the overlay feature is always requested; requestFeature has to happen
            // before content is set, hence before super.onCreate and initLayout.
            if (!"saint_martin".equals("bouillante")
                    || !"saint_martin".equals("saint_martin"))
                getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            super.onCreate(savedInstanceState);
            // city has not been assigned yet at this point, so initLayout receives null.
            initLayout(city);

            // The second test compares "saint_martin" with itself, so initActionBar runs and the
            // chateauroux and hideActionBar branches are not taken.
            if ("saint_martin".equals("bouillante")
                    || "saint_martin".equals("saint_martin")
                    || "saint_martin".equals("stanne")
                    ) {
                initActionBar();
            } else if ("saint_martin".equals("chateauroux"))
                initActionBar();
            else
                hideActionBar();
            inflateInfosLayout(this, R.id.infos_text, R.layout.utility_infos_history);

            // The response is handled in getCity's listener, which may run after init below has
            // replaced city with an empty item.
            getCity(ConstantsSDK.URL_UTILITY + "?category=city");

            init();

            // Without settings, settingsGeneral and cityLoc stay null; fillGeneralSettings then
            // sets the logo, throws on the first settings field and leaves the text views empty.
            if (BuildConfigData.getSETTINGS() != null) {
                settingsGeneral = BuildConfigData.getSETTINGS().general_settings;
                cityLoc = settingsGeneral.getTownHallLocation();
            }
            fillGeneralSettings();
            TextView titleRegion = (TextView) findViewById(R.id.title_region);
            titleRegion.setText(getString(R.string.region));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void getCity(String url) {
        try {
            QueriesGetList qgl = new QueriesGetList(this, new QueriesGetList.Listener() {
                @Override
                public void onSuccess(JSONArray response) {
                    try {
                        // Only the first parsed item is used; an empty array leaves the screen as
                        // init and fillGeneralSettings left it.
                        List<Object> items = Helper.parseObjectFromJSONArray(response, new CityItem(), SingletonDate.getDatetimeFormat());
                        if (items.size() > 0) {
                            city = (CityItem) items.get(0);
                            fillCity();
                            // Coordinates of exactly 0,0 count as missing: the town hall location
                            // is copied in when known, and the map is centred on the city either
                            // way.
                            if (city.latitude == 0 && city.longitude == 0) {
                                if (cityLoc != null)
                                    city.setLocation(cityLoc);
                                centerMapOnLocation(city);
                            }
                        }
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                // Errors are ignored, so the screen keeps only the settings-based header.
                @Override
                public void onError(Exception e) {
                }
            });
            // The city request is scoped to the id of the feature this screen was opened for.
            qgl.getJSONArray(url, 0, 0, mFeature.id, "application/version.v1");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    void init() {
        try {
            // Gives fillCity and the map a non-null city before any response arrives.
            city = new CityItem();
            // Call, route, add and online actions are hidden because this screen only offers
            // sharing.
            findViewById(R.id.header_add).setVisibility(View.GONE);
            findViewById(R.id.action_call).setVisibility(View.GONE);
            findViewById(R.id.action_route).setVisibility(View.GONE);
            findViewById(R.id.acting_layout).setVisibility(View.GONE);
            findViewById(R.id.acting_online).setVisibility(View.GONE);
            findViewById(R.id.actions_divider_1).setVisibility(View.GONE);
            findViewById(R.id.actions_divider_3).setVisibility(View.GONE);

            /* Subheader */
            logoV = (ImageView) findViewById(R.id.header_logo);
            deptTv = (TextView) findViewById(R.id.dept);
            maireTv = (TextView) findViewById(R.id.mayor);
            regionTv = (TextView) findViewById(R.id.region);
            gentileTv = (TextView) findViewById(R.id.gentile);
            postCodeTv = (TextView) findViewById(R.id.postcode);
            headerName = (TextView) findViewById(R.id.header_name);
            populationTv = (TextView) findViewById(R.id.population);
            mHeaderImageView = (ImageView) findViewById(R.id.header_imageView);
            findViewById(R.id.action_share).setOnClickListener(shareListener);

            initializeMap();

            // Always true with these literals, so the department row is hidden even though
            // fillGeneralSettings still writes its text.
            if ("saint_martin".equals("saint_martin")) {
                findViewById(R.id.dept).setVisibility(View.GONE);
                findViewById(R.id.title_dept).setVisibility(View.GONE);
                findViewById(R.id.separator2).setVisibility(View.GONE);
            }
            // Same constant test as in onCreate, always true, so the map frame is hidden;
            // centerMapOnLocation still runs on it.
            if (!"saint_martin".equals("bouillante")
                    || !"saint_martin".equals("saint_martin")
                    ) {
                frameMap.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void fillGeneralSettings() {
        try {
            logoV.setImageDrawable(getResources().getDrawable(R.drawable.hub_logo));
            regionTv.setText(settingsGeneral.area);
            maireTv.setText(settingsGeneral.mayor);
            deptTv.setText(settingsGeneral.department);
            gentileTv.setText(settingsGeneral.gentile);
            postCodeTv.setText(settingsGeneral.zip_code);
            headerName.setText(settingsGeneral.town_hall_city);
            // Population is optional; the other fields are written even when null.
            if (settingsGeneral.population != null)
                populationTv.setText(settingsGeneral.population);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    void fillCity() {
        try {
            if (city != null) {
                if (city.title != null)
                    _actionBar.setTitle(city.title);
                // The detail list is built when the city has both a title and a description, or
                // has sub-sections.
                if ((city.title != null && city.description != null) || city.sub_sections != null) {
                    initListview(city);
                }
                // cover is a relative path; appending it to the base URL gives the image address,
                // and an empty value is skipped.
                if (city.cover != null && !city.cover.isEmpty()) {
                    ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + city.cover, mHeaderImageView);
                }
            }
        } catch (
                Exception e
                )

        {
            new ExceptionUtils(e);
        }

    }


    /**
     * Created with the activity and attached to the share button in init.
     */
    View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // If settingsGeneral is null this throws, the exception goes to ExceptionUtils,
                // and no share sheet appears.
                String title = getString(R.string.title_activity_history) + " de: " + settingsGeneral.town_hall_city;
                Intent shareIntent = ShareCompat.IntentBuilder.from(HistoryActivity.this)
                        .setType("text/plain")
                        .setText(title + "\n" + "Pour en savoir plus téléchargez l'application: " + "http://play.google.com/store/apps/details?id=" + getPackageName())
                        .setSubject(title)
                        .getIntent();
                // Wrapping in a chooser makes the user pick the target app each time.
                startActivity(Intent.createChooser(shareIntent, "Partager"));
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    };
}
