/*
 * Shows the stations of one transport line in one direction as an alphabetical list with sticky
 * letter headers, a search box with suggestions and an optional line image that can be enlarged.
 * The caller passes the transport, direction, color and image path as intent extras through
 * newInstance, and getBundle reads them back in onCreate. Stations first come from the local
 * database, then syncStations fetches the direction from the server, rewrites its Station and
 * Schedule rows and rebuilds the list adapter. Search filtering and suggestion clicks read
 * mListStations and autoCompleteStrings, which the sync replaces, while the adapter keeps its own
 * copy that filtering swaps.
 */
package com.norlenor.fabdroid.transport;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SectionIndexer;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Direction;
import com.norlenor.fabdroid.bean.Schedule;
import com.norlenor.fabdroid.bean.Station;
import com.norlenor.fabdroid.bean.Transport;
import com.norlenor.fabdroid.bean.TransportDirection;
import com.norlenor.fabdroid.database.DbAdapter;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.fabdroid.view.ZoomableImageView;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Each interaction path (list row, search suggestion) opens StationActivity with the same color,
 * TransportDirection and Transport taken from the intent.
 */
public class TransportLineActivity extends BaseActivity implements SearchView.OnQueryTextListener, View.OnClickListener {
    SearchView mSearchView;
    private List<Station> mListStations;
    private Transport mTransport;
    private Direction mDirection;
    private String mColor;
    private String mImage;
    /**
     * Null until one of the syncStations callbacks builds it, so filtering before then reaches a
     * null adapter inside the try block.
     */
    private HeadersAdapter adapter;
    private HorizontalScrollView mScrollView;
    private ImageView mHeaderImageView;
    /**
     * Station names offered as search suggestions, kept index-aligned with mListStations by
     * initAutoComplete.
     */
    private String[] autoCompleteStrings;
    private StickyListHeadersListView mListView;
    private TransportDirection mTransportDirection;
    ProgressDialog progressDialog;
    private ZoomableImageView mLineEnlargeImageView;
    private RelativeLayout mMainRelativeLayout;
    /**
     * True while the enlarged line image covers the list; onClick sets it and onBackPressed clears
     * it.
     */
    private boolean isEnlarge = false;
    /**
     * Bundle keys shared by newInstance, which writes the extras, and getBundle, which reads them.
     */
    public final static String TRANSPORT = "TRANSPORT";
    public final static String DIRECTION = "DIRECTION";
    public final static String COLOR = "COLOR";
    public final static String IMAGE = "IMAGE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The action bar feature must be requested before super.onCreate and setContentView
            // install the content.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_transport_line);
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.load_stations));
            // The dialog is dismissed when the sync finishes, whether it succeeds or fails.
            progressDialog.show();
            // Views are looked up first and extras read second, because setImageHeader needs both
            // the views and mImage, and initStations needs mTransport and mDirection.
            init();
            getBundle();
            showUpHideIcon();

            setImageHeader();
            initStations();
            initAutoComplete();

            initActionBarTransport();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The title comes from the transport's name; on SDK 19 and above the home icon is hidden, and
     * on older versions it is made transparent so only the up arrow shows.
     */
    private void initActionBarTransport() {
        try {
            TypefaceSpan.setActionBarBase(getApplicationContext(), _actionBar, mTransport.name);
            if (Build.VERSION.SDK_INT > 18) {
                _actionBar.setDisplayHomeAsUpEnabled(true);
                _actionBar.setDisplayShowHomeEnabled(false);
            } else {
                _actionBar.setDisplayHomeAsUpEnabled(true);
                _actionBar.setIcon(android.R.color.transparent);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Packs the two strings and the two Serializable beans under the class keys and starts this
     * activity from the caller.
     */
    public static void newInstance(Activity activity, Transport transport, Direction direction, String color, String image) {
        try {
            Intent intent = new Intent(activity, TransportLineActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putString(COLOR, color);
            mBundle.putString(IMAGE, image);
            mBundle.putSerializable(TRANSPORT, transport);
            mBundle.putSerializable(DIRECTION, direction);
            intent.putExtras(mBundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Clicking the header image is what switches to the enlarged view.
     */
    public void init() {
        try {
            mListView = (StickyListHeadersListView) findViewById(R.id.my_lisyt);
            mScrollView = (HorizontalScrollView) findViewById(R.id.scrollview_horizontal);
            mHeaderImageView = (ImageView) findViewById(R.id.imageview_linebus);
            mMainRelativeLayout = (RelativeLayout) findViewById(R.id.transportLine_relativelayout);
            mLineEnlargeImageView = (ZoomableImageView) findViewById(R.id.imageview_linebus_enlarge);
            mHeaderImageView.setOnClickListener(this);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * mTransportDirection combines the direction's id and name with the transport's id and is
     * handed to StationActivity when a station is opened.
     */
    public void getBundle() {
        try {
            Bundle bundle = getIntent().getExtras();
            mColor = bundle.getString(COLOR);
            mImage = bundle.getString(IMAGE);
            mTransport = (Transport) bundle.getSerializable(TRANSPORT);
            mDirection = (Direction) bundle.getSerializable(DIRECTION);
            mTransportDirection = new TransportDirection(mDirection.id, mDirection.name, mTransport.id);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * The image path is appended to the configured base URL; with no path the whole horizontal
     * strip is hidden.
     */
    private void setImageHeader() {
        try {
            if (mImage != null && !mImage.isEmpty())
                ImageLoader.getInstance().displayImage(BuildConfigData.getBASE_URL() + mImage, mHeaderImageView);
            else
                mScrollView.setVisibility(View.GONE);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    private void initAutoComplete() {
        try {
            // One name per station in the list loaded at this point. The later sync replaces
            // mListStations and rebuilds this array.
            autoCompleteStrings = new String[mListStations.size()];
            for (int i = 0; i < mListStations.size(); i++) {
                autoCompleteStrings[i] = mListStations.get(i).name;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    /**
     * The list kept is the one filtered by both line and direction; it is what onError shows if
     * the server call fails.
     */
    public void initStations() {
        try {
            Repository repository = new Repository(DbAdapter.getInstance(getApplicationContext()));
            mListStations = new ArrayList<>();
            mListStations = Station.getAllStationsByLineIdromDb(repository, mTransport.id);
            mListStations = Station.getAllStationsByLineAndDirectionIdromDb(repository, mTransport.id, mDirection.id);
            // Starts the network refresh while the progress dialog from onCreate is still showing.
            syncStations();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    @Override
    public void onClick(View view) {
        try {
            // Only the header image is wired to this listener, in init.
            switch (view.getId()) {
                case R.id.imageview_linebus:
                    isEnlarge = true;
                    setEnlarge(isEnlarge);
                    break;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search item is always shown in the action bar, and its SearchView hides the custom
        // title while open.
        try {
            getMenuInflater().inflate(R.menu.menu_transport_line, menu);
            MenuItem item = menu.findItem(R.id.action_search);
            item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mSearchView = (SearchView) item.getActionView();
            final TextView mTitleCustomBar = (TextView) findViewById(R.id.title_custom_bar);
            mSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mTitleCustomBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });

            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    try {
                        mTitleCustomBar.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                    // Returning false leaves the SearchView's own close handling in place after
                    // the title is shown again.
                    return false;
                }
            });
            mSearchView.setOnQueryTextListener(this);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return true;
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            String query = newText.toLowerCase();
            // CursorAdapter requires an "_id" column, so each suggestion row carries one next to
            // its text.
            String[] columns = {"_id", "text"};
            Object[] temp = new Object[]{0, "default"};
            MatrixCursor cursor = new MatrixCursor(columns);
            // Ids count only matching rows: query "ga" over "Gare", "Port", "Galion" gives rows
            // (0, "Gare") and (1, "Galion").
            int i = 0;
            for (String item : autoCompleteStrings) {
                if (item.toLowerCase().contains(query)) {
                    temp[0] = Integer.toString(i++);
                    temp[1] = item;
                    cursor.addRow(temp);
                }
            }
            String[] from = {"text"};
            int[] to = {R.id.search_item};
            final SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(this,
                    R.layout.search_item, cursor, from, to, 0);
            // An empty query matches every station, since every string contains "", which restores
            // the full list.
            List<Station> filteredList = new ArrayList<>();
            for (Station item : mListStations) {
                if (item.name.toLowerCase().contains(query)) {
                    filteredList.add(item);
                }
            }
            Helper.sortListStation(filteredList);
            // addAll replaces the adapter's own list and recomputes its sections; mListStations is
            // left untouched.
            adapter.addAll(filteredList);
            adapter.notifyDataSetChanged();
            mSearchView.setSuggestionsAdapter(dataAdapter);
            // Getting selected (clicked) item suggestion
            mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {


                @Override
                public boolean onSuggestionSelect(int position) {
                    // Returning true marks keyboard selection as handled, so the SearchView does
                    // not rewrite the query text.
                    return true;
                }

                @Override
                public boolean onSuggestionClick(int position) {
                    try {
                        MatrixCursor cursor = (MatrixCursor) dataAdapter.getItem(position);
                        String txt = cursor.getString(1);
                        for (Station item : mListStations) {
                            if (item.name.equals(txt))
                                StationActivity.newInstance(TransportLineActivity.this, item, mColor, mTransportDirection, mTransport);
                        }
                        // Dropping focus closes the keyboard once a station has been opened.
                        mSearchView.clearFocus();

                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                    return true;
                }
            });
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            onQueryTextChange(query);
            mSearchView.clearFocus();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        try {
            if (!isEnlarge) {
                super.onBackPressed();
            } else {
                isEnlarge = false;
                setEnlarge(isEnlarge);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }

    }

    /**
     * Fetches the direction by id, replaces its local rows with the fetched stations and their
     * schedules, then reloads the list from the database.
     */
    public void syncStations() {
        try {

            final DbAdapter dbAdapter = DbAdapter.getInstance(this);
            final Repository repo = new Repository(DbAdapter.getInstance(getApplicationContext()));
            // The database is opened before the request so the callbacks can write to it.
            dbAdapter.openDataBase();
            QueriesGetObject queriesGetObject = new QueriesGetObject(this, new QueriesGetObject.Listener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // The response is mapped onto a new TransportDirection, with dates read in
                        // the shared datetime format.
                        TransportDirection transportDirection = (TransportDirection) Helper.parseObjectFromJSONObject(jsonObject, new TransportDirection(), SingletonDate.getDatetimeFormat());
                        // Clears this direction's Station rows and their Schedule rows, and no
                        // other line's, before inserting the stations of the direction just fetched.
                        for (Station old : Station.getAllStationsByLineAndDirectionIdromDb(repo, mTransport.id, transportDirection.id))
                            repo.deleteField(Schedule.TABLE_NAME, Schedule.STATION_ID, String.valueOf(old.id));
                        // Station rows are removed by their transport direction id, after the
                        // schedule rows that point at them.
                        repo.deleteField(Station.TABLE_NAME, Station.TRANSPORT_DIRECTION_ID, String.valueOf(transportDirection.id));
                        for (Station item : transportDirection.stations) {
                            // Each row is tagged with the current transport id and the fetched
                            // direction id, so the reload below finds it.
                            ContentValues contentValues = item.getContentValues(mTransport.id, transportDirection.id);
                            dbAdapter.insertOrReplace("Station", null, contentValues);

                            // Create the station's Schedule entities
                            if (item.schedules != null) {
                                for (Schedule schedule : item.schedules) {
                                    // Links each schedule to its station before the row is
                                    // written.
                                    schedule.station_id = item.id;
                                    contentValues = schedule.getContentValues();
                                    dbAdapter.insertOrReplace("Schedule", null, contentValues);
                                }
                            }
                        }
                        dbAdapter.copyDbToSd();
                        // The screen shows what the database now holds for the line and the
                        // intent's direction, not the parsed objects directly.
                        mListStations = Station.getAllStationsByLineAndDirectionIdromDb(repo, mTransport.id, mDirection.id);
                        Helper.sortListStation(mListStations);
                        adapter = new HeadersAdapter(TransportLineActivity.this, mListStations);
                        mListView.setAdapter(adapter);
                        // Suggestions are rebuilt so their indexes follow the reloaded station
                        // list.
                        initAutoComplete();
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception Error) {
                    try {
                        progressDialog.dismiss();
                        Helper.sortListStation(mListStations);
                        adapter = new HeadersAdapter(TransportLineActivity.this, mListStations);
                        mListView.setAdapter(adapter);
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            // The URL is the direction endpoint joined with the direction id.
            queriesGetObject.getJSONObject(Helper.concatUrl(ConstantsSDK.URL_TRANSPORT_DIR, String.valueOf(mDirection.id)));
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * setBackground needs API level 16, which the JELLY_BEAN target marks.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setEnlarge(boolean isEnlarge) {
        try {
            if (isEnlarge) {
                mMainRelativeLayout.setBackgroundColor(getResources().getColor(R.color.black));
                mListView.setVisibility(View.GONE);
                mScrollView.setVisibility(View.GONE);
                mLineEnlargeImageView.setVisibility(View.VISIBLE);

                // The enlarged view shows the image loaded from the server into the header.
                mLineEnlargeImageView.setBitmap(((BitmapDrawable) mHeaderImageView.getDrawable()).getBitmap());
            } else {
                // Clearing the background removes the black color set when the image was enlarged.
                mMainRelativeLayout.setBackground(null);
                mListView.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.VISIBLE);
                mLineEnlargeImageView.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Feeds the sticky-header list: rows are station names, headers are first letters, and
     * SectionIndexer lets the fast scroller jump between letters.
     */
    private class HeadersAdapter extends BaseAdapter implements StickyListHeadersAdapter,
            SectionIndexer {

        private LayoutInflater inflater;
        private List<Station> mStationList;
        /**
         * Sorted distinct initials, and the map from each initial to its first row index.
         */
        String[] sections;
        HashMap<String, Integer> mapIndex;

        public HeadersAdapter(Context context, List<Station> listStations) {
            try {
                // Own copy, so that filtering never alters the activity's full station list
                mStationList = listStations != null ? new ArrayList<Station>(listStations) : null;
                inflater = LayoutInflater.from(context);
                mapIndex = new LinkedHashMap<String, Integer>();
                indexSections();

            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        /**
         * sections and mapIndex describe the adapter's current list: the one given to the
         * constructor, then each filtered list given to addAll.
         */
        private void indexSections() {
            mapIndex.clear();
            // Each letter maps to the first index with that initial. On a sorted list that is
            // the start of its group.
            for (int x = 0; x < mStationList.size(); x++) {
                // Initials are upper-cased with French locale rules before grouping.
                String ch = getItem(x).name.substring(0, 1);
                ch = ch.toUpperCase(Locale.FRENCH);

                if (!mapIndex.containsKey(ch))
                    mapIndex.put(ch, x);
            }
            // LinkedHashMap keeps first-seen order, but the letters are sorted again so the fast
            // scroller lists them alphabetically.
            Set<String> sectionLetters = mapIndex.keySet();
            ArrayList<String> sectionList = new ArrayList<String>(
                    sectionLetters);
            // Sort the List in Alphabetical order
            Collections.sort(sectionList);
            // Save as a String array to be used later on
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
        }

        /**
         * A null list leaves the current contents unchanged.
         */
        public void addAll(List<Station> list) {
            if (list != null) {
                try {
                    // The adapter's list is cleared and refilled rather than replaced, so the
                    // private copy from the constructor stays separate from the activity's list.
                    mStationList.clear();
                    mStationList.addAll(list);
                    indexSections();
                    this.notifyDataSetChanged();
                } catch (Exception e) {
                    new ExceptionUtils(e);
                }
            }
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // Recycled header views reuse their holder from the view tag; new ones are inflated
            // and tagged once.
            HeaderViewHolder holder;
            try {
                if (convertView != null) {
                    holder = (HeaderViewHolder) convertView.getTag();
                } else {
                    holder = new HeaderViewHolder();
                    convertView = inflater.inflate(R.layout.letter_header, parent, false);
                    holder.text = (TextView) convertView.findViewById(R.id.letter);
                    convertView.setTag(holder);
                }
                //set header text as first char in name
                holder.text.setText(getItem(position).name.substring(0, 1).toUpperCase());
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Rows with equal ids share one sticky header, so this id must group exactly like the
            // header text does.
            long idStation = 0;
            try {
                // The id is the upper-cased first char code: "Anvers" and "anvers" both give 65,
                // matching their shared "A" header.
                idStation = Character.toUpperCase(getItem(position).name.charAt(0));
            } catch (Exception e) {
                new ExceptionUtils(e);
            }

            return idStation;
        }

        @Override
        public int getCount() {
            // Stays 0 when there is no list, since the exception from a null list is caught.
            int count = 0;
            try {
                count = mStationList.size();
            } catch (Exception e) {
                new ExceptionUtils(e);
            }

            return count;
        }

        @Override
        public Station getItem(int position) {
            // Out-of-range positions yield null, since the exception is caught.
            Station station = null;
            try {
                station = mStationList.get(position);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return station;
        }

        @Override
        public long getItemId(int position) {
            // The station's own id, so the list's item ids follow the stations rather than their
            // positions.
            long station_id = 0;
            try {
                station_id = mStationList.get(position).id;
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return station_id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            try {
                if (convertView != null) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.list_transport, parent, false);
                    holder.text = (TextView) convertView.findViewById(R.id.list_transport);
                    convertView.setTag(holder);
                }
                holder.text.setText(getItem(position).name);
                // A new listener is set on each bind so a recycled view opens the station now at
                // this position.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            StationActivity.newInstance(TransportLineActivity.this, getItem(position), mColor, mTransportDirection, mTransport);
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                    }
                });
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return convertView;
        }

        class HeaderViewHolder {
            TextView text;
        }

        class ViewHolder {
            TextView text;
        }

        @Override
        public Object[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int section) {
            // Position of the first station whose name starts with the section letter
            int position = 0;
            try {
                position = mapIndex.get(sections[section]);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return position;
        }


        @Override
        public int getSectionForPosition(int position) {
            return 0;
        }

    }

}
