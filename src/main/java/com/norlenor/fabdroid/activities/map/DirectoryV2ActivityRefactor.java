/*
 * Builds a detail screen for a single directory entry: a cover image, a colored name and stand
 * header, a row of header action buttons, contact rows, social network links and an HTML
 * description. The onCreate method fills each section in a fixed order, and the later sections
 * read flags, the color and views that the earlier steps prepared. Taps open email, dialer, maps,
 * web pages, a floor plan, or send add and remove favorite requests. Favorite changes update the
 * icons right away and are rolled back when the request fails. On back, the activity returns the
 * possibly changed directory with a result code that tells whether a favorite request succeeded.
 */
package com.norlenor.fabdroid.activities.map;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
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
import android.widget.Toast;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.indoormap.ImageViewTouchEventActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.base.activity.WebviewActivity;
import com.norlenor.fabdroid.bean.BlockLocation;
import com.norlenor.fabdroid.bean.Directory;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.queries.QueriesModifyObject;
import com.norlenor.fabdroid.utils.Analytics;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.QueriesHelper;
import com.norlenor.fabdroid.utils.helper.SetDrawableBg;
import com.norlenor.fabdroid.view.ItemsContainerLinear;
import com.norlenor.fabdroid.view.ItemsTwoLinear;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.HashMap;

public class DirectoryV2ActivityRefactor extends BaseActivity {

    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Passed as the request code to startActivityForResult or startActivityFromFragment in
     * newInstance, so the caller can match the returned result to this screen.
     */
    public static final int RESULT_CODE_DIRECTORY = 1;
    /**
     * Sent back from onBackPressed when at least one favorite add or delete request reported
     * success while the screen was open.
     */
    public static final int RESULT_CODE_DIRECTORY_IS_MODIFIED = 100;
    /**
     * Sent back from onBackPressed when no favorite request succeeded, including when none was
     * made or every one failed or was skipped offline.
     */
    public static final int RESULT_CODE_DIRECTORY_ISNT_MODIFIED = 101;

    private static Activity mActivity;

    /**
     * actualItem counts the social items in the current row and is shared between addSocialView
     * and checkLine. With itemPerLine at 3, rows hold up to 3 items. The color field holds the
     * parsed feature color, which onCreate sets before addSocialView reads it.
     */
    private int actualItem = 0, itemPerLine = 3, color = 0;

    /**
     * All flags start false, and checkValueExists can only switch them on. addFunctionView
     * inflates one header button for each flag that is true. The fields are boxed Booleans read
     * through auto-unboxing, so they must never be set to null.
     */
    private Boolean mHeaderActionMap = false,
            mHeaderActionFloorPlan = false,
            mHeaderActionEmail = false,
            mHeaderActionVcard = false,
            mHeaderActionCall = false,
            mHeaderActionFavorite = false,
            mHeaderActionWebSite = false;
    /**
     * These values are copied from the directory while the views are filled. The click listeners
     * for the contact phone and mobile rows read mPhone and mMobilePhone when tapped, not when
     * they are created.
     */
    private String mWebviewDescriptionTitle = null,
            mWebviewDescriptionContent = null,
            mFullname = null,
            mJobTitle = null,
            mPhone = null,
            mMobilePhone = null,
            mWebsite = null;

    /**
     * Refreshed from getLocation on each tap of the address row. The tap opens directions only
     * when the value is non-null.
     */
    private Location mLocFrom;
    /**
     * Only the success callbacks of addFavorite and deleteFavorite set this to true, and nothing
     * resets it. A successful add followed by a successful delete still reports a change.
     */
    private boolean mIsModified;

    private ScrollView mScrollView;
    private FrameLayout mPoiV2HeaderCoverContainer;
    private ImageView mPoiV2HeaderCover;
    private LinearLayout mPoiV2Header411Ll;
    private TextView mPoiV2411NameAndPlace;
    private TextView mPoiV2411Subtitle;
    private LinearLayout mPoiV2HeaderFunctionLl,
            mPoiV2HeaderFunctionMap,
            mPoiV2HeaderFunctionFloorPlan,
            mPoiV2HeaderFunctionEmail,
            mPoiV2HeaderFunctionAdd,
            mPoiV2HeaderFunctionFavorite,
            mPoiV2HeaderFunctionPhone, mPoiV2HeaderFunctionwebsite;
    private ImageView mPoiV2HeaderFunctionMapIv,
            mPoiV2HeaderFunctionFloorPlanIv,
            mPoiV2HeaderFunctionEmailIv,
            mPoiV2HeaderFunctionAddIv,
            mPoiV2HeaderFunctionFavoriteIvEmpty,
            mPoiV2HeaderFunctionFavoriteIvFull,
            mPoiV2HeaderFunctionPhoneIv, mPoiV2HeaderFunctionwebsiteIv;
    private View mView1dpPoiV2;
    private LinearLayout mPoiV2ContactInformationLl,
            mPoiV2ContactName,
            mPoiV2ContactActivity,
            mPoiV2ContactEmail,
            mPoiV2ContactLocation,
            mpPoiV2ContactPhone,
            mpPoiV2EnterprisePhone,
            mPoiV2ContactMobile,
            mPoiV2ContactWebsite,
            mPoiV2Webview;
    private ImageView mPoiV2ContactNameIv,
            mPoiV2ContactActivityIv,
            mPoiV2ContactEmailIv,
            mPoiV2ContactLocationIv,
            mpPoiV2ContactPhoneIv,
            mpPoiV2EnterprisePhoneIv,
            mPoiV2ContactMobileIv,
            mPoiV2ContactWebsiteIv;
    private TextView mPoiV2ContactNameTv,
            mPoiV2ContactActivityTv,
            mPoiV2ContactEmailTv,
            mPoiV2ContactLocationTv,
            mPoiV2ContactPhoneTv,
            mPoiV2ContactMobileTv,
            mPoiV2EnterprisePhoneTv,
            mPoiV2ContactWebsiteTv,
            mPoiV2WebviewTv;
    private View mView1dpPoiV2AboveWebview, mView1dpPoiV2AboveSocialNetwork;
    private LinearLayout mPoiV2SocialNetworkLl;
    private TextView mPoiV2SocialTitle;
    private WebView mPoiV2WebviewWv;

