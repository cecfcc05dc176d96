/*
 * Loads a directory list for one feature from a JSON endpoint and shows it in a RecyclerView of
 * swipeable rows, with a progress overlay, pull-to-refresh and a placeholder when the list is
 * empty. Setup goes through initUri and initRecyclerView, which rely on the root view v, mFeature
 * and categorie_id, and both must run before showByCat requests the data. A successful response is
 * parsed into the entry list, narrowed by the text in DirectoryActivity's search view, pushed into
 * the adapter by updateList and then checked for emptiness. showByName switches on search mode, in
 * which the adapter groups rows under sticky category headers. Each row offers contact, call,
 * directions and mail actions according to its entry, and edits returned from the detail screen
 * are merged back in onActivityResult. Most methods catch any exception and hand it to
 * ExceptionUtils instead of rethrowing.
 */
package com.norlenor.fabdroid.base.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.directory.DirectoryActivity;
import com.norlenor.fabdroid.activities.map.DirectoryV2ActivityRefactor;
import com.norlenor.fabdroid.adapter.TransportAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Category;
import com.norlenor.fabdroid.bean.Directory;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.helper.StringHelper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.fabdroid.view.RoundedImageView;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * The class declares no view-creation method, so v has to be assigned before diplayPb or
 * initRecyclerView are called, because both look up their widgets through it.
 */
public class BaseDirectoryFragment extends Fragment {

    /*
     ** Intent params
     */
    protected static final String PARAM_FEATURE = "PARAM_FEATURE";
    /*
     ** Fragment tag
     */
    public static final String TAG = "BaseDirectoryFragment";
    /*
     ** Houses the features data
     */
    protected Feature mFeature;
    /*
     ** Recyclerview & Recyclerview Adapter
     */
    protected RecyclerView reclyclerView;
    /**
     * Created in initRecyclerView; showByCat's callbacks, updateList, initHeader and
     * onActivityResult all dereference it, so initRecyclerView has to run first.
     */
    protected RecyclerViewAdapter mAdapter;

    /*
    * Intent params
    * */
    protected static final String PARAM_FEATURE_ID = "PARAM_FEATURE_ID";
    protected static final String PARAM_CATEGORY = "CATEGORY";

    /*
    ** Sticker header
    */
    protected boolean isHeaderInit = false;
    /**
     * Built once by initHeader around mAdapter; its cached header views are invalidated by the
     * observer registered there whenever the adapter reports a full data change.
     */
    protected StickyRecyclerHeadersDecoration headersDecor;

    /**
     * Request address used by showByCat, built by initUri from categorie_id.
     */
    protected String uri;

    /**
     * Switched on by showByName; while true, updateList attaches the sticky-header decoration and
     * getHeaderId groups rows by category.
     */
    protected boolean isSearch = false;

    /**
     * Overwritten by onCreateViewHolder each time a row is inflated under the matching flavor
     * strings, so it refers only to the open button of the most recently created row.
     */
    protected ImageView mContactOpenAdd;

    /**
     * Root view of the fragment; diplayPb and initRecyclerView resolve their widgets from it, so
     * it must be set before either runs.
     */
    protected View v;
    /*
     ** Data set
     */
    private List<Directory> mDirectory = new ArrayList<Directory>();
    /*
     ** Houses the list of directory categories
     */
    protected List<Category> mListDirectoryCategories;
    /*
     ** Houses the category id
     */
    protected Integer categorie_id;

    /**
     * Filled by initSettings from stored preferences; it is left unchanged if that read throws.
     */
    protected Settings settings;
    /*
     ** Layout related
     */
    protected SwipeRefreshLayout mSwipeRefreshLayout; // Listview mSwipeRefreshLayout

    /*
     ** Houses the no contacts view
     */
    protected View noContactsView;

    // Houses the feature id
    protected Integer feature_id;

