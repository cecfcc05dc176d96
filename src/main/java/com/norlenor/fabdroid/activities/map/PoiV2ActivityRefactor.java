/*
 * Builds a detail screen for one point of interest from the POIBase and Feature that newInstance
 * puts into the launching Intent. onCreate runs a fixed pipeline: checkValueExists copies the
 * feature's header flags, initView binds the layout's views, and the add* methods then reveal and
 * fill only the sections whose data is present, tinting icons with the feature colour. Header
 * buttons and contact rows attach click listeners that start mail, dialer, browser, directions,
 * floor-plan or web screens. The favourite button changes the icons and the POI's is_favorite flag
 * right away, and addFavorite or deleteFavorite switch both back if their request fails. Every
 * method wraps its body in a try/catch that passes the exception to ExceptionUtils, so a failure
 * only cuts short the section that threw.
 */
package com.norlenor.fabdroid.activities.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.indoormap.ImageViewTouchEventActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.base.activity.WebviewActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.POIBase;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.view.ItemsContainerLinear;
import com.norlenor.fabdroid.view.ItemsTwoLinear;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;

/**
 * The inherited mCurrentPoiBase and mFeature must both be set before onCreate reaches
 * checkValueExists, because nearly every method below reads them without a null check.
 */
public class PoiV2ActivityRefactor extends BaseActivity {

    private static Activity mActivity;
    public final static String TAG = BaseActivity.class.getSimpleName();

    private ScrollView mScrollView;
    // header
    private FrameLayout mPoiV2HeaderCoverContainer;
    private ImageView mPoiV2HeaderCover;
    private LinearLayout mPoiV2Header411Ll;
    private TextView mPoiV2411NameAndPlace;
    private TextView mPoiV2411Subtitle;
    private LinearLayout mPoiV2HeaderFunctionLl;

    private LinearLayout mPoiV2HeaderFunctionMap;
    private ImageView mPoiV2HeaderFunctionMapIv;
    private LinearLayout mPoiV2HeaderFunctionFloorPlan;
    private ImageView mPoiV2HeaderFunctionFloorPlanIv;
    private LinearLayout mPoiV2HeaderFunctionEmail;
    private ImageView mPoiV2HeaderFunctionEmailIv;
    private LinearLayout mPoiV2HeaderFunctionAdd;
    private ImageView mPoiV2HeaderFunctionAddIv;
    private LinearLayout mPoiV2HeaderFunctionPhone;
    private ImageView mPoiV2HeaderFunctionPhoneIv;
    private LinearLayout mPoiV2HeaderFunctionFavorite;
    private ImageView mPoiV2HeaderFunctionFavoriteIvEmpty;
    private ImageView mPoiV2HeaderFunctionFavoriteIvFull;

    // contact information
    private View mView1dpPoiV2;
    private LinearLayout mPoiV2ContactInformationLl;

    private LinearLayout mPoiV2ContactName;
    private ImageView mPoiV2ContactNameIv;
    private TextView mPoiV2ContactNameTv;
    private LinearLayout mPoiV2ContactActivity;
    private ImageView mPoiV2ContactActivityIv;
    private TextView mPoiV2ContactActivityTv;

    private LinearLayout mPoiV2ContactEmail;
    private ImageView mPoiV2ContactEmailIv;
    private TextView mPoiV2ContactEmailTv;
    private LinearLayout mPoiV2ContactLocation;
    private ImageView mPoiV2ContactLocationIv;
    private TextView mPoiV2ContactLocationTv;
    private LinearLayout mpPoiV2ContactPhone;
    private ImageView mpPoiV2ContactPhoneIv;
    private TextView mPoiV2ContactPhoneTv;
    private LinearLayout mPoiV2ContactMobile;
    private ImageView mPoiV2ContactMobileIv;
    private TextView mPoiV2ContactMobileTv;
    private LinearLayout mPoiV2ContactWebsite;
    private ImageView mPoiV2ContactWebsiteIv;
    private TextView mPoiV2ContactWebsiteTv;

    // social
    private View mView1dpPoiV2AboveSocialNetwork;
    private LinearLayout mPoiV2SocialNetworkLl;

    /**
     * Counts the social icons already placed in the current row; it is shared by addSocialView and
     * checkLine, and both reset it to 0 when it reaches itemPerLine.
     */
    private int actualItem = 0;
    /**
     * Row width for the social grid; a new ItemsContainerLinear row is started once actualItem
     * equals this value.
     */
    private int itemPerLine = 3;

    private TextView mPoiV2SocialTitle;

    // description
    private View mView1dpPoiV2AboveWebview;
    private LinearLayout mPoiV2Webview;

    private TextView mPoiV2WebviewTv;
    private WebView mPoiV2WebviewWv;

