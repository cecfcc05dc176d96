/*
 * Lists the transport lines fetched from a remote endpoint, grouped under sticky category headers,
 * and lets the user filter them by name from the action bar search. onCreate creates the adapter
 * and repository and starts the request in initTransport, then attaches that same adapter to the
 * RecyclerView, so the adapter must exist before either step. When the response arrives, each line
 * and each of its directions is written to the local database, the names for search suggestions
 * are built, and the adapter is filled. Tapping a row or a suggestion opens a dialog of the line's
 * directions, and picking one starts TransportLineActivity.
 */
package com.norlenor.fabdroid.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.TransportAdapter;
import com.norlenor.fabdroid.base.BaseActivity;
import com.norlenor.fabdroid.bean.Direction;
import com.norlenor.fabdroid.bean.Transport;
import com.norlenor.fabdroid.database.DbAdapter;
import com.norlenor.fabdroid.database.Repository;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.fabdroid.view.DividerDecoration;
import com.norlenor.monsherif.utils.ExceptionUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TransportActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    public static final String LABEL = "transport";
    /**
     * Action view of the search menu item; set in onCreateOptionsMenu, before any of the query
     * callbacks can run.
     */
    SearchView mSearchView;
    private RecyclerView mRecyclerView;
    /**
     * Names for the search suggestions, index-aligned with mListTransport once
     * initAutocompleteList has run; it stays null until the first successful response.
     */
    private String[] autoCompleteStrings;
    /**
     * Lines from the last response; filtering reads this list without changing it, so clearing the
     * query brings every line back.
     */
    private List<Transport> mListTransport;
    private Repository repo;
    private HeadersAdapter adapter;
    private MenuItem searchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_transport);
            showUpHideIcon();
            initTransport();
            initRecyclerView();
            initActionBar();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    /**
     * caller must be an Activity; any other object makes the cast throw, and nothing is started.
     */
    public static void newInstance(Object caller) {

        try {
            Intent intent = new Intent(((Activity) caller), TransportActivity.class);
            ((Activity) caller).startActivity(intent);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void initTransport(){
        try {
            // The adapter is created before getTransport so that the response callback and
            // initRecyclerView both work on this one instance.
            adapter=new HeadersAdapter();
            repo = new Repository(DbAdapter.getInstance(getApplicationContext()));
            mListTransport=new ArrayList<>();
            getTransport();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void getTransport(){
        try {
            QueriesGetList feedsBack = new QueriesGetList(getApplicationContext(), new QueriesGetList.Listener() {
                @Override
                public void onSuccess(JSONArray response) {
                    try{

                        // Replaces mListTransport with the lines parsed from the response, using
                        // SingletonDate's datetime format for date fields.
                        mListTransport=(List<Transport>)(Object) Helper.parseObjectFromJSONArray(response, new Transport(), SingletonDate.getDatetimeFormat());
                        for (Transport element : mListTransport) {
                            repo.insertObject(element);
                            // Each direction is stored as a new Direction that carries the parent
                            // line's id, so the stored row points back to its transport.
                            for (Direction direction : element.directions) {
                                Direction direct = new Direction(direction.id, direction.name,
                                        element.id);
                                repo.insertObject(direct);
                            }
                        }
                        // Suggestions are rebuilt before the adapter is filled, and
                        // initAutocompleteList passes mListTransport through
                        // Helper.sortListTransport first, so the rows added next come in that
                        // order.
                        initAutocompleteList();
                        adapter.addAll(mListTransport);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }

                }

                @Override
                public void onError(Exception error) {

                }
            });
            // mFeature is inherited, not set here; its id is one of the request parameters.
            feedsBack.getJSONArray(ConstantsSDK.URL_TRANSPORT, 0, 0, mFeature.id, "application/version.v2");
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void initAutocompleteList() {
        try {
            Helper.sortListTransport(mListTransport);
            // One slot per line, so position i in the suggestion names matches position i in
            // mListTransport.
            autoCompleteStrings = new String[mListTransport.size()];
            for (int i = 0; i < mListTransport.size(); i++) {
                autoCompleteStrings[i] = mListTransport.get(i).name;
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public void initRecyclerView() {
        try {
            LinearLayoutManager manager = new LinearLayoutManager(this);
            // The header decoration reads header ids from the same adapter, which is why the
            // observer below has to drop its cached headers whenever the data changes.
            final StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
            mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_transport);
            mRecyclerView.setAdapter(adapter);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.addItemDecoration(headersDecor);
            mRecyclerView.addItemDecoration(new DividerDecoration(this));
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    try {
                        // notifyDataSetChanged lands here, and invalidateHeaders makes the
                        // decoration recompute headers for the new rows after a fetch or a filter.
                        headersDecor.invalidateHeaders();
                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            });
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_transport_line, menu);
            searchItem = menu.findItem(R.id.action_search);
            searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mSearchView = (SearchView) searchItem.getActionView();
            // The custom title is hidden while the search field is open and shown again on close,
            // so the two never share the bar.
            final TextView mTitleCustomBar =(TextView) findViewById(R.id.title_custom_bar);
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
                    // Returning false lets SearchView carry out its normal close once the title is
                    // visible again.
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
    public boolean onQueryTextSubmit(String query) {
        try {
            // Submitting runs the same filtering as typing, then drops focus from the search
            // field.
            onQueryTextChange(query);
            mSearchView.clearFocus();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        try {
            // Matching is case-insensitive because both the query and each name are lowercased.
            // Example: query "TR" against "Tram 1", "Bus 3" and "Train A" keeps "Tram 1" with _id
            // 0 and "Train A" with _id 1. An empty query matches every name.
            query = query.toLowerCase();
            String[] columnNames = {"_id", "text"};
            // SimpleCursorAdapter needs an "_id" column; here the ids are a running count of
            // matches, not positions in mListTransport.
            MatrixCursor cursor = new MatrixCursor(columnNames);
            // temp is reused for every row; MatrixCursor.addRow copies the values in, so later
            // rows do not overwrite earlier ones.
            String[] temp = new String[2];
            int id = 0;

            for (String item : autoCompleteStrings) {
                if (item.toLowerCase().contains(query)) {
                    temp[0] = Integer.toString(id++);
                    temp[1] = item;
                    cursor.addRow(temp);
                }
            }

            String[] from = {"text"};
            int[] to = {R.id.search_item};

            final SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(this, R.layout.search_item, cursor, from, to, 0);
            // The adapter is emptied first so it holds only this query's matches.
            adapter.clear();

            List<Transport> selectedAdapter= new ArrayList<>();
            for (Transport item : mListTransport) {
                if (item.name.toLowerCase().contains(query)) {
                    selectedAdapter.add(item);
                }
            }
            // With no match the adapter stays empty and the empty layout replaces the list;
            // otherwise the matches are sorted with the same helper as the full list before being
            // shown.
            if(selectedAdapter.size()>0){
                mRecyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.empty_layout).setVisibility(View.GONE);
                Helper.sortListTransport(selectedAdapter);
                adapter.addAll(selectedAdapter);
                adapter.notifyDataSetChanged();
            }else{
                findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }

            // A new suggestions adapter is installed on each query change, and the listener below
            // captures it, so a click is resolved against the cursor of the latest query.
            mSearchView.setSuggestionsAdapter(dataAdapter);
            mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionClick(int position) {

                    try {
                        // getItem returns the cursor moved to the clicked row; column 1 is the
                        // "text" column holding the line name.
                        MatrixCursor cursor = (MatrixCursor) dataAdapter.getItem(position);
                        for (final Transport item : mListTransport) {		//open the line whose name matches the suggestion
                            // The name must match exactly, and every line with that name opens its
                            // own dialog.
                            if (item.name.equals(cursor.getString(1))) {
                                createBuilder(item);
                            }
                        }
                        mSearchView.clearFocus();

                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                    return true;
                }

                @Override
                public boolean onSuggestionSelect(int position) { return true;}
            });

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return true;
    }
    /**
     * The dialog items are the direction names in list order, so the index which maps straight
     * back into transportSelected.directions; the chosen direction goes to TransportLineActivity
     * with the line's colour and image.
     */
    public void createBuilder(final Transport transportSelected){
        try {
            String destinations[]=new String[transportSelected.directions.size()];
            for (int i = 0; i < transportSelected.directions.size(); i++) {//adding destination to the alert builder
                destinations[i] = transportSelected.directions.get(i).name;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(TransportActivity.this);
            builder.setTitle(getString(R.string.choose_direction)).setItems(destinations, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TransportLineActivity.newInstance(TransportActivity.this, transportSelected, transportSelected.directions.get(which), transportSelected.color, transportSelected.image);
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * Binds one line per row and gives each row a sticky header id from its category; it is also
     * every row's click listener and maps the clicked view back to its item.
     */
    private class HeadersAdapter extends TransportAdapter<Transport, HeadersAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder>, View.OnClickListener {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            try {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transport, parent, false);
                view.setOnClickListener(this);
                return new ViewHolder(view);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                Transport transport = getItem(position);
                holder.textviewLineTransport.setText(transport.name);
                // directions.get(0) fills the end label and get(1) the start label, so each line
                // needs at least two directions; with fewer, get throws and the rest of the
                // binding, colour and tag included, is skipped.
                holder.textviewEndTransport.setText(transport.directions.get(0).name);
                holder.textviewStartTransport.setText(transport.directions.get(1).name);
                // Only these four category values set an icon here; any other value sets none.
                switch (transport.category) {
                    case "tram":
                        holder.imageViewTransport.setImageResource(R.drawable.transport_tram);
                        break;
                    case "train":
                        holder.imageViewTransport.setImageResource(R.drawable.transport_train);
                        break;
                    case "bus":
                        holder.imageViewTransport.setImageResource(R.drawable.transport_bus);
                        break;
                    case "underground":
                        holder.imageViewTransport.setImageResource(R.drawable.transport_subway);
                        break;
                }
                // The icon background must be a GradientDrawable, mutated so that each row keeps its
                // own colour. An unparseable colour is ignored and keeps the current fill.
                GradientDrawable imgTransport = (GradientDrawable) holder.imageViewTransport.getBackground().mutate();
                try {
                    imgTransport.setColor(Color.parseColor(transport.color));
                } catch (IllegalArgumentException e) {
                }
                // The row's tag holds the Transport it shows.
                holder.itemView.setTag(transport);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return 0;
        }


        @Override
        public long getHeaderId(int position) {
            try {
                // Rows whose categories have equal hashCode values get the same header id, and the
                // sticky decoration puts one header over each run of equal ids; a null or empty
                // category gets 0.
                if (getItem(position).category != null && !getItem(position).category.isEmpty()) {
                    return getItem(position).category.hashCode();
                }
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            try {
                // The header view is returned as inflated, since onBindHeaderViewHolder writes
                // nothing into it.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.letter_header, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
            return null;
        }


        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        }

        /**
         * Looks up the row's views once per inflated row, so onBindViewHolder can set them without
         * searching the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textviewHeader;
            public ImageView imageViewTransport;
            public TextView textviewEndTransport;
            public TextView textviewLineTransport;
            public TextView textviewStartTransport;

            public ViewHolder(View itemView) {
                super(itemView);
                try {
                    textviewHeader = (TextView) itemView.findViewById(R.id.textview_header);
                    imageViewTransport = (ImageView) itemView.findViewById(R.id.img_transport);
                    textviewEndTransport = (TextView) itemView.findViewById(R.id.textview_end);
                    textviewLineTransport = (TextView) itemView.findViewById(R.id.textview_line);
                    textviewStartTransport = (TextView) itemView.findViewById(R.id.textview_start);
                } catch (Exception e) {
                    new ExceptionUtils(e);
                }
            }
        }

        public void onClick(final View v) {
            try {
                // getChildPosition maps the tapped view to its adapter position, which getItem
                // turns back into the Transport that row shows.
                int childPosition = mRecyclerView.getChildPosition(v);
                final Transport transportSelected = getItem(childPosition);
                createBuilder(transportSelected);
            } catch (Exception e) {
                new ExceptionUtils(e);
            }
        }
    }
}