    /**
     * Packs the directory and the feature as parcelables, together with the class name of the
     * starting activity under "FROM". When a fragment is given, the start goes through
     * startActivityFromFragment, so the result is routed to that fragment. Without a fragment it
     * goes to the activity. Any exception, for example from a null fromActivity, is handed to
     * ExceptionUtils and nothing starts.
     */
    public static void newInstance(Fragment fromFragment, Activity fromActivity, Directory directory, Feature feature) {
        try{
            Intent intent = new Intent(fromActivity, DirectoryV2ActivityRefactor.class);

            // The contact website, header website and floor-plan clicks pass this activity to the
            // screens they start.

            Bundle bundle = new Bundle();
            bundle.putParcelable("PARAM_DIRECTORY", directory);
            bundle.putParcelable("PARAM_FEATURE", feature);
            bundle.putString("FROM", fromActivity.getClass().getName());
            intent.putExtras(bundle);
            if (fromFragment != null)
                fromActivity.startActivityFromFragment(fromFragment, intent, RESULT_CODE_DIRECTORY);
            else
                fromActivity.startActivityForResult(intent, RESULT_CODE_DIRECTORY);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The steps must run in this order. checkValueExists sets the header flags, which
     * addFunctionView reads later. initView binds every view that the add methods touch. The color
     * field has to be parsed before addSocialView, which does not parse it itself.
     * Color.parseColor throws IllegalArgumentException for an unparsable color string. The catch
     * below then stops onCreate, and the header, social, contact and description sections are
     * never filled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);

            setContentView(R.layout.poi_v2_container);

            initContext(this);
            checkValueExists();

            initView();

            color = Color.parseColor(mFeature.color);

            // When the cover path is not empty, the container is shown and the image is either the
            // bundled placeholder (paths containing "default") or loaded by SetDrawableBg from the
            // base URL followed by the path. When the path is empty, the placeholder is set
            // without changing the container's visibility.
            if (Helper.isNotEmptyString(mDirectory.cover)) {
                mPoiV2HeaderCoverContainer.setVisibility(View.VISIBLE);
                if (mDirectory.cover.contains("default") && !"saint_martin".equals("smartcci")) {
                    mPoiV2HeaderCover.setImageResource(R.drawable.placeholder);
                } else {
                    new SetDrawableBg(BuildConfigData.getBASE_URL() + mDirectory.cover, mPoiV2HeaderCover).execute();
                }
            } else {
                mPoiV2HeaderCover.setImageResource(R.drawable.placeholder);
            }

            if (Helper.isNotEmptyString(mDirectory.name))
                setTitle(mDirectory.name);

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
     * In the branch that runs, the description block appears only when description_title is not
     * empty. The title gets the feature color, and the description string is loaded into the
     * WebView as UTF-8 HTML. A description without a title is never shown.
     */
    public void addWebView() {
        try{
            if ("saint_martin".equals("smartcci")) {
                mView1dpPoiV2AboveWebview.setVisibility(View.VISIBLE);
                mPoiV2Webview.setVisibility(View.VISIBLE);

                mWebviewDescriptionContent = "Fonction au sein de l'entreprise : " + mDirectory.pos_in_company + " <br/>";
                mWebviewDescriptionContent += " Elu de la CCI de : " + mDirectory.in_charge_of;

                mPoiV2WebviewWv.loadData(mWebviewDescriptionContent, "text/html; charset=UTF-8", null);
            } else {
                if (Helper.isNotEmptyString(mDirectory.description_title)) {
                    mView1dpPoiV2AboveWebview.setVisibility(View.VISIBLE);
                    mPoiV2Webview.setVisibility(View.VISIBLE);

                    mWebviewDescriptionTitle = mDirectory.description_title;
                    mWebviewDescriptionContent = mDirectory.description;

                    mPoiV2WebviewTv.setText(mWebviewDescriptionTitle);
                    mPoiV2WebviewTv.setTextColor(Color.parseColor(mFeature.color));

                    mPoiV2WebviewWv.loadData(mWebviewDescriptionContent, "text/html; charset=UTF-8", null);
                }
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The first check shows the header band when name or subtitle is non-null, even if it is
     * empty. The name line and the subtitle line are each shown only for non-empty text. Both use
     * white text on the feature color.
     */
    public void addEntrepriseView() {
        try{
            if (mDirectory != null && (mDirectory.name != null || mDirectory.subtitle != null)) {
                mPoiV2Header411Ll.setVisibility(View.VISIBLE);
                mPoiV2Header411Ll.setBackgroundColor(Color.parseColor(mFeature.color));
            }

            if (Helper.isNotEmptyString(mDirectory.name)) {
                mPoiV2Header411Ll.setVisibility(View.VISIBLE);
                mPoiV2Header411Ll.setBackgroundColor(Color.parseColor(mFeature.color));

                mPoiV2411NameAndPlace.setVisibility(View.VISIBLE);

                // The stand names are appended to the name. One block "A1" gives "Name - Stand
                // A1". Blocks "A1" and "B2" give "Name - Stand A1 B2 ", with a trailing space.
                // With a null or empty block list, only the name is shown.
                String text = mDirectory.name;
                if (mDirectory.floor_plan_blocks != null && mDirectory.floor_plan_blocks.size() != -1 && mDirectory.floor_plan_blocks.size() > 0) {
                    if (mDirectory.floor_plan_blocks.size() < 2) {
                        text += " - Stand " + mDirectory.floor_plan_blocks.get(0).getName();
                    } else {
                        text += " - Stand ";
                        for (BlockLocation block : mDirectory.floor_plan_blocks)
                            text += block.getName() + " ";
                    }
                }
                mPoiV2411NameAndPlace.setText(text);
                mPoiV2411NameAndPlace.setTextColor(Color.WHITE);
            }

            if (Helper.isNotEmptyString(mDirectory.subtitle)) {
                mPoiV2411Subtitle.setVisibility(View.VISIBLE);
                mPoiV2411Subtitle.setText(mDirectory.subtitle);
                mPoiV2411Subtitle.setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Each row stays hidden unless its value is non-empty. The name, job title, contact phone and
     * mobile come from the "contact" map inside informations. Email, address, company phone and
     * website come from the directory itself. If informations is null, the get call throws and the
     * catch skips every remaining row.
     */
    public void addContactView() {
        try{
            int color = Color.parseColor(mFeature.color);
            HashMap<String, String> info = mDirectory.informations.get("contact");
            if (info != null) {
                mFullname = info.get("fullname");

                if (Helper.isNotEmptyString(mFullname)) {
                    mPoiV2ContactName.setVisibility(View.VISIBLE);

                    mPoiV2ContactNameIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    mPoiV2ContactNameTv.setText(mFullname);
                }
            }

            if (info != null) {
                mJobTitle = info.get("job_title");

                if (Helper.isNotEmptyString(mJobTitle)) {
                    mPoiV2ContactActivity.setVisibility(View.VISIBLE);
                    mPoiV2ContactActivityIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
                    mPoiV2ContactActivityTv.setText(mJobTitle);
                }
            }

            if (Helper.isNotEmptyString(mDirectory.email)) {
                mPoiV2ContactEmail.setVisibility(View.VISIBLE);
                mPoiV2ContactEmailIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
                mPoiV2ContactEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            Helper.sendEmail(_context, mDirectory.email);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2ContactEmailTv.setText(mDirectory.email);
            }

            // The address is joined from whichever parts are present. Address "1 rue X", zip
            // "75001" and city "Paris" give "1 rue X\n75001, Paris". Zip and city alone give
            // "75001, Paris". City alone gives "Paris".
            String address = "";
            if (Helper.isNotEmptyString(mDirectory.address)) {
                address = mDirectory.address;
            }
            if (Helper.isNotEmptyString(mDirectory.zip_code)) {
                address = (address.isEmpty() ? "" : address + "\n") + mDirectory.zip_code;
            }
            if (Helper.isNotEmptyString(mDirectory.city)) {
                address = (address.isEmpty() ? "" : address + ", ") + mDirectory.city;
            }

            if (Helper.isNotEmptyString(address) && !"saint_martin".equals("smartcci")) {
                mPoiV2ContactLocation.setVisibility(View.VISIBLE);
                mPoiV2ContactLocationIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
                mPoiV2ContactLocation.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        try{
                            // Coordinates of exactly (0, 0) count as unknown, so the tap does
                            // nothing. Otherwise directions run from the current GPS fix, and the
                            // tap is ignored when no fix is available.
                            if (isLocated()) {
                                Location locTo = new Location("");
                                locTo.setLatitude(mDirectory.latitude);
                                locTo.setLongitude(mDirectory.longitude);
                                mLocFrom = getLocation();
                                if (mLocFrom != null)
                                    Helper.openMapForDirection(_context, mLocFrom, locTo);
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2ContactLocationTv.setText(address);
            }

            // This row uses the directory's own phone. The contact phone row below uses the
            // "phone" entry of the contact map, so both rows can appear with different numbers.
            if (Helper.isNotEmptyString(mDirectory.phone)) {
                mpPoiV2EnterprisePhone.setVisibility(View.VISIBLE);
                mpPoiV2EnterprisePhoneIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
                mpPoiV2EnterprisePhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            Analytics.sendEvent("button", "click", "call");
                            Helper.callNumber(getApplicationContext(), mDirectory.phone);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2EnterprisePhoneTv.setText(mDirectory.phone);
            }

            if (info != null && Helper.isNotEmptyString(info.get("phone"))) {
                mPhone = info.get("phone");

                mpPoiV2ContactPhone.setVisibility(View.VISIBLE);
                mpPoiV2ContactPhoneIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
                mpPoiV2ContactPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            Analytics.sendEvent("button", "click", "call");
                            Helper.callNumber(getApplicationContext(), mPhone);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2ContactPhoneTv.setText(mPhone);
            }

            
            if (info != null && Helper.isNotEmptyString(info.get("mobile_phone"))) {
                mMobilePhone = info.get("mobile_phone");

                mPoiV2ContactMobile.setVisibility(View.VISIBLE);
                mPoiV2ContactMobileIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
                mPoiV2ContactMobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            Analytics.sendEvent("button", "click", "call");
                            Helper.callNumber(getApplicationContext(), mMobilePhone);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2ContactMobileTv.setText(mMobilePhone);
            }

            if (Helper.isNotEmptyString(mDirectory.website)) {
                mPoiV2ContactWebsite.setVisibility(View.VISIBLE);
                mPoiV2ContactWebsiteIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
                mPoiV2ContactWebsite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            Analytics.sendEvent("button", "click", "call");
                            // Opens the site in WebviewActivity. The URL is passed both as the
                            // page and as the last argument, while the header website button
                            // passes an empty string there.
                            WebviewActivity.newInstance(DirectoryV2ActivityRefactor.this, mDirectory.website, true, mDirectory.website);

                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
                mPoiV2ContactWebsiteTv.setText(mDirectory.website);
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The social block is hidden first and becomes visible only when an entry with a non-empty URL
     * is found. Entries come from the "socials" map inside informations in HashMap iteration
     * order, which is unspecified. A full row is replaced by a new horizontal container before the
     * next item is added. With four non-empty URLs, the first row gets three items, actualItem
     * reaches 3, and a second row is created for the fourth.
     */
    public void addSocialView() {
        try{
            mPoiV2SocialNetworkLl.setVisibility(View.GONE);

            HashMap<String, HashMap<String, String>> directorySocials = mDirectory.informations;
            HashMap<String, String> socials = directorySocials.get("socials");

            if (socials != null) {
                mPoiV2SocialTitle.setText("Réseaux sociaux");
                mPoiV2SocialTitle.setTextColor(color);

                ItemsContainerLinear mItemcontainer = new ItemsContainerLinear(
                        DirectoryV2ActivityRefactor.this,
                        LinearLayout.HORIZONTAL,
                        itemPerLine
                );
                mPoiV2SocialNetworkLl.addView(mItemcontainer);

                for (Object key : socials.keySet()) {
                    int imgId = 0;
                    String k = key.toString();
                    String social_url = socials.get(k);
                    if (Helper.isNotEmptyString(social_url)) {
                        mView1dpPoiV2AboveSocialNetwork.setVisibility(View.VISIBLE);
                        mPoiV2SocialNetworkLl.setVisibility(View.VISIBLE);

                        // The icon is looked up by name as a drawable called "social_" plus the
                        // map key. getIdentifier returns 0 when no such drawable exists, and that
                        // 0 is passed to the item as its icon id.
                        imgId = getResources().getIdentifier("social_" + k, "drawable", getPackageName());

                        if (actualItem == itemPerLine) {
                            mItemcontainer = new ItemsContainerLinear(
                                    DirectoryV2ActivityRefactor.this,
                                    LinearLayout.HORIZONTAL,
                                    itemPerLine
                            );
                            mPoiV2SocialNetworkLl.addView(mItemcontainer);
                            actualItem = 0;
                        }
                        checkLine(mItemcontainer, imgId, k, social_url);
                    }

                }

            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Add LinearLayout item view contains icon + name
     * @param mItemcontainer - linear layout that will be added in scrollable mPoiV2SocialNetworkLl layout
     * @param iconResourceId - icon identifier
     * @param name - social name
     * @param social_url - social url
     */
    public void checkLine(ItemsContainerLinear mItemcontainer, int iconResourceId, String name, final String social_url) {
        // Adds one icon-and-label item, laid out 1 to 2, to the given row container. A tap opens
        // the stored URL in WebviewActivity. Each added item increments actualItem, which the
        // caller compares with itemPerLine to decide when to start a new row.
        try{
            // actualItem is a field shared by every call. The count therefore runs across all
            // social entries of this screen, and it is reset whenever a row is full.
            if (actualItem == itemPerLine) {
                if (mItemcontainer.getParent() != null)
                    ((ViewGroup) mItemcontainer.getParent()).removeView(mItemcontainer);
                mPoiV2SocialNetworkLl.addView(mItemcontainer);
                actualItem = 0;
            } else {
                ItemsTwoLinear mItem = new ItemsTwoLinear(
                        DirectoryV2ActivityRefactor.this,
                        LinearLayout.HORIZONTAL,
                        1f,
                        2f,
                        iconResourceId,
                        name
                );
                mItemcontainer.addView(mItem);
                mItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            WebviewActivity.newInstance(DirectoryV2ActivityRefactor.this, social_url, true, "");
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
                actualItem++;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Detaches the view from its current parent, if it has one. ViewGroup.addView throws
     * IllegalStateException for a child that already has a parent, so this must run before the
     * view is added to the header row.
     */
    private void ensureEmptyParent(View mItem) {
        try{
            if (mItem.getParent() != null)
                ((ViewGroup) mItem.getParent()).removeView(mItem);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Header buttons are added to mPoiV2HeaderFunctionLl in a fixed order: itinerary, floor plan,
     * email, vCard, call, website, favorite. Each button is inflated, detached from any parent,
     * padded 25 on the left and right, wired to its action, tinted with the feature color through
     * SRC_ATOP and then added. The local color shadows the field of the same name.
     */
    public void addFunctionView() {
        try{
            int color = Color.parseColor(mFeature.color);

            LayoutInflater linflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mItem;

            if (mHeaderActionMap) { //add itinerary button
                mItem = linflater.inflate(R.layout.poi_v2_header_function_location, (ViewGroup) findViewById(R.id.poi_v2_header_function_location));
                ensureEmptyParent(mItem);
                mPoiV2HeaderFunctionMap = (LinearLayout) mItem.findViewById(R.id.poi_v2_header_function_location);
                mPoiV2HeaderFunctionMap.setPadding(25, 0, 25, 0);
                mPoiV2HeaderFunctionMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // The itinerary tap reads the GPS service directly, without the
                            // getLocation fallback. If that service is null, the exception is
                            // caught and nothing opens. Coordinates of (0, 0) also make the tap do
                            // nothing.
                            Analytics.sendEvent("button", "click", "itinerary");
                            if (isLocated()) {
                                Location locTo = new Location("");
                                locTo.setLatitude(mDirectory.latitude);
                                locTo.setLongitude(mDirectory.longitude);
                                Helper.openMapForDirection(_context, FabdroidApplication.gpsService.getLocation(), locTo);
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2HeaderFunctionMapIv = (ImageView) mItem.findViewById(R.id.poi_v2_header_function_location_iv);
                mPoiV2HeaderFunctionMapIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

                mPoiV2HeaderFunctionLl.addView(mItem);
            }

            if (mHeaderActionFloorPlan) { //add floor plan button
                mItem = linflater.inflate(R.layout.poi_v2_header_function_location, (ViewGroup) findViewById(R.id.poi_v2_header_function_location));
                ensureEmptyParent(mItem);
                mPoiV2HeaderFunctionFloorPlan = (LinearLayout) mItem.findViewById(R.id.poi_v2_header_function_location);
                mPoiV2HeaderFunctionFloorPlan.setPadding(25, 0, 25, 0);
                mPoiV2HeaderFunctionFloorPlan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // Reads the saved Settings object under "current_settings" and keeps
                            // the last feature whose id, compared as a string, equals the
                            // feature_id of the first floor-plan block. If no feature matches,
                            // null is passed on. A null or empty block list makes get(0) throw,
                            // and the tap does nothing.
                            Settings settings = ComplexPreferences.getComplexPreferences(_context, "mypref", Context.MODE_PRIVATE).getObject("current_settings", Settings.class);
                            Feature f = null;
                            for (int x = 0; x < settings.features.size(); x++) {
                                if (String.valueOf(settings.features.get(x).id).equals(String.valueOf(mDirectory.floor_plan_blocks.get(0).feature_id))) {
                                    f = settings.features.get(x);
                                }
                            }

                            ImageViewTouchEventActivity.newInstance(DirectoryV2ActivityRefactor.this, ImageViewTouchEventActivity.class, f, mDirectory.floor_plan_blocks.get(0).id);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2HeaderFunctionFloorPlanIv = (ImageView) mItem.findViewById(R.id.poi_v2_header_function_location_iv);
                mPoiV2HeaderFunctionFloorPlanIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

                mPoiV2HeaderFunctionLl.addView(mItem);
            }

            if (mHeaderActionEmail) { //add email button
                mItem = linflater.inflate(R.layout.poi_v2_header_function_email, (ViewGroup) findViewById(R.id.poi_v2_header_function_email));
                ensureEmptyParent(mItem);
                mPoiV2HeaderFunctionEmail = (LinearLayout) mItem.findViewById(R.id.poi_v2_header_function_email);
                mPoiV2HeaderFunctionEmail.setPadding(25, 0, 25, 0);
                mPoiV2HeaderFunctionEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            Helper.sendEmail(_context, mDirectory.email);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2HeaderFunctionEmailIv = (ImageView) mItem.findViewById(R.id.poi_v2_header_function_email_iv);
                mPoiV2HeaderFunctionEmailIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

                mPoiV2HeaderFunctionLl.addView(mItem);
            }

            if (mHeaderActionVcard) { //add vcard button
                mItem = linflater.inflate(R.layout.poi_v2_header_function_add, (ViewGroup) findViewById(R.id.poi_v2_header_function_add));
                ensureEmptyParent(mItem);
                mPoiV2HeaderFunctionAdd = (LinearLayout) mItem.findViewById(R.id.poi_v2_header_function_add);
                mPoiV2HeaderFunctionAdd.setPadding(25, 0, 25, 0);
                mPoiV2HeaderFunctionAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            Helper.addContact(_context, mDirectory);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2HeaderFunctionAddIv = (ImageView) mItem.findViewById(R.id.poi_v2_header_function_add_iv);
                mPoiV2HeaderFunctionAddIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

                mPoiV2HeaderFunctionLl.addView(mItem);
            }

            if (mHeaderActionCall) { //add phone button
                mItem = linflater.inflate(R.layout.poi_v2_header_function_call, (ViewGroup) findViewById(R.id.poi_v2_header_function_phone));
                ensureEmptyParent(mItem);
                mPoiV2HeaderFunctionPhone = (LinearLayout) mItem.findViewById(R.id.poi_v2_header_function_phone);
                mPoiV2HeaderFunctionPhone.setPadding(25, 0, 25, 0);
                mPoiV2HeaderFunctionPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            Analytics.sendEvent("button", "click", "call");
                            Helper.callNumber(getApplicationContext(), mDirectory.phone);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2HeaderFunctionPhoneIv = (ImageView) mItem.findViewById(R.id.poi_v2_header_function_phone_iv);
                mPoiV2HeaderFunctionPhoneIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

                mPoiV2HeaderFunctionLl.addView(mItem);
            }

            if (mHeaderActionWebSite) { //add WebSite button
                mItem = linflater.inflate(R.layout.poi_v2_header_function_website, (ViewGroup) findViewById(R.id.poi_v2_header_function_website));
                ensureEmptyParent(mItem);
                mPoiV2HeaderFunctionwebsite = (LinearLayout) mItem.findViewById(R.id.poi_v2_header_function_website);
                mPoiV2HeaderFunctionwebsite.setPadding(25, 0, 25, 0);
                mPoiV2HeaderFunctionwebsite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            WebviewActivity.newInstance(DirectoryV2ActivityRefactor.this, mDirectory.website, true, "");
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2HeaderFunctionwebsiteIv = (ImageView) mItem.findViewById(R.id.poi_v2_header_function_website_iv);
                mPoiV2HeaderFunctionwebsiteIv.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

                mPoiV2HeaderFunctionLl.addView(mItem);
            }

            if (mHeaderActionFavorite) { //add favorite button
                mItem = linflater.inflate(R.layout.poi_v2_header_function_favorite, (ViewGroup) findViewById(R.id.poi_v2_header_function_favorite));
                ensureEmptyParent(mItem);
                mPoiV2HeaderFunctionFavorite = (LinearLayout) mItem.findViewById(R.id.poi_v2_header_function_favorite);
                mPoiV2HeaderFunctionFavorite.setPadding(25, 0, 25, 0);

                mPoiV2HeaderFunctionFavoriteIvEmpty = (ImageView) mItem.findViewById(R.id.poi_v2_header_function_favorite_iv_empty);
                mPoiV2HeaderFunctionFavoriteIvFull = (ImageView) mItem.findViewById(R.id.poi_v2_header_function_favorite_iv_full);

                mPoiV2HeaderFunctionFavoriteIvEmpty.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);
                mPoiV2HeaderFunctionFavoriteIvFull.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_ATOP);

                // The starting icon follows the is_favorite value loaded with the directory.
                // Exactly one of the filled and empty icons is visible at a time.
                if (mDirectory.is_favorite) {
                    mPoiV2HeaderFunctionFavoriteIvFull.setVisibility(View.VISIBLE);
                    mPoiV2HeaderFunctionFavoriteIvEmpty.setVisibility(View.GONE);
                } else if (!mDirectory.is_favorite) {
                    mPoiV2HeaderFunctionFavoriteIvFull.setVisibility(View.GONE);
                    mPoiV2HeaderFunctionFavoriteIvEmpty.setVisibility(View.VISIBLE);
                }

                mPoiV2HeaderFunctionFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            // The icons and is_favorite flip at once and flip back when the request
                            // started below fails or cannot be sent. mIsModified is set only when
                            // it succeeds.
                            if (mDirectory.is_favorite) {
                                showFavorite(false);
                                deleteFavorite();
                            } else if (!mDirectory.is_favorite) {
                                showFavorite(true);
                                addFavorite();
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                mPoiV2HeaderFunctionLl.addView(mItem);
            }

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Sends a request to the user's favorites endpoint with the directory id as subject_id, using
     * mode 1 and the feature id. The URL is the same one deleteFavorite builds, and only the mode
     * differs. The caller has already shown the filled icon. A failed request reverts it to empty,
     * and a successful one sets mIsModified.
     */
    public void addFavorite() {
        try{
            String url = BuildConfigData.getBASE_URL_API() + "users/" + FabdroidApplication.getSession().getUserId() + "/favorites?subject_id=" + mDirectory.id;
            // Without connectivity only a toast is shown, no request is sent and the icon and
            // is_favorite flip back.
            if (QueriesHelper.isInternetWorking()) {
                new QueriesModifyObject(this, new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String response, int id) {
                        try{
                            Log.w(TAG, "success query: " + response.toString());
                            mIsModified = true;
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        try{
                            Log.w(TAG, "error query: " + error.toString());
                            showFavorite(false);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                }).modifyObject(
                        url,
                        1,
                        null, mFeature.id);
            } else {
                showFavorite(false);
                Toast.makeText(getApplicationContext(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Keeps mDirectory.is_favorite and the two icons in step. onBackPressed returns this same
     * directory, so the caller sees the last state shown on screen.
     */
    private void showFavorite(boolean favorite) {
        mDirectory.is_favorite = favorite;
        mPoiV2HeaderFunctionFavoriteIvFull.setVisibility(favorite ? View.VISIBLE : View.GONE);
        mPoiV2HeaderFunctionFavoriteIvEmpty.setVisibility(favorite ? View.GONE : View.VISIBLE);
    }

    /**
     * Mirror of addFavorite using mode 3. The caller has already shown the empty icon, so an error
     * or a missing connection puts the filled icon back and restores is_favorite to true.
     */
    public void deleteFavorite() {
        try{
            String url = BuildConfigData.getBASE_URL_API() + "users/" + FabdroidApplication.getSession().getUserId() + "/favorites?subject_id=" + mDirectory.id;
            if (QueriesHelper.isInternetWorking()) {
                new QueriesModifyObject(this, new QueriesModifyObject.Listener() {
                    @Override
                    public void onSuccess(String response, int id) {
                        try{
                            Log.w(TAG, "success query: " + response.toString());
                            mIsModified = true;
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        try{
                            Log.w(TAG, "error query: " + error.toString());
                            showFavorite(true);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                }).modifyObject(
                        url,
                        3,
                        null, mFeature.id);
            } else {
                showFavorite(true);
                Toast.makeText(getApplicationContext(), getString(R.string.no_connexion), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Binds all static views from poi_v2_container. It has to run after setContentView and before
     * any add method, because those methods use these fields without null checks. A missing view
     * id leaves its field null, and the section that uses it then stops in its own catch.
     */
    public void initView() {
        try{
            mScrollView = (ScrollView) findViewById(R.id.scroll_poi_v2);
            mPoiV2HeaderCoverContainer = (FrameLayout) findViewById(R.id.poi_v2_header_cover_container);
            mPoiV2HeaderCover = (ImageView) findViewById(R.id.poi_v2_header_cover);
            mPoiV2Header411Ll = (LinearLayout) findViewById(R.id.poi_v2_header_411_ll);
            mPoiV2411NameAndPlace = (TextView) findViewById(R.id.poi_v2_411_name_and_place);
            mPoiV2411Subtitle = (TextView) findViewById(R.id.poi_v2_411_description);
            mPoiV2HeaderFunctionLl = (LinearLayout) findViewById(R.id.poi_v2_header_function_ll);
            mView1dpPoiV2 = findViewById(R.id.view_1dp_poi_v2);

            //contact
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
            mpPoiV2EnterprisePhone = (LinearLayout) findViewById(R.id.poi_v2_enterprise_phone);
            mpPoiV2EnterprisePhoneIv = (ImageView) findViewById(R.id.poi_v2_enterprise_phone_iv);
            mPoiV2EnterprisePhoneTv = (TextView) findViewById(R.id.poi_v2_enterprise_phone_tv);
            mpPoiV2ContactPhone = (LinearLayout) findViewById(R.id.poi_v2_contact_phone);
            mpPoiV2ContactPhoneIv = (ImageView) findViewById(R.id.poi_v2_contact_phone_iv);
            mPoiV2ContactPhoneTv = (TextView) findViewById(R.id.poi_v2_contact_phone_tv);
            mPoiV2ContactMobile = (LinearLayout) findViewById(R.id.poi_v2_contact_mobile);
            mPoiV2ContactMobileIv = (ImageView) findViewById(R.id.poi_v2_contact_mobile_iv);
            mPoiV2ContactMobileTv = (TextView) findViewById(R.id.poi_v2_contact_mobile_tv);
            mPoiV2ContactWebsite = (LinearLayout) findViewById(R.id.poi_v2_contact_website);
            mPoiV2ContactWebsiteIv = (ImageView) findViewById(R.id.poi_v2_contact_website_iv);
            mPoiV2ContactWebsiteTv = (TextView) findViewById(R.id.poi_v2_contact_website_tv);

            mView1dpPoiV2AboveWebview = findViewById(R.id.view_1dp_poi_v2_above_webview);

            mView1dpPoiV2AboveSocialNetwork = findViewById(R.id.view_1dp_poi_v2_above_social_network);
            mPoiV2SocialNetworkLl = (LinearLayout) findViewById(R.id.poi_v2_social_network_ll);
            mPoiV2SocialTitle = (TextView) findViewById(R.id.poi_v2_social_title);

            mPoiV2Webview = (LinearLayout) findViewById(R.id.poi_v2_webview);
            mPoiV2WebviewTv = (TextView) findViewById(R.id.poi_v2_webview_tv);
            mPoiV2WebviewWv = (WebView) findViewById(R.id.poi_v2_webview_wv);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * In the branch that runs, each header flag is copied from the feature only when the feature's
     * flag is true, so a false feature flag leaves the default false. mFeature and mDirectory must
     * already be set when this runs from onCreate.
     */
    public void checkValueExists() {
        try{
            if ("saint_martin".equals("smartcci")) {
                mHeaderActionMap = false;
                mHeaderActionFloorPlan = false;
                if (mDirectory.email != null && !mDirectory.email.equals(""))
                    mHeaderActionEmail = true;
                mHeaderActionVcard = false;
                if (mDirectory.phone != null && !mDirectory.phone.equals(""))
                    mHeaderActionCall = true;
                if (mDirectory.website != null && !mDirectory.website.equals(""))
                    mHeaderActionWebSite = true;
                mHeaderActionFavorite = false;
            } else {
                if (mFeature.header_action_map)
                    mHeaderActionMap = mFeature.header_action_map;
                if (mFeature.header_action_floor_plan)
                    mHeaderActionFloorPlan = mFeature.header_action_floor_plan;
                if (mFeature.header_action_email)
                    mHeaderActionEmail = mFeature.header_action_email;
                if (mFeature.header_action_vcard)
                    mHeaderActionVcard = mFeature.header_action_vcard;
                if (mFeature.header_action_call)
                    mHeaderActionCall = mFeature.header_action_call;
                if (mFeature.header_action_website)
                    mHeaderActionWebSite = mFeature.header_action_website;
                if (mFeature.header_action_favorite)
                    mHeaderActionFavorite = mFeature.header_action_favorite;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onBackPressed() {
        try{
            Intent returnIntent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putParcelable("PARAM_DIRECTORY", mDirectory);
            returnIntent.putExtras(mBundle);
            // setResult has to be called before super.onBackPressed, because finishing the
            // activity delivers whatever result is set at that moment. The caller gets 100 if a
            // favorite change succeeded at least once and 101 otherwise. In both cases it also
            // gets the current directory, including its updated is_favorite, under
            // "PARAM_DIRECTORY".
            setResult(mIsModified ? RESULT_CODE_DIRECTORY_IS_MODIFIED : RESULT_CODE_DIRECTORY_ISNT_MODIFIED, returnIntent);
            super.onBackPressed();

            Analytics.sendEvent("button", "click", "back");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Treats a latitude and longitude both exactly 0.0 as no position. Any other pair, even with
     * one coordinate at zero, counts as located. Reading an unset directory throws, and the method
     * then returns false.
     */
    private boolean isLocated() {
        try{
            return mDirectory.latitude == 0.0 && mDirectory.longitude == 0.0 ? false : true;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return false;
    }

    /**
     * Builds a share text of the form "Name à address pour en savoir plus téléchargez
     * l'application AppName: storeUrl" and opens the system chooser. When the configured store URL
     * contains "replace", the ": url" suffix is dropped entirely.
     */
    protected void share() {
        try{
            String storeUrl = ": " + _settingsGeneral.playstore_url;
            if (storeUrl.contains("replace"))
                storeUrl = "";

            String subject = mDirectory.name;
            String message =
                    mDirectory.name + " à " + mDirectory.address +
                            " pour en savoir plus téléchargez l'application " + Helper.getAppName(this) + storeUrl;

            Helper.share(this, "open chooser text", subject, message);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * If the shared GPS service is null, getTimerGpsService is called before the service field is
     * read again. If it is still null, the resulting exception is caught and null is returned,
     * which callers treat as no fix.
     */
    private Location getLocation() {
        try{
            if (FabdroidApplication.gpsService == null)
                FabdroidApplication.getTimerGpsService();
            return FabdroidApplication.gpsService.getLocation();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return null;
    }
}
