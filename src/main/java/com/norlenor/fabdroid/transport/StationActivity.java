/*
 * Shows one station's departures for the current weekday on a single chosen direction of a
 * transport line. A caller starts it through newInstance, which packs the station, transport,
 * direction and a colour string into the intent. onCreate then unpacks them in getBundle, looks up
 * the views in init, loads the station's schedules from the local database and fills the screen in
 * setValues. That order is required: init reads mTransport and mColor from the extras, and
 * setValues writes into views that init assigned. When the day has no entries, a placeholder
 * layout replaces the list and the first/last bar.
 */
package com.norlenor.fabdroid.transport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Schedule;
import com.norlenor.fabdroid.bean.Station;
import com.norlenor.fabdroid.bean.Transport;
import com.norlenor.fabdroid.bean.TransportDirection;
import com.norlenor.fabdroid.database.DbAdapter;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.utils.TypefaceSpan;
import com.norlenor.fabdroid.utils.helper.DateHelper;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StationActivity extends BaseActivity {
    /**
     * Extra keys shared by newInstance, which writes them, and getBundle, which reads them back.
     */
    public static final String STATION = "STATION";
    public static final String COLOR = "COLOR";
    public static final String TRANSPORT_DIRECTION = "TRANSPORT_DIRECTION";
    public static final String TRANSPORT = "TRANSPORT";
    private Station mStation;
    private ListView mListView;
    private RelativeLayout mNoSchedule;
    private RelativeLayout mFirstLast;
    private TextView mName;
    private TextView mDirectionTextView;
    private TextView mFirstStartTextView;
    private TextView mLastStartTextView;
    private int mNumberOfDirection;
    private Transport mTransport;
    private int current = -1;
    private ImageView mSwitchDirection;
    /**
     * Colour string handed to Color.parseColor, so it must be in a form that method accepts, such
     * as "#RRGGBB"; a null or unparseable value makes init throw before the refresh listener is
     * set.
     */
    private String mColor;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private TransportDirection mTransportDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_station);
            showUpHideIcon();
            getBundle();
            init();
            // getTransportDirection reloads mStation.schedules by station id and calls setValues
            // itself, so the screen is filled there and then again by the next line.
            getTransportDirection(mStation.id);
            setValues();
            // The direction switch icon is hidden, so the screen stays on the direction passed in
            // the intent.
            mSwitchDirection.setVisibility(View.GONE);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Replaces mStation.schedules with the rows read for idStation and redraws; it needs mStation
     * to be set already, as getBundle does.
     */
    private void getTransportDirection(int idStation) {
        try {
            Repository repo = new Repository(DbAdapter.getInstance(getApplicationContext()));
            mStation.schedules = new ArrayList<>();
            mStation.schedules = Schedule.getAllSchedulesByStationIdromDb(repo, idStation);
            setValues();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    /**
     * true shows the list and the first/last bar and hides the placeholder; false does the
     * reverse, so only one of the two states is visible at a time.
     */
    public void show(boolean schedule) {
        try {
            if (schedule) {
                mNoSchedule.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                mFirstLast.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.GONE);
                mFirstLast.setVisibility(View.GONE);
                mNoSchedule.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void init() {
        try {
            mName = (TextView) findViewById(R.id.station_name);
            mListView = (ListView) findViewById(R.id.listview_schedule);
            mFirstLast = (RelativeLayout) findViewById(R.id.relativelayout_firtLast);
            mNoSchedule = (RelativeLayout) findViewById(R.id.relativelayout_no_schedule);
            mSwitchDirection = (ImageView) findViewById(R.id.switch_direction);
            mDirectionTextView = (TextView) findViewById(R.id.station_direction);
            mLastStartTextView = (TextView) findViewById(R.id.last_start);
            mFirstStartTextView = (TextView) findViewById(R.id.first_start);
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.listview_schedule_swipe_refresh_layout);
            // Both values come from the extras, so getBundle must have run; a missing transport or
            // colour throws here and skips the colour and listener setup below.
            mNumberOfDirection = mTransport.directions.size();
            mFirstLast.setBackgroundColor(Color.parseColor(mColor));
            mSwipeRefreshLayout.setColorSchemeColors(Color.parseColor(mColor));
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        refreshList();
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
     * Only stops the pull-to-refresh spinner; nothing is fetched again, so the list stays as
     * setValues last built it.
     */
    public void refreshList() {
        try {
            mSwipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void setValues() {
        try {
            // Today's entries go into their own list, so mStation.schedules is left unchanged.
            final List<Schedule> scheduleList = new ArrayList<>();
            for (Schedule sched : mStation.schedules) {
                // DateHelper.convertDayInString turns Calendar's day number into the string form
                // compared with Schedule.day; the day is read from the device clock on each pass.
                if (DateHelper.convertDayInString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)).equals(sched.day)) {
                    scheduleList.add(sched);
                }
            }
            // This is false when the station has no schedule today. The name and direction are set
            // in both branches.
            if (scheduleList.size() > 0) {
                // First and last come from the head and tail of today's entries, in database order.
                mFirstStartTextView.setText(getString(R.string.first_schedule) + ": " + scheduleList.get(0).hour);
                // With today's entries 06:10, 07:00 and 22:45 in that order, the bar reads first
                // 06:10 and last 22:45; the hours are shown as stored, without sorting.
                mLastStartTextView.setText(getString(R.string.last_schedule) + ": " + scheduleList.get(scheduleList.size() - 1).hour);
                mName.setText(mStation.name);
                mDirectionTextView.setText(mTransportDirection.name);
                // The adapter captures the final scheduleList, which is why getView can index it
                // by position; each row uses the platform two-line layout.
                ArrayAdapter<Schedule> adapter = new ArrayAdapter<Schedule>(this, android.R.layout.simple_list_item_2, scheduleList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        TwoLineListItem row = null;
                        try {
                            // A recycled row is reused as it is and only a missing one is
                            // inflated; both get their texts rewritten below.
                            if (convertView == null) {
                                LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                row = (TwoLineListItem) inflater.inflate(android.R.layout.simple_list_item_2, null);
                            } else {
                                row = (TwoLineListItem) convertView;
                            }
                            if (scheduleList.size() > 0) {
                                // The first line repeats the direction on every row; only the
                                // second line, the hour at this position, differs between rows.
                                row.getText1().setText(getString(R.string.direction) + " " + mTransportDirection.name);
                                row.getText1().setTextColor(Color.BLACK);
                                row.getText2().setText(scheduleList.get(position).hour);
                                row.getText2().setTextColor(Color.BLACK);
                            }
                        } catch (Exception e) {
                            new ExceptionUtils(e);
                        }
                        return row;
                    }
                };
                show(true);
                mListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                mName.setText(mStation.name);
                mDirectionTextView.setText(mTransportDirection.name);
                show(false);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Station, Transport and TransportDirection go in as Serializable extras under the keys above;
     * getBundle reads them back with the same keys and casts them.
     */
    public static void newInstance(Activity activity, Station station, String color,TransportDirection TransportSelected,Transport transport) {
        try {
            Intent intent = new Intent(activity, StationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(COLOR, color);
            bundle.putSerializable(STATION, station);
            bundle.putSerializable(TRANSPORT, transport);
            bundle.putSerializable(TRANSPORT_DIRECTION, TransportSelected);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * With no extras the bundle is null, the first read throws, and every field stays null.
     */
    public void getBundle() {
        try {
            Bundle bundle = getIntent().getExtras();
            mColor = bundle.getString(COLOR);
            mStation = (Station) bundle.getSerializable(STATION);
            mTransport = (Transport) bundle.getSerializable(TRANSPORT);
            mTransportDirection = (TransportDirection) bundle.getSerializable(TRANSPORT_DIRECTION);
            // The action bar title and the first schedule load happen only when a station arrived;
            // without one, the mStation.id read in onCreate throws and the rest of onCreate is
            // skipped.
            if (mStation != null) {
                TypefaceSpan.setActionBarBase(getApplicationContext(), _actionBar, "Horaire " + mStation.name);
                initStationSchedule();
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    /**
     * Loads the station's schedules by id into mStation.schedules without touching any view, since
     * init has not looked them up yet when getBundle calls this.
     */
    public void initStationSchedule() {
        try {
            Repository repo = new Repository(DbAdapter.getInstance(getApplicationContext()));
            mStation.schedules = Schedule.getAllSchedulesByStationIdromDb(repo, mStation.id);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