    /**
     * Reads the Settings object saved under the key current_settings in the private preference
     * file mypref. getActivity() must return an attached activity, and any failure leaves settings
     * as it was.
     */
    protected void initSettings() {
        try {
            Activity c = getActivity();

            // prefs container
            ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(c, "mypref", c.MODE_PRIVATE);

            settings = complexPreferences.getObject("current_settings", Settings.class);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Starts classToOpen from the given activity with the feature packed under PARAM_FEATURE.
     * Because activity is typed Object and cast, passing anything other than an Activity throws
     * ClassCastException, which is caught, and nothing is started.
     */
    public static void newInstance(Object activity, Class classToOpen, Feature feature) {
        try {
            Intent intent = new Intent(((Activity) activity), classToOpen);

            Bundle extras = new Bundle();
            extras.putParcelable(PARAM_FEATURE, feature);
            intent.putExtras(extras);
            ((Activity) activity).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /*
    * Show the progress overlay
    *
    * @param boolean show
    */
    protected void diplayPb(boolean show) {
        try {
            // Passes the root view together with the ids of the list container and the progress
            // overlay include to Helper, which does the actual showing or hiding.
            Helper.diplayPb(v, show, R.id.listview_directory_swipe_refresh_layout, R.id.progress_overlay_include);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the detail request with a modified result is handled; the edited entry comes back
        // as a parcelable extra under PARAM_DIRECTORY.
        if (requestCode == DirectoryV2ActivityRefactor.RESULT_CODE_DIRECTORY) {
            if (resultCode == DirectoryV2ActivityRefactor.RESULT_CODE_DIRECTORY_IS_MODIFIED) {
                if (data != null) {
                    try {
                        Directory directory = data.getExtras().getParcelable("PARAM_DIRECTORY");
                        if (directory != null && mDirectory != null) {
                            // Entries are matched by id. The first match is updated in place from
                            // the returned copy, the list is redrawn and the loop stops, so any
                            // later entry with the same id is left untouched.
                            for (Directory company : mDirectory) {
                                if (company.id == directory.id) {
                                    company.updateFrom(directory);
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            }
        }
    }

    /**
     * Issues a single request for the whole list at uri, scoped to mFeature.id. It needs uri,
     * mFeature, mSwipeRefreshLayout and mAdapter to be set already, and both callbacks hide the
     * progress overlay and stop the refresh spinner whatever the outcome.
     */
    public void showByCat() {
        try {
            // Get JSONArray from URL
            new QueriesGetList(getActivity(), new QueriesGetList.Listener() {
                @Override
                public void onSuccess(JSONArray response) {
                    try {
                        diplayPb(false);

                        // Parse the JSONArray into objects Directory
                        mDirectory = (List<Directory>) (List) Helper.parseObjectFromJSONArray(response, new Directory(), SingletonDate.getDatetimeFormat());

                        // Keep only the entries matching the search query. Before the
                        // activity's menu builds its search view there is no query, and the
                        // list stays unfiltered.
                        for (Iterator<Directory> iterator = mDirectory.iterator(); DirectoryActivity.mSearchView != null && iterator.hasNext(); ) {
                            Directory item = iterator.next();
                            String name = item.name;

                            // Case-insensitive substring match against the current text of
                            // DirectoryActivity's search view.
                            if (!name.toLowerCase().contains(DirectoryActivity.mSearchView.getQuery().toString().toLowerCase())) {
                                // Removing through the iterator keeps the loop valid. For example,
                                // the query "Bou" keeps an entry named "boulangerie" and drops one
                                // named "Garage".
                                iterator.remove();
                            }
                        }

                        // The spinner is stopped only after updateList, so it stays visible until
                        // the adapter holds the new data.
                        updateList();
                        mSwipeRefreshLayout.setRefreshing(false);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception exception) {
                    try {
                        diplayPb(false);
                        mSwipeRefreshLayout.setRefreshing(false);
                        // On failure, the list from the last successful load, or the initial empty
                        // list, decides whether the no-contacts placeholder shows.
                        checkIfEmpty(mDirectory);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            }).getJSONArray(uri, 0, 0, mFeature.id, "application/version.v2"); // (int) offset, (int) rowscount, (int) the feature id
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Enters search mode and reloads. isSearch makes updateList attach the sticky headers, and
     * pull-to-refresh is disabled for the search results. The text filter itself is applied in
     * showByCat from DirectoryActivity's search view.
     */
    protected void showByName(String query, Uri appData) {
        try {
            isSearch = true;
            mSwipeRefreshLayout.setEnabled(false);

            showByCat();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void updateList() {
        try {
            // Headers are attached only once, on the first update in search mode; initHeader sets
            // isHeaderInit, so later updates skip this block.
            if (isSearch && !isHeaderInit) {
                initHeader(reclyclerView);
                mSwipeRefreshLayout.setEnabled(false);
            }
            // Update the adapter content
            mAdapter.addAll(mDirectory);
            mAdapter.notifyDataSetChanged();

            // Manage the no contact data view
            checkIfEmpty(mDirectory);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Switches between the list container and the no-contacts view. With zero entries the
     * placeholder is shown and raised above its siblings with bringToFront so nothing covers it. A
     * null list throws inside the try and changes nothing.
     */
    private void checkIfEmpty(List<Directory> mDirectories) {
        try {
            if (mDirectories.size() > 0) {
                noContactsView.setVisibility(View.GONE);
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            } else {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                noContactsView.setVisibility(View.VISIBLE);
                noContactsView.bringToFront();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    protected void initHeader(RecyclerView mRecyclerView) {
        try {
            // The flag is set before any other work, so even if the decoration setup throws,
            // updateList will not try again.
            isHeaderInit = true;
            // Init header
            headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
            mRecyclerView.addItemDecoration(headersDecor);
            // Update header
            mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    try {
                        headersDecor.invalidateHeaders();
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * RecyclerView adapter for the Listview
     */
    protected class RecyclerViewAdapter extends TransportAdapter<Directory, RecyclerViewAdapter.SimpleViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

        private Context mContext;
        /**
         * Device position used as the start point for directions. If it is null at construction,
         * it is fetched from the application on the first bind and then kept.
         */
        private Location mLocation;
        /**
         * Base colour for the action buttons, faded per button in setBackgroundColorToList.
         */
        private int mColor;

        /**
         * Looks up the row's widgets once per inflated view and wires the open button, which
         * toggles the swipe layout; per-entry listeners are attached later in onBindViewHolder.
         */
        public class SimpleViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            private TextView contact_informations;
            private RoundedImageView picture;
            private TextView subtitle;
            private SwipeLayout swipeLayout;
            private ImageView go;
            private ImageView mail;
            private ImageView call;
            private ImageView open;
            private ImageView contact;
            private RelativeLayout wrapper;

            private RelativeLayout rlDirectory;

            public SimpleViewHolder(final View view) {
                super(view);
                try {
                    contact_informations = (TextView) view.findViewById(R.id.contact_informations);
                    // A TextView only scrolls its text as a marquee while selected, provided its
                    // layout asks for marquee ellipsizing.
                    contact_informations.setSelected(true);

                    // The two literals differ, so this condition is always true and the
                    // contact-information line is always hidden.
                    if (!"saint_martin".equals("smartcci")) {
                        contact_informations.setVisibility(View.GONE);
                    }


                    rlDirectory = (RelativeLayout) view.findViewById(R.id.rl_directory);
                    name = (TextView) view.findViewById(R.id.contact_name);
                    picture = (RoundedImageView) view.findViewById(R.id.contact_picture);
                    subtitle = (TextView) view.findViewById(R.id.contact_subtitle);
                    subtitle.setSelected(true);
                    swipeLayout = (SwipeLayout) view.findViewById(R.id.swipelayout);
                    go = (ImageView) view.findViewById(R.id.directory_goto);
                    mail = (ImageView) view.findViewById(R.id.directory_mail);
                    call = (ImageView) view.findViewById(R.id.directory_call);
                    open = (ImageView) view.findViewById(R.id.contact_open_imageview);
                    contact = (ImageView) view.findViewById(R.id.directory_contact);
                    wrapper = (RelativeLayout) view.findViewById(R.id.bottom_wrapper);

                    // Button events


                    open.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                // Toggles only from a settled open or closed state; in any other
                                // state neither branch runs and the tap does nothing.
                                if (swipeLayout.getOpenStatus().equals(SwipeLayout.Status.Close)) {
                                    swipeLayout.open();
                                } else if (swipeLayout.getOpenStatus().equals(SwipeLayout.Status.Open)) {
                                    swipeLayout.close();
                                }
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    });
                } catch (Exception e) {
                    new ExceptionUtils(e);
                }
            }
        }

        /**
         * Stores the context used by the click helpers, the start location for directions and the
         * colour applied to the action buttons.
         */
        public RecyclerViewAdapter(Context context, Location location, int newColor) {
            this.mColor = newColor;
            this.mContext = context;
            this.mLocation = location;
        }

        @Override
        public SimpleViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {

            try {
                // Inflated with attachToRoot false because RecyclerView attaches the row itself.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_contact_entity, parent, false);

                // The open button is hidden only when either flavor string resource has the value
                // saint_martin, so the resource values decide this at run time.
                if (getString(R.string.flavor_amif).equals("saint_martin") || getString(R.string.flavor_sologne).equals("saint_martin")) {
                    mContactOpenAdd = (ImageView) view.findViewById(R.id.contact_open_imageview);
                    mContactOpenAdd.setVisibility(View.GONE);
                }

                SimpleViewHolder viewHolder = new SimpleViewHolder(view);

                return viewHolder;
            } catch (Exception e) {
                new ExceptionUtils(e);
                // On failure, null is returned to RecyclerView.
                return null;
            }
        }

        /**
         * Wraps the entry's float coordinates in a Location, which is used as the directions
         * destination.
         */
        private Location getLocation(float latitude, float longitude) {
            try {
                Location location = new Location("");
                location.setLatitude(latitude);
                location.setLongitude(longitude);
                return location;
            } catch (Exception e) {
                new ExceptionUtils(e);
                return null;
            }
        }

        /**
         * Gives each button the adapter colour, with alpha rising in equal integer steps so the
         * last button is the most opaque. For 3 buttons the step is 255 / 3 = 85, giving alphas
         * 85, 170 and 255; for 4 the step is 63, giving 63, 126, 189 and 252. An empty list would
         * divide by zero and be caught; displayItem only calls this with at least one button.
         */
        private void setBackgroundColorToList(List<ImageView> views) {
            try {
                int alpha = 255 / (views.size());
                for (int i = 0; i < views.size(); i++) {
                    views.get(i).setBackgroundColor(mColor);
                    views.get(i).getBackground().setAlpha(alpha * (i + 1));
                }
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        /**
         * Targets API 17 because RelativeLayout.LayoutParams.removeRule, used below, exists from
         * that level. Shows only the actions the entry supports, collects the shown buttons in the
         * order contact, call, go, mail, and then sizes the bottom wrapper to fit them.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        private void displayItem(final SimpleViewHolder viewHolder, final Directory directory) {
            try {
                int nbViewToWeight = 0;
                List<ImageView> viewToWeight = new ArrayList<ImageView>();

                // The literals differ, so the else branch always runs and the contact button is
                // always counted first.
                if ("saint_martin".equals("smartcci")) {
                    viewHolder.contact.setVisibility(View.GONE);
                } else {
                    // Display the contact button & add it to the list
                    ++nbViewToWeight;
                    viewToWeight.add(viewHolder.contact);
                }

                // Display the call button & add it to the list
                if (directory.phone != null && !directory.phone.isEmpty()) {
                    ++nbViewToWeight;
                    viewHolder.call.setVisibility(View.VISIBLE);
                    viewToWeight.add(viewHolder.call);
                } else {
                    viewHolder.call.setVisibility(View.GONE);
                }

                // This test is also always false, so the directions button depends only on the
                // coordinates.
                if ("saint_martin".equals("smartcci")) {
                    viewHolder.go.setVisibility(View.GONE);
                } else {
                    // Display the goto button & add it to the list
                    if (directory.latitude != 0.0f || directory.longitude != 0.0f) {
                        ++nbViewToWeight;
                        viewHolder.go.setVisibility(View.VISIBLE);
                        viewToWeight.add(viewHolder.go);
                    } else {
                        viewHolder.go.setVisibility(View.GONE);
                    }
                }

                // Display the mail button & add it to the list
                if (directory.email != null && !directory.email.isEmpty()) {

                    ++nbViewToWeight;
                    viewHolder.mail.setVisibility(View.VISIBLE);
                    viewToWeight.add(viewHolder.mail);
                    // When a mail button is shown, the directions button is moved from the right
                    // edge so that it sits just left of the mail button.
                    RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams) viewHolder.go.getLayoutParams();

                    lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    // LeftOf the mail button
                    lp.addRule(RelativeLayout.LEFT_OF, viewHolder.mail.getId());

                    viewHolder.go.setLayoutParams(lp);
                } else {
                    RelativeLayout.LayoutParams lp =
                            (RelativeLayout.LayoutParams) viewHolder.go.getLayoutParams();
                    // AlignParentRight
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                    viewHolder.go.setLayoutParams(lp);
                    viewHolder.mail.setVisibility(View.GONE);
                }

                // The contact button is always added above, so this list holds at least one
                // button, and its first element is the contact button.
                if (viewToWeight.size() > 0) {
                    final ImageView iv = viewToWeight.get(0);
                    // Equal to viewToWeight.size(), copied into a final local so the listener can
                    // read it.
                    final int globFinal = nbViewToWeight;
                    iv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        // Wait that the ImageView is created to use its dimensions
                        @Override
                        public boolean onPreDraw() {

                            try {
                                // The listener removes itself on its first call, so the resizing
                                // runs once, after layout has measured the button.
                                iv.getViewTreeObserver().removeOnPreDrawListener(this);

                                // iv size times number of button shown
                                FrameLayout.LayoutParams rllp = new FrameLayout.LayoutParams(iv.getMeasuredHeight() * globFinal, RelativeLayout.LayoutParams.MATCH_PARENT);
                                viewHolder.wrapper.setLayoutParams(rllp);

                                // Resize all the buttons to match the wrapper size
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                                        viewHolder.contact.getLayoutParams();
                                // Each button's width is set to that same height; the new
                                // parameters are applied only to buttons that are visible.
                                lp.width = iv.getMeasuredHeight();
                                lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                                if (viewHolder.contact.getVisibility() == View.VISIBLE) {
                                    viewHolder.contact.setLayoutParams(lp);
                                }

                                lp = (RelativeLayout.LayoutParams)
                                        viewHolder.call.getLayoutParams();
                                lp.width = iv.getMeasuredHeight();
                                lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                                if (viewHolder.call.getVisibility() == View.VISIBLE) {
                                    viewHolder.call.setLayoutParams(lp);
                                }

                                lp = (RelativeLayout.LayoutParams)
                                        viewHolder.mail.getLayoutParams();
                                lp.width = iv.getMeasuredHeight();
                                lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                                if (viewHolder.mail.getVisibility() == View.VISIBLE) {
                                    viewHolder.mail.setLayoutParams(lp);
                                }

                                lp = (RelativeLayout.LayoutParams)
                                        viewHolder.go.getLayoutParams();
                                lp.width = iv.getMeasuredHeight();
                                lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                                if (viewHolder.go.getVisibility() == View.VISIBLE) {
                                    viewHolder.go.setLayoutParams(lp);
                                }
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                            // Returning true lets the current frame go ahead and draw.
                            return true;
                        }
                    });

                    //Set the color to the views
                    setBackgroundColorToList(viewToWeight);

                    ImageLoader imageLoader = ImageLoader.getInstance(); // Get singleton instance
                    // The image address is the configured base URL followed by the entry's image
                    // path, and the shared loader fills the rounded picture view asynchronously.
                    imageLoader.displayImage(BuildConfigData.getBASE_URL()+directory.image, viewHolder.picture);
                } else {
                    viewHolder.open.setOnClickListener(null);
                    viewHolder.open.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        /**
         * The local named mDirectory is the single entry at this position and hides the fragment's
         * list of the same name inside this method. Every listener is reassigned on each bind, so
         * a recycled holder acts on its current entry.
         */
        @Override
        public void onBindViewHolder(final SimpleViewHolder viewHolder, int position) {
            try {
                final Directory mDirectory = getItem(position);
                final Location loc = getLocation(mDirectory.latitude, mDirectory.longitude);

                // On the first bind without a constructor location, the application's last known
                // location is used; once non-null, it is reused for all later rows.
                if (mLocation == null) {
                    mLocation = ((FabdroidApplication) getActivity().getApplication()).getLastKnownLocation();
                }

                // Lay-down mode keeps the action wrapper in place beneath the row while the
                // surface slides over it.
                viewHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

                // Set the name
                viewHolder.name.setText(mDirectory.name);

                // The literals differ, so the subtitle comes from the entry's subtitle field in
                // the branches below.
                if ("smartcci".equals("saint_martin")) {

                    if (mDirectory.pos_in_company == null) {
                        mDirectory.pos_in_company = "";
                    }

                    if (mDirectory.in_charge_of == null) {
                        mDirectory.in_charge_of = "";
                    }

                    viewHolder.subtitle.setText("Fonction au sein de l'entreprise : " + mDirectory.pos_in_company);
                    viewHolder.subtitle.setText(viewHolder.subtitle.getText().toString() + " Elu de la CCI de : " + mDirectory.in_charge_of);
                } else if (mDirectory.subtitle != null) {
                    // The subtitle is HTML and is rendered as styled text; with no subtitle the
                    // text is cleared, so a recycled row does not keep an old one.
                    viewHolder.subtitle.setText(Html.fromHtml(mDirectory.subtitle));
                } else {
                    viewHolder.subtitle.setText("");
                }

                displayItem(viewHolder, mDirectory);

                viewHolder.contact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Helper.addContact(mContext, mDirectory);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                viewHolder.call.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Helper.callNumber(mContext, mDirectory.phone);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                // This test is always true, so the directions listener is set on every bind, with
                // loc as the destination and mLocation as the start.
                if (!"saint_martin".equals("smartcci")) {
                    viewHolder.go.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (loc != null) {
                                    Helper.openMapForDirection(mContext, mLocation, loc);
                                }
                            } catch (Exception e) {
                                new ExceptionUtils(e);
                            }
                        }
                    });
                }

                viewHolder.mail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Helper.sendEmail(mContext, mDirectory.email);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });

                viewHolder.rlDirectory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Open the directory detail screen with the Directory
                            if (getString(R.string.flavor_amif).equals("saint_martin") || getString(R.string.flavor_sologne).equals("saint_martin") || "saint_martin".equals("smartcci")) {
                                DirectoryV2ActivityRefactor.newInstance(BaseDirectoryFragment.this, getActivity(), mDirectory, mFeature);
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        /**
         * In search mode, rows with the same non-empty category get the same id, the value
         * StringHelper.makeSHA1Hash returns for the category text, so consecutive rows share one
         * sticky header. Outside search mode, with no category, or when hashing fails, the id is
         * 0.
         */
        @Override
        public long getHeaderId(int position) {
            try {
                if (isSearch) {
                    if (getItem(position).directory_category != null && !getItem(position).directory_category.isEmpty()) {
                        try {
                            return StringHelper.makeSHA1Hash(getItem(position).directory_category);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                }
            } catch (Exception e) {
                new ExceptionUtils(e);
            }

            return 0;
        }

        /**
         * Every header uses the letter_header layout wrapped in an anonymous subclass, because
         * RecyclerView.ViewHolder is abstract.
         */
        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            try {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.letter_header, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            } catch (Exception e) {
                new ExceptionUtils(e);
                return null;
            }
        }

        /**
         * Nothing is bound here, so each header shows its layout exactly as inflated.
         */
        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        }

        /**
         * Returns the id of the SwipeLayout inside each row; it is the same for every position.
         */
        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipelayout;
        }
    }

    /*
     ** Initializes the third parts uri
     */
    protected void initUri() {
        // A non-zero category adds a category query parameter, so 7 gives URL_DIRECTORY +
        // "?category=7", while zero uses the bare directory URL. categorie_id is unboxed here, so
        // a null value throws, is caught and leaves uri unchanged.
        try {
            if (categorie_id != 0) {
                uri = ConstantsSDK.URL_DIRECTORY + "?category=" + categorie_id;
            } else {
                uri = ConstantsSDK.URL_DIRECTORY;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Creates the adapter, finds the swipe-refresh container and the RecyclerView inside v, and
     * attaches a vertical linear layout and the adapter. This must come before showByCat and
     * initHeader, which use these fields.
     */
    protected void initRecyclerView(Location location, int color) {
        try {
            mAdapter = new RecyclerViewAdapter(getActivity(), location, color);


            // Set the listview mSwipeRefreshLayout
            mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.listview_directory_swipe_refresh_layout);

            // Set the layout
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

            reclyclerView = (RecyclerView) v.findViewById(R.id.reclyclerview);
            // Fixed size tells RecyclerView that adapter changes do not alter its own dimensions,
            // so it can skip measuring itself again on each update.
            reclyclerView.setHasFixedSize(true);
            reclyclerView.setLayoutManager(linearLayoutManager);
            reclyclerView.setAdapter(mAdapter);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
