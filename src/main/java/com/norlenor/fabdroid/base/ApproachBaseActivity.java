/*
 * Provides a base detail screen for a CityItem: fillViews writes its logo, title, address and
 * phone into views that a subclass must assign, and builds an expandable list from its description
 * and sub-sections. initializeMap embeds a MapFragment whose camera is centered on the item once
 * the map is ready. getProcedures loads a page of CityItem records, replaces cityItems and
 * rebuilds mStringList through updateList, so a subclass must create cityItems, mStringList and
 * mAdapter before calling it. The map code reads mCityItem, which only initListview sets. Every
 * method catches exceptions and passes them to ExceptionUtils instead of rethrowing.
 */
package com.norlenor.fabdroid.base;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.ExpandableListAdapter;
import com.norlenor.fabdroid.bean.CityItem;
import com.norlenor.fabdroid.bean.Item;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.fabdroid.view.NonScrollListView;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ApproachBaseActivity extends BaseActivity implements OnMapReadyCallback {


    public static final String TAG = "ApproachBaseActivity";


    /**
     * Maps each list header title to a one-item list holding its description; because it is keyed
     * by title, a repeated title replaces the earlier entry while listDataHeader keeps both.
     */
    private HashMap<String, List<String>> listDataChild;
    private List<String> listDataHeader;
    private NonScrollListView expListView;
    private ExpandableListAdapter listAdapter;


    protected View frameMap;
    private MapFragment mapFrag;
    protected ScrollView scrollView;
    protected ImageView logoV;
    protected TextView headerName;
    protected TextView adressTv;
    protected TextView phoneTv;


    /**
     * Runs once, on the first layout pass after initializeMap registers it, and removes itself
     * before doing anything else so later layouts do not repeat the work.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mapViewListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                frameMap.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ((MapFragment) getFragmentManager().findFragmentById(mapFrag.getId()))
                        .getMapAsync(ApproachBaseActivity.this);

                // The map frame is resized only after infos_text has been laid out, so that its
                // height can be copied: the frame keeps its own width, takes the text block's
                // height and is pinned to the right edge and to that block's bottom.
                final View parent = findViewById(R.id.infos_text);
                    parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                RelativeLayout.LayoutParams p =
                                        new RelativeLayout.LayoutParams(frameMap.getWidth(), parent.getHeight());
                                p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                                p.addRule(RelativeLayout.ALIGN_BOTTOM, parent.getId());
                                frameMap.setLayoutParams(p);
                                parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    });
                // Centering is tried only when Play Services reports SUCCESS; if the map from
                // getMapAsync has not arrived yet, centerMapOnLocation hides the frame and
                // onMapReady centers it later.
                if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(ApproachBaseActivity.this)
                        == ConnectionResult.SUCCESS) {
                    centerMapOnLocation(mCityItem);
                }

            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    };


    /**
     * Item shown on the map; assigned only in initListview, so it stays null unless fillViews
     * found sub_sections.
     */
    private CityItem mCityItem;
    protected RecyclerView.Adapter mAdapter;
    protected GoogleMap mMap;
    /**
     * Title and icon pairs for mAdapter; updateList appends to it, so callers clear it first, as
     * getProcedures does.
     */
    protected List<Pair<String, Integer>> mStringList;
    protected List<CityItem> cityItems;



    protected void initLayout(CityItem cityItem){
        try {
            // Inflates the detail layout and resets the scroll position to the top.
            setContentView(R.layout.sub_layout_poi);
            scrollView = (ScrollView) findViewById(R.id.scroll_item);
            scrollView.fullScroll(ScrollView.FOCUS_UP);

       }catch (Exception e){new ExceptionUtils(e);}
    }


    public void getProcedures(String d_key, int page, int pageSize){
        try {
            // The parse, replace and redraw steps run in the success callback; any exception
            // there, including from cityItems, mStringList or mAdapter still being null, is routed
            // to onError, which shows the empty view.
            new QueriesGetList(ApproachBaseActivity.this, new QueriesGetList.Listener() {
                @Override
                public void onSuccess(JSONArray jsonArray) {
                    try {
                        // Rows are parsed into CityItem objects using the shared date-time format.
                        final List myResources = Helper.parseObjectFromJSONArray(jsonArray, new CityItem(), SingletonDate.getDatetimeFormat());
                        // Clearing both lists first makes each successful page replace, not
                        // extend, what is shown.
                        cityItems.clear();
                        cityItems.addAll(myResources);
                        mStringList.clear();
                        updateList(cityItems);
                        mAdapter.notifyDataSetChanged();
                        findViewById(R.id.approaches_pb).setVisibility(View.GONE);
                    }catch (Exception e){
                        new ExceptionUtils(e);
                        onError(e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    try {
                        findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                        findViewById(R.id.approaches_pb).setVisibility(View.GONE);
                    }catch (Exception ex){new ExceptionUtils(ex);}
                }
            }).getJSONArray(d_key, page, pageSize, mFeature.id, "application/version.v2");
        }catch (Exception e){new ExceptionUtils(e);}
    }



    public void updateList(List<CityItem> city){
        try {
            for (CityItem c : city) {
                // Labels map to icons by exact match except for "school", which matches any label
                // containing it; for example "school_enroll" gets utility_enroll_school, while a
                // null or unknown label keeps icon_town_story.
                int drawableId = R.drawable.icon_town_story;
                if (c.logo_label != null) {
                    if (c.logo_label.equals("birth_act"))
                        drawableId = R.drawable.utility_birth_act;
                    else if (c.logo_label.equals("civil_act"))
                        drawableId = R.drawable.utility_civil_act;
                    else if (c.logo_label.equals("identity_card"))
                        drawableId = R.drawable.utility_identity_card;
                    else if (c.logo_label.equals("passeport"))
                        drawableId = R.drawable.utility_passeport;
                    else if (c.logo_label.contains("school"))
                        drawableId = R.drawable.utility_enroll_school;
                    else if (c.logo_label.equals("declare_death"))
                        drawableId = R.drawable.utility_declare_death;
                }
                mStringList.add(new Pair<String, Integer>(c.title, drawableId));
            }
            mAdapter.notifyDataSetChanged();
        }catch (Exception e){new ExceptionUtils(e);}
    }



    protected void initListview(final CityItem city){

        try {
            // Storing the item here is what lets the map callbacks center on it.
            mCityItem = city;

            expListView = (NonScrollListView) findViewById(R.id.expandable_lv);
            listDataChild = new HashMap<>();

            List<String> contentLists = new ArrayList<>();
            Map<String, String> contentListMap = new HashMap<>();

            listDataHeader = new ArrayList<>();
            int i = 0;
            // The item's own title and description become the first header only when both are
            // non-null; i records that this header exists.
            if (city.title != null && city.description != null) {
                Item item = new Item(city.id, city.id, city.title, city.description);
                listDataHeader.add(item.title);
                List<String> child = new ArrayList<>();
                child.add(item.description);
                listDataChild.put(listDataHeader.get(0), child);
                contentListMap.put(listDataHeader.get(0), item.description);
                contentLists.add(item.description);
                i = 1;
            }
            if (city.sub_sections != null && city.sub_sections.size() > 0) {
                for (int j=0; j<city.sub_sections.size(); j++) {
                    Item item = city.sub_sections.get(j);
                    // Sub-sections with an empty title or description are skipped; a null title or
                    // description throws, and the catch leaves the list without an adapter.
                    if (!item.title.isEmpty() && !item.description.isEmpty()) {
                        listDataHeader.add(item.title );
                        List<String> child = new ArrayList<>();
                        child.add(item.description);
                        if (i != 0) {
                            listDataChild.put(item.title, child);
                            contentListMap.put(item.title, item.description);
                            contentLists.add(item.description);
                        }
                        else {
                            listDataChild.put(item.title, child);
                            contentListMap.put(item.title, item.description);
                            contentLists.add(item.description);
                        }
                    }

                }
            }

        // contentLists holds the descriptions in header order and is passed to the adapter
        // alongside the header list and the title map.
        listAdapter = new ExpandableListAdapter(ApproachBaseActivity.this, listDataHeader, listDataChild, contentLists);

            expListView.setAdapter(listAdapter);

        }catch (Exception e){new ExceptionUtils(e);}

    }


    protected void fillViews(final CityItem city, final Context context){
        try {
            // Labels match by substring here, unlike updateList, and a null or unmatched label
            // falls back to u_birth_act.
            int drawableId = R.drawable.u_birth_act;
            if (city.logo_label != null ){
                if (city.logo_label.contains("birth_act"))
                    drawableId = R.drawable.u_birth_act;
                else if (city.logo_label.contains("civil_act"))
                    drawableId = R.drawable.u_civil_act;
                else if (city.logo_label.contains("identity_card"))
                    drawableId = R.drawable.u_identity_card;
                else if (city.logo_label.contains("passeport"))
                    drawableId = R.drawable.u_passeport;
                else if (city.logo_label.contains("school"))
                    drawableId = R.drawable.u_enroll_school;
                else if (city.logo_label.contains("declare_death"))
                    drawableId = R.drawable.u_declare_death;
            }
            logoV.setImageResource(drawableId);

            headerName.setText(city.title);
            // Missing parts are skipped without placeholders; for example address "12 Main St",
            // zip "12345" and city "Town" give "12 Main St\n12345 Town", and a null zip gives "12
            // Main St\nTown".
            String fullA = "";
            if (city.address != null)
                fullA += city.address + "\n";
            if (city.zip_code != null)
                fullA += city.zip_code + " ";
            if (city.city != null)
                fullA += city.city;
            adressTv.setText(fullA);

            // A blank or missing number hides the phone row, its call action and both separators;
            // otherwise a tap on the number passes it to Helper.callNumber.
            if (city.phone != null && !city.phone.trim().isEmpty()) {
                phoneTv.setText(city.phone);
                phoneTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Helper.callNumber(_context, city.phone);
                        }catch (Exception e){new ExceptionUtils(e);}
                    }
                });
            }
            else {
                findViewById(R.id.separator2).setVisibility(View.GONE);
                findViewById(R.id.phone).setVisibility(View.GONE);
                findViewById(R.id.action_call).setVisibility(View.GONE);
                findViewById(R.id.actions_divider_1).setVisibility(View.GONE);
            }

            // The expandable list, and with it mCityItem, is set up only when sub_sections is
            // non-null.
            if (city.sub_sections != null){
                initListview(city);
            }

            if (city.email == null){
                findViewById(R.id.acting_online).setVisibility(View.GONE);
            }


        }catch (Exception e){new ExceptionUtils(e);}
    }





    protected void initializeMap() {
        try {
            // The fragment is added to R.id.map, but the map is requested only from
            // mapViewListener on the first layout pass, not right after commit().
            frameMap = findViewById(R.id.frame_layout_map);
            mapFrag = MapFragment.newInstance();
            getFragmentManager().beginTransaction().replace(R.id.map, mapFrag).commit();
            // The listener is attached only when the frame exists and its observer is alive, so
            // without frame_layout_map no map is requested.
            if (frameMap != null && frameMap.getViewTreeObserver().isAlive())
                frameMap.getViewTreeObserver().addOnGlobalLayoutListener(mapViewListener);
        }
        catch (Exception e) {new ExceptionUtils(e);}
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {

            mMap = googleMap;

            // All gestures and buttons are turned off, leaving a fixed preview that only the code
            // can move.
            mMap.getUiSettings().setAllGesturesEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            if ("saint_martin".equals("bouillante")  ||
                    "saint_martin".equals("saint_martin")) {
                centerMapOnLocation(mCityItem);
            }
        }
        catch (Exception e) {new ExceptionUtils(e);}
    }

    protected void centerMapOnLocation(CityItem city) {
        try {
            // Needs an item with a location and a ready map; otherwise the frame is hidden. Each
            // successful call shows the frame, adds another non-draggable marker and animates the
            // camera to that point at zoom level 13.
            if (city != null && city.getLocation() != null && mMap != null) {
                frameMap.setVisibility(View.VISIBLE);
                mMap.getUiSettings().setZoomControlsEnabled(false);
                mMap.getUiSettings().setMyLocationButtonEnabled(false);
                mMap.addMarker(new MarkerOptions().position(new LatLng(city.getLocation().getLatitude(),
                        city.getLocation().getLongitude())).draggable(false).icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.pin_light_pink)));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(city.getLocation().getLatitude(),
                        city.getLocation().getLongitude()), 13));
            }
            else {
                frameMap.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {new ExceptionUtils(e);}
    }

}