    // etc
    private Boolean mHeaderActionMap = false;
    /**
     * Like the map flag above, these start false and become true only in checkValueExists;
     * addFunctionView inflates one header button for each flag that is true.
     */
    private Boolean mHeaderActionFloorPlan = false;
    private Boolean mHeaderActionEmail = false;
    private Boolean mHeaderActionVcard = false;
    private Boolean mHeaderActionCall = false;
    private Boolean mHeaderActionFavorite = false;

    /**
     * Copies of the description title and HTML taken from the POI in addWebView, kept in fields so
     * the WebView and the title text read the same values.
     */
    private String mWebviewDescriptionTitle = null;
    private String mWebviewDescriptionContent = null;
    private String mFullname = null;
    private String mJobTitle = null;
    private String mMobilePhone = null;

    /**
     * Puts the POI in the extras as a Serializable, the feature as a Parcelable and the caller's
     * class name under "FROM", then starts this activity from the caller; any exception goes to
     * ExceptionUtils and no screen opens.
     */
    public static void newInstance(Activity activity, POIBase poi, Feature feature) {
        try {
            Intent intent = new Intent(activity, PoiV2ActivityRefactor.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("PARAM_POI", poi);
            bundle.putParcelable("PARAM_FEATURE", feature);
            bundle.putString("FROM", activity.getClass().getName());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The order matters: the layout must be set before initView can find views, and
     * checkValueExists must run before addFunctionView, whose buttons depend on the header flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.poi_v2_container);
            this.initContext(this);
            checkValueExists();
            initView();

            // header - cover
            if (Helper.isNotEmptyString(mCurrentPoiBase.cover)) {
                // The cover container is shown only when the POI has a non-empty cover path;
                // otherwise it keeps the visibility set in the layout.
                mPoiV2HeaderCoverContainer.setVisibility(View.VISIBLE);

                // The cover value is a relative path, so it is appended to the base URL before
                // Glide loads it asynchronously into the header image.
                Glide.with(this)
                        .load(BuildConfigData.getBASE_URL() + mCurrentPoiBase.cover)
                        .into(mPoiV2HeaderCover);
            }

            // Each add* method has its own try/catch, so an exception in one section, such as a
            // bad colour string, still lets the later sections build.
            addFunctionView();
            addSocialView();
            addContactView();
            addEntrepriseView();
            addWebView();

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Shows the description block when either the title or the HTML body is non-empty; an empty
     * title is still set, which leaves a blank title above the body.
     */
    public void addWebView() {

        try {
            // Description - webview
            if (Helper.isNotEmptyString(mCurrentPoiBase.description_title) || Helper.isNotEmptyString(mCurrentPoiBase.description)) {
                mView1dpPoiV2AboveWebview.setVisibility(View.VISIBLE);

                mWebviewDescriptionTitle = mCurrentPoiBase.description_title;
                mWebviewDescriptionContent = mCurrentPoiBase.description;

                mPoiV2Webview.setVisibility(View.VISIBLE);

                mPoiV2WebviewTv.setText(mWebviewDescriptionTitle);
                // Color.parseColor throws on a malformed feature colour, and the catch then skips
                // the WebView load below, so the block becomes visible with no content.
                mPoiV2WebviewTv.setTextColor(Color.parseColor(mFeature.color));

                // JavaScript is enabled so that scripts embedded in the POI's HTML description run
                // inside this WebView.
                mPoiV2WebviewWv.getSettings().setJavaScriptEnabled(true);
                // The HTML is passed as is with a UTF-8 encoding and no base URL.
                mPoiV2WebviewWv.loadDataWithBaseURL(null, mWebviewDescriptionContent, "text/html", "UTF-8", null);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Fills the coloured band under the cover with the POI name and subtitle, each drawn in white
     * over the feature colour.
     */
    public void addEntrepriseView() {

        try {
            // 4-1-1
            if (mCurrentPoiBase != null && (mCurrentPoiBase.name != null || mCurrentPoiBase.subtitle != null)) {
                mPoiV2Header411Ll.setVisibility(View.VISIBLE);
                // Visibility is set before the colour is parsed, so a bad colour string leaves the
                // band visible but stops the name and subtitle from being filled.
                mPoiV2Header411Ll.setBackgroundColor(Color.parseColor(mFeature.color));
            }

            // The band is shown when either value is non-null, but each text line needs a
            // non-empty string, so a name of "" shows the band without that line.
            if (Helper.isNotEmptyString(mCurrentPoiBase.name)) {
                mPoiV2411NameAndPlace.setVisibility(View.VISIBLE);
                mPoiV2411NameAndPlace.setText(mCurrentPoiBase.name);
                mPoiV2411NameAndPlace.setTextColor(Color.WHITE);
            }

            if (Helper.isNotEmptyString(mCurrentPoiBase.subtitle)) {
                mPoiV2411Subtitle.setVisibility(View.VISIBLE);
                mPoiV2411Subtitle.setText(mCurrentPoiBase.subtitle);
                mPoiV2411Subtitle.setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Reveals one contact row for each non-empty field (name, job title, email, address, phone,
     * website), tints its icon and, where useful, wires a click action.
     */
    public void addContactView() {
        try {
            // Parsed once and shared by every row; if parsing throws, the catch skips the whole
            // contact section.
            int theColor = Color.parseColor(mFeature.color);


            // The informations map holds nested string maps keyed by section; a null informations
            // map throws here and no contact row is shown.
            HashMap<String, String> scontacts = mCurrentPoiBase.informations.get("contact");

            if (Helper.isNotEmptyString(mCurrentPoiBase.name)) {
                mPoiV2ContactName.setVisibility(View.VISIBLE);
                mPoiV2ContactNameIv.setColorFilter(theColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
                mPoiV2ContactNameTv.setText(mCurrentPoiBase.name);
            }

            // The job title lives only in the "contact" sub-map, so the activity row appears only
            // when that map exists and holds a non-empty "job_title".
            if (scontacts != null) {
                mJobTitle = scontacts.get("job_title");
                if (Helper.isNotEmptyString(mJobTitle)) {
                    mPoiV2ContactActivity.setVisibility(View.VISIBLE);
                    mPoiV2ContactActivityIv.setColorFilter(theColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    mPoiV2ContactActivityTv.setText(mJobTitle);

                }
            }

            if (Helper.isNotEmptyString(mCurrentPoiBase.email)) {
                mPoiV2ContactEmail.setVisibility(View.VISIBLE);
                mPoiV2ContactEmailIv.setColorFilter(theColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
                // Tapping the email row hands the POI address to Helper.sendEmail with the
                // activity context.
                mPoiV2ContactEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Helper.sendEmail(_context, mCurrentPoiBase.email);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
                mPoiV2ContactEmailTv.setText(mCurrentPoiBase.email);
            }

            // result of adress | zip_code | city
            String address = "";

            // Builds the address row from up to three parts: address and zip code are joined by a
            // newline, zip code and city by ", ".
            if (Helper.isNotEmptyString(mCurrentPoiBase.address)) {
                address = mCurrentPoiBase.address;
            }
            if (Helper.isNotEmptyString(mCurrentPoiBase.zip_code)) {
                // Example: address "1 rue X" and zip "75001" give "1 rue X\n75001"; with no
                // address the zip starts the string on its own.
                address = (address.isEmpty() ? "" : address + "\n") + mCurrentPoiBase.zip_code;
            }
            if (Helper.isNotEmptyString(mCurrentPoiBase.city)) {
                // Example continued: adding city "Paris" gives "1 rue X\n75001, Paris"; with only
                // a city the result is just "Paris".
                address = (address.isEmpty() ? "" : address + ", ") + mCurrentPoiBase.city;
            }

            // The row is shown only if at least one of the three parts was non-empty, since the
            // builder starts from "".
            if (Helper.isNotEmptyString(address)) {
                mPoiV2ContactLocation.setVisibility(View.VISIBLE);
                mPoiV2ContactLocationIv.setColorFilter(theColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
                mPoiV2ContactLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Directions open only when the POI has coordinates other than (0, 0);
                            // otherwise the tap does nothing.
                            if (isLocated()) {
                                Location endLoc = new Location("");
                                endLoc.setLatitude(mCurrentPoiBase.getLatitude());
                                endLoc.setLongitude(mCurrentPoiBase.getLongitude());
                                // The start point is the application-wide GPS service's current
                                // location and the end point is the POI;
                                // Helper.openMapForDirection receives both.
                                Helper.openMapForDirection(_context, FabdroidApplication.gpsService.getLocation(), endLoc);
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                });
                mPoiV2ContactLocationTv.setText(address);
            }

            if (Helper.isNotEmptyString(mCurrentPoiBase.phone)) {
                mpPoiV2ContactPhone.setVisibility(View.VISIBLE);
                mpPoiV2ContactPhoneIv.setColorFilter(theColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
                mpPoiV2ContactPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Logs an analytics "call" event before dialing, the same event the
                            // header call button sends.
                            Analytics.sendEvent("button", "click", "call");
                            Helper.callNumber(getApplicationContext(), mCurrentPoiBase.phone);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
                mPoiV2ContactPhoneTv.setText(mCurrentPoiBase.phone);
            }

            if (Helper.isNotEmptyString(mCurrentPoiBase.website)) {
                mPoiV2ContactWebsite.setVisibility(View.VISIBLE);
                mPoiV2ContactWebsiteIv.setColorFilter(theColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
                mPoiV2ContactWebsite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The website string is parsed as is into an ACTION_VIEW intent, so a
                            // value without a scheme may find no handler; the catch then absorbs
                            // the start failure.
                            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(mCurrentPoiBase.website));
                            startActivity(browser);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
                mPoiV2ContactWebsiteTv.setText(mCurrentPoiBase.website);
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Lays out the POI's "socials" entries as tappable icons in rows of itemPerLine, revealing the
     * section and its separator only when at least one entry has a non-empty URL.
     */
    public void addSocialView() {
        try {
            // Socials
            mPoiV2SocialNetworkLl.setVisibility(View.GONE);

            // Keys of this map name the network and select the drawable "social_<key>"; values are
            // the URLs opened on tap.
            HashMap<String, String> socials = mCurrentPoiBase.informations.get("socials");
            if (socials != null) {
                // The section title is a fixed French string and is set whenever the map exists,
                // even if every value turns out empty.
                mPoiV2SocialTitle.setText("Réseaux sociaux");

                // A first row is always attached once the map exists; it stays empty and hidden
                // with the section if no value qualifies.
                ItemsContainerLinear mRow = new ItemsContainerLinear(this, 0, 3);
                mPoiV2SocialNetworkLl.addView(mRow);

                // HashMap iteration order is not defined, so the icons' order on screen need not
                // match the order in which entries were inserted.
                for (Object key : socials.keySet()) {
                    String labelIcon = key.toString();
                    String value = socials.get(labelIcon);

                    if (Helper.isNotEmptyString(value)) {
                        mView1dpPoiV2AboveSocialNetwork.setVisibility(View.VISIBLE);
                        mPoiV2SocialNetworkLl.setVisibility(View.VISIBLE);

                        // getIdentifier returns 0 when no drawable named "social_<key>" exists,
                        // and that 0 is passed on to the item view.
                        int icon_drawable_id = getResources().getIdentifier("social_" + labelIcon, "drawable", getPackageName());

                        // make into row -> new line each 3 elements
                        if (actualItem == itemPerLine) {
                            // Example with five non-empty entries: the first three fill row one
                            // (actualItem 0 to 3), the fourth meets actualItem == 3, starts row
                            // two and resets to 0, and the fourth and fifth make row two hold two
                            // icons.
                            mRow = new ItemsContainerLinear(this, 0, 3);
                            mPoiV2SocialNetworkLl.addView(mRow);
                            actualItem = 0;
                        }
                        // Because the counter was reset just above, calls from here never find
                        // actualItem equal to itemPerLine, so checkLine always takes its add-item
                        // branch.
                        checkLine(mRow, icon_drawable_id, labelIcon, value);
                    }
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Adds one social icon to the given row and counts it, or, when the row count is already full,
     * moves the row to the end of the container and resets the count.
     */
    public void checkLine(ItemsContainerLinear mRow, final int icon_drawable_id, final String labelIcon, final String socialUrl) {
        try {
            // In this branch the row is detached from any parent before being added again, since a
            // view with a parent cannot be added to a second one.
            if (actualItem == itemPerLine) {
                if (mRow.getParent() != null) {
                    ((ViewGroup) mRow.getParent()).removeView(mRow);
                }
                mPoiV2SocialNetworkLl.addView(mRow);
                actualItem = 0;
            } else {
                // The local variable named View shadows the android View type inside this block;
                // the listener below still resolves View.OnClickListener as the nested type.
                LinearLayout View = new ItemsTwoLinear(this, 0, 1, 2, icon_drawable_id, labelIcon);
                mRow.addView(View);
                View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The social URL is opened inside the app's own WebviewActivity and
                            // not in an external browser.
                            WebviewActivity.newInstance(PoiV2ActivityRefactor.this, socialUrl, false, "");
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
                // Counts the icon just added so addSocialView knows when to start the next row.
                actualItem = actualItem + 1;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * Inflates one header button per enabled flag, in the fixed order map, floor plan, email,
     * vCard, call, favourite, and appends each to the header button bar.
     */
    public void addFunctionView() {
        try {
            // If the feature colour fails to parse, the catch runs before any button is inflated,
            // so the header bar stays empty.
            int theColor = Color.parseColor(mFeature.color);
            // add button function button
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (mHeaderActionMap == true) {
                // With a non-null root the two-argument inflate attaches the layout to that root
                // and returns the root itself; with a null root it returns the new layout
                // unattached.
                View View = inflater.inflate(R.layout.poi_v2_header_function_location, (ViewGroup) findViewById(R.id.poi_v2_header_function_location));
                mPoiV2HeaderFunctionMap = (LinearLayout) View.findViewById(R.id.poi_v2_header_function_location);
                // Padding is given in raw pixels (15 on the left and right), so the visual spacing
                // varies with screen density.
                mPoiV2HeaderFunctionMap.setPadding(15, 0, 15, 0);
                mPoiV2HeaderFunctionMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Analytics.sendEvent("button", "click", "itinerary");
                            if (isLocated()) {
                                Location endLoc = new Location("");
                                endLoc.setLatitude(mCurrentPoiBase.getLatitude());
                                endLoc.setLongitude(mCurrentPoiBase.getLongitude());

                                Helper.openMapForDirection(_context, FabdroidApplication.gpsService.getLocation(), endLoc);
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2HeaderFunctionMapIv = (ImageView) View.findViewById(R.id.poi_v2_header_function_location_iv);
                mPoiV2HeaderFunctionMapIv.setColorFilter(theColor, android.graphics.PorterDuff.Mode.SRC_ATOP);

                mPoiV2HeaderFunctionLl.addView(View);
            }
            if (mHeaderActionFloorPlan == true) {
                // The floor-plan button reuses the location layout and its ids, so only its
                // listener differs from the map button. It is not attached to the view found by
                // that id, which is the map button when both are enabled.
                View View = inflater.inflate(R.layout.poi_v2_header_function_location, (ViewGroup) findViewById(R.id.poi_v2_header_function_location), false);
                mPoiV2HeaderFunctionFloorPlan = (LinearLayout) View.findViewById(R.id.poi_v2_header_function_location);
                mPoiV2HeaderFunctionFloorPlan.setPadding(15, 0, 15, 0);
                mPoiV2HeaderFunctionFloorPlan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The current Settings object is read from the "mypref" complex
                            // preferences on every tap, so changes saved elsewhere are picked up.
                            Settings settings = ComplexPreferences.getComplexPreferences(_context, "mypref", _context.MODE_PRIVATE).getObject("current_settings", Settings.class);

                            Feature featureActual = null;
                            // Compares ids as strings and keeps the last match; example: with
                            // feature ids 4 and 7 and a first block whose feature_id is 7,
                            // featureActual becomes the second feature. With no match it stays
                            // null and is still passed on.
                            for (int i = 0; i < settings.features.size(); i++) {
                                if (String.valueOf(settings.features.get(i).id).equals(String.valueOf(mCurrentPoiBase.floor_plan_blocks.get(0).feature_id))) {
                                    featureActual = settings.features.get(i);
                                }
                            }

                            // Only the first floor-plan block is used; an empty list throws
                            // IndexOutOfBoundsException here, which the catch absorbs, and nothing
                            // opens.
                            ImageViewTouchEventActivity.newInstance(PoiV2ActivityRefactor.this, ImageViewTouchEventActivity.class, featureActual, mCurrentPoiBase.floor_plan_blocks.get(0).id);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });


                mPoiV2HeaderFunctionFloorPlanIv = (ImageView) View.findViewById(R.id.poi_v2_header_function_location_iv);
                mPoiV2HeaderFunctionFloorPlanIv.setColorFilter(theColor, android.graphics.PorterDuff.Mode.SRC_ATOP);

                mPoiV2HeaderFunctionLl.addView(View);
            }
            if (mHeaderActionEmail == true) {
                View View = inflater.inflate(R.layout.poi_v2_header_function_email, (ViewGroup) findViewById(R.id.poi_v2_header_function_email));
                mPoiV2HeaderFunctionEmail = (LinearLayout) View.findViewById(R.id.poi_v2_header_function_email);
                mPoiV2HeaderFunctionEmail.setPadding(15, 0, 15, 0);
                mPoiV2HeaderFunctionEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Uses the same email helper as the contact row, so both entry points
                            // open the same mail action.
                            Helper.sendEmail(_context, mCurrentPoiBase.email);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2HeaderFunctionEmailIv = (ImageView) View.findViewById(R.id.poi_v2_header_function_email_iv);
                mPoiV2HeaderFunctionEmailIv.setColorFilter(theColor, android.graphics.PorterDuff.Mode.SRC_ATOP);

                mPoiV2HeaderFunctionLl.addView(View);
            }

            if (mHeaderActionVcard == true) {
                View View = inflater.inflate(R.layout.poi_v2_header_function_add, (ViewGroup) findViewById(R.id.poi_v2_header_function_add));
                mPoiV2HeaderFunctionAdd = (LinearLayout) View.findViewById(R.id.poi_v2_header_function_add);
                mPoiV2HeaderFunctionAdd.setPadding(15, 0, 15, 0);
                mPoiV2HeaderFunctionAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Passes the whole POI to Helper.addContact, which takes whatever
                            // fields it needs for the new contact.
                            Helper.addContact(_context, mCurrentPoiBase);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2HeaderFunctionAddIv = (ImageView) View.findViewById(R.id.poi_v2_header_function_add_iv);
                mPoiV2HeaderFunctionAddIv.setColorFilter(theColor, android.graphics.PorterDuff.Mode.SRC_ATOP);

                mPoiV2HeaderFunctionLl.addView(View);
            }
            if (mHeaderActionCall == true) {
                View View = inflater.inflate(R.layout.poi_v2_header_function_call, (ViewGroup) findViewById(R.id.poi_v2_header_function_phone));
                mPoiV2HeaderFunctionPhone = (LinearLayout) View.findViewById(R.id.poi_v2_header_function_phone);
                mPoiV2HeaderFunctionPhone.setPadding(15, 0, 15, 0);
                mPoiV2HeaderFunctionPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Analytics.sendEvent("button", "click", "call");
                            // Dials the POI's main phone number with the application context, the
                            // same as the contact phone row.
                            Helper.callNumber(getApplicationContext(), mCurrentPoiBase.phone);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2HeaderFunctionPhoneIv = (ImageView) View.findViewById(R.id.poi_v2_header_function_phone_iv);
                mPoiV2HeaderFunctionPhoneIv.setColorFilter(theColor, android.graphics.PorterDuff.Mode.SRC_ATOP);

                mPoiV2HeaderFunctionLl.addView(View);
            }

            if (mHeaderActionFavorite == true) {
                View View = inflater.inflate(R.layout.poi_v2_header_function_favorite, (ViewGroup) findViewById(R.id.poi_v2_header_function_favorite));
                mPoiV2HeaderFunctionFavorite = (LinearLayout) View.findViewById(R.id.poi_v2_header_function_favorite);
                mPoiV2HeaderFunctionFavorite.setPadding(15, 0, 15, 0);

                mPoiV2HeaderFunctionFavoriteIvEmpty = (ImageView) View.findViewById(R.id.poi_v2_header_function_favorite_iv_empty);
                mPoiV2HeaderFunctionFavoriteIvFull = (ImageView) View.findViewById(R.id.poi_v2_header_function_favorite_iv_full);

                mPoiV2HeaderFunctionFavoriteIvEmpty.setColorFilter(theColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
                mPoiV2HeaderFunctionFavoriteIvFull.setColorFilter(theColor, android.graphics.PorterDuff.Mode.SRC_ATOP);

                // The starting icon follows the POI's is_favorite value: the full icon if true,
                // the empty icon if false.
                if (mCurrentPoiBase.is_favorite) {
                    mPoiV2HeaderFunctionFavoriteIvFull.setVisibility(View.VISIBLE);
                    mPoiV2HeaderFunctionFavoriteIvEmpty.setVisibility(View.GONE);
                } else if (!mCurrentPoiBase.is_favorite) {
                    mPoiV2HeaderFunctionFavoriteIvFull.setVisibility(View.GONE);
                    mPoiV2HeaderFunctionFavoriteIvEmpty.setVisibility(View.VISIBLE);
                }

                // The icons and the local flag are switched right away; the error listeners in
                // addFavorite and deleteFavorite switch them back when the request fails.
                mPoiV2HeaderFunctionFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The icons and the flag are set in opposite ways in the two branches,
                            // so each tap alternates between a delete request and an add request.
                            if (mCurrentPoiBase.is_favorite) {
                                mPoiV2HeaderFunctionFavoriteIvFull.setVisibility(View.GONE);
                                mPoiV2HeaderFunctionFavoriteIvEmpty.setVisibility(View.VISIBLE);
                                deleteFavorite();
                                mCurrentPoiBase.is_favorite = false;
                            } else if (!mCurrentPoiBase.is_favorite) {
                                mPoiV2HeaderFunctionFavoriteIvFull.setVisibility(View.VISIBLE);
                                mPoiV2HeaderFunctionFavoriteIvEmpty.setVisibility(View.GONE);
                                addFavorite();
                                mCurrentPoiBase.is_favorite = true;
                            }

                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2HeaderFunctionLl.addView(View);
            }

        } catch (
                Exception e)

        {
            new ExceptionUtils(e);
        }

    }

    /**
     * Sends a request marking the current POI as a favourite of the session user; on failure the
     * error listener clears the flag and shows the empty icon again.
     */
    public void addFavorite() {
        try {

            // The URL carries the user id from the session in the path and the POI id as the
            // subject_id query parameter; deleteFavorite builds the same URL.
            String urlTaskGetTask = BuildConfigData.getBASE_URL_API() + "users/" + FabdroidApplication.getSession().getUserId() + "/favorites?subject_id=" + mCurrentPoiBase.id;

            QueriesModifyObject queriesObject = new QueriesModifyObject(PoiV2ActivityRefactor.this, new QueriesModifyObject.Listener() {
                @Override
                public void onSuccess(String response, int typerequest) {
                    try {
                        Log.w(TAG, "success query: " + response.toString());
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    try {
                        Log.w(TAG, "error query: " + e.toString());
                        // Restores the state from before the optimistic tap, so the screen again
                        // shows a non-favourite after a failed add.
                        mCurrentPoiBase.is_favorite = false;
                        mPoiV2HeaderFunctionFavoriteIvFull.setVisibility(View.GONE);
                        mPoiV2HeaderFunctionFavoriteIvEmpty.setVisibility(View.VISIBLE);
                    } catch (Exception ee) {
                        new ExceptionUtils(ee);
                    }
                }

            });
            // Type code 1 here and 3 in deleteFavorite are the only difference between the two
            // requests; both send a null payload and the feature id.
            queriesObject.modifyObject(urlTaskGetTask, 1, null, mFeature.id);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Sends the removal request for the same favourite URL; on failure the error listener sets the
     * flag again and shows the full icon.
     */
    public void deleteFavorite() {
        try {
            String urlTaskGetTask = BuildConfigData.getBASE_URL_API() + "users/" + FabdroidApplication.getSession().getUserId() + "/favorites?subject_id=" + mCurrentPoiBase.id;

            QueriesModifyObject queriesObject = new QueriesModifyObject(PoiV2ActivityRefactor.this, new QueriesModifyObject.Listener() {
                @Override
                public void onSuccess(String response, int typerequest) {
                    try {
                        Log.w(TAG, "success query: " + response.toString());
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    try {
                        Log.w(TAG, "error query: " + e.toString());
                        // Rolls the optimistic removal back, so after a failed delete the screen
                        // shows the POI as a favourite again.
                        mCurrentPoiBase.is_favorite = true;
                        mPoiV2HeaderFunctionFavoriteIvFull.setVisibility(View.VISIBLE);
                        mPoiV2HeaderFunctionFavoriteIvEmpty.setVisibility(View.GONE);
                    } catch (Exception ee) {
                        new ExceptionUtils(ee);
                    }
                }

            });
            // Same URL, null payload and feature id as addFavorite, with request type 3.
            queriesObject.modifyObject(urlTaskGetTask, 3, null, mFeature.id);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * Looks up every view that the add* methods change; it must run after setContentView and
     * before any add* call, or those methods act on null fields and their catches skip the
     * section.
     */
    public void initView() {
        try {
            mScrollView = (ScrollView) findViewById(R.id.scroll_poi_v2);
            // header - container + cover
            mPoiV2HeaderCoverContainer = (FrameLayout) findViewById(R.id.poi_v2_header_cover_container);
            mPoiV2HeaderCover = (ImageView) findViewById(R.id.poi_v2_header_cover);

            // header - 411
            mPoiV2Header411Ll = (LinearLayout) findViewById(R.id.poi_v2_header_411_ll);
            mPoiV2411NameAndPlace = (TextView) findViewById(R.id.poi_v2_411_name_and_place);
            mPoiV2411Subtitle = (TextView) findViewById(R.id.poi_v2_411_description);
            // header - function
            mPoiV2HeaderFunctionLl = (LinearLayout) findViewById(R.id.poi_v2_header_function_ll);

            // contact information
            mView1dpPoiV2 = findViewById(R.id.view_1dp_poi_v2);
            mPoiV2ContactInformationLl = (LinearLayout) findViewById(R.id.poi_v2_contact_information_ll);

            mPoiV2ContactName = (LinearLayout) findViewById(R.id.poi_v2_contact_name);
            mPoiV2ContactNameIv = (ImageView) findViewById(R.id.poi_v2_contact_name_iv);
            mPoiV2ContactNameTv = (TextView) findViewById(R.id.poi_v2_contact_name_tv);

            mPoiV2ContactActivity = (LinearLayout) findViewById(R.id.poi_v2_contact_activity);
            mPoiV2ContactActivityIv = (ImageView) findViewById(R.id.poi_v2_contact_activity_iv);
            mPoiV2ContactActivityTv = (TextView) findViewById(R.id.poi_v2_contact_activity_tv);

            mPoiV2ContactEmail = (LinearLayout) findViewById(R.id.poi_v2_contact_email);
            mPoiV2ContactEmailIv = (ImageView) findViewById(R.id.poi_v2_contact_email_iv);
            mPoiV2ContactEmailTv = (TextView) findViewById(R.id.poi_v2_contact_email_tv);

            mPoiV2ContactLocation = (LinearLayout) findViewById(R.id.poi_v2_contact_location);
            mPoiV2ContactLocationIv = (ImageView) findViewById(R.id.poi_v2_contact_location_iv);
            mPoiV2ContactLocationTv = (TextView) findViewById(R.id.poi_v2_contact_location_tv);

            mpPoiV2ContactPhone = (LinearLayout) findViewById(R.id.poi_v2_contact_phone);
            mpPoiV2ContactPhoneIv = (ImageView) findViewById(R.id.poi_v2_contact_phone_iv);
            mPoiV2ContactPhoneTv = (TextView) findViewById(R.id.poi_v2_contact_phone_tv);

            mPoiV2ContactMobile = (LinearLayout) findViewById(R.id.poi_v2_contact_mobile);
            mPoiV2ContactMobileIv = (ImageView) findViewById(R.id.poi_v2_contact_mobile_iv);
            mPoiV2ContactMobileTv = (TextView) findViewById(R.id.poi_v2_contact_mobile_tv);

            mPoiV2ContactWebsite = (LinearLayout) findViewById(R.id.poi_v2_contact_website);
            mPoiV2ContactWebsiteIv = (ImageView) findViewById(R.id.poi_v2_contact_website_iv);
            mPoiV2ContactWebsiteTv = (TextView) findViewById(R.id.poi_v2_contact_website_tv);

            // separators + social network
            mView1dpPoiV2AboveWebview = findViewById(R.id.view_1dp_poi_v2_above_webview);
            mView1dpPoiV2AboveSocialNetwork = findViewById(R.id.view_1dp_poi_v2_above_social_network);
            mPoiV2SocialNetworkLl = (LinearLayout) findViewById(R.id.poi_v2_social_network_ll);
            mPoiV2SocialTitle = (TextView) findViewById(R.id.poi_v2_social_title);

            // webview
            mPoiV2Webview = (LinearLayout) findViewById(R.id.poi_v2_webview);
            mPoiV2WebviewTv = (TextView) findViewById(R.id.poi_v2_webview_tv);
            mPoiV2WebviewWv = (WebView) findViewById(R.id.poi_v2_webview_wv);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Enables each header action that the feature flags as true.
     */
    public void checkValueExists() {
        // Only true values are copied, so a flag that is false keeps its default of false; if a
        // check throws, the flags after it also stay false.
        try {
            if (mFeature.header_action_map == true) {
                mHeaderActionMap = mFeature.header_action_map;
            }
            if (mFeature.header_action_floor_plan == true) {
                mHeaderActionFloorPlan = mFeature.header_action_floor_plan;
            }
            if (mFeature.header_action_email == true) {
                mHeaderActionEmail = mFeature.header_action_email;
            }
            if (mFeature.header_action_vcard == true) {
                mHeaderActionVcard = mFeature.header_action_vcard;
            }
            if (mFeature.header_action_call == true) {
                mHeaderActionCall = mFeature.header_action_call;
            }
            if (mFeature.header_action_favorite == true) {
                mHeaderActionFavorite = mFeature.header_action_favorite;
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Leaves the screen and then goes to the class named by fromActivity, passing the feature
     * along when one is set.
     */
    @Override
    public void onBackPressed() {
        try {
            // super.onBackPressed runs first, so the activity is already finishing when
            // Helper.finishGoTo is called.
            super.onBackPressed();
            Analytics.sendEvent("button", "click", "back");

            if (mFeature != null) {
                // Class.forName throws when fromActivity names no loadable class, and the catch
                // then skips the navigation.
                Helper.finishGoTo(this, Class.forName(fromActivity), mFeature);
            } else {
                Helper.finishGoTo(this, Class.forName(fromActivity));
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Treats a POI as located unless both coordinates are exactly 0; any exception leaves the
     * result false.
     */
    private boolean isLocated() {
        boolean locate = false;
        try {
            // Example: (0, 0) returns false, while (0, 2.35) or (48.85, 0) returns true, since
            // only the pair of zeros counts as no location.
            if (mCurrentPoiBase.getLatitude() == 0 && mCurrentPoiBase.getLongitude() == 0) {
                locate = false;
            } else {
                locate = true;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return locate;
    }

    /**
     * Shares the POI through the system chooser.
     */
    protected void share() {
        try {
            // The store link is prefixed with ": " so it follows the app name directly in the
            // message.
            String url = ": " + _settingsGeneral.playstore_url;
            // A configured link containing "replace" is treated as not set, and the message then
            // ends with the app name.
            if (url.contains("replace")) {
                url = "";
            }

            // Plain string concatenation, so a null name or address appears as the text "null" in
            // the French message.
            String body = mCurrentPoiBase.name +
                    " à " + mCurrentPoiBase.address +
                    " pour en savoir plus téléchargez l'application " + Helper.getAppName(this) + url;

            // The POI name becomes the subject, and the built body is handed to Helper.share along
            // with the chooser label.
            Helper.share(this, "open chooser text", mCurrentPoiBase.name, body);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

}
