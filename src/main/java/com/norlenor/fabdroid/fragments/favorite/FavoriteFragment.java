/*
 * Shows the signed-in user's favorites in a RecyclerView and opens the one that is tapped.
 * onCreateView reads back the arguments that newInstance packed and builds the favorites URL.
 * After that, onResume and onHiddenChanged call getFavorite, which fetches the list, attaches a
 * new adapter and shows or hides the empty placeholder. Tapping an Event or Location favorite
 * fetches that object by id and hands it to the matching screen. Each method wraps its body in a
 * try block that passes any exception to ExceptionUtils and returns null or nothing where a value
 * is due.
 */
package com.norlenor.fabdroid.fragments.favorite;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.event.EventItemActivity;
import com.norlenor.fabdroid.activities.map.DirectoryV2ActivityRefactor;
import com.norlenor.fabdroid.adapter.SimpleListAdapter;
import com.norlenor.fabdroid.app.FabdroidApplication;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.bean.Directory;
import com.norlenor.fabdroid.bean.Event;
import com.norlenor.fabdroid.bean.Favorite;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.queries.QueriesGetObject;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteFragment extends Fragment {

    /**
     * Argument key written by newInstance and read back by getBundle under the same constant.
     */
    protected static final String PARAM_CATEGORY = "CATEGORY";
    public static final String PARAM_FEATURE = "PARAM_FEATURE";
    public static final String TAG = "FavoriteFragment";
    protected View view;
    protected RecyclerView recyclerView;
    protected Feature mFeature;
    protected LinearLayout empty;
    protected String uri;
    /**
     * Category id from the arguments, sent with every favorites request; it stays 0 if the
     * arguments are never read.
     */
    protected int categorie_id;
    protected SimpleListAdapter simpleListAdapter;
    /**
     * Cleared at the start of each load and replaced by a freshly parsed list on each successful
     * response.
     */
    protected List<Favorite> listFavorite = new ArrayList<Favorite>();


    /**
     * Packs the category id and feature into the arguments bundle so they are restored along with
     * the fragment. A null categoryId fails when it is unboxed for putInt, and the method then
     * returns null.
     */
    public static FavoriteFragment newInstance(Integer categoryId, Feature feature) {
        try {
            FavoriteFragment fragment = new FavoriteFragment();
            Bundle args = new Bundle();
            args.putInt(PARAM_CATEGORY, categoryId);
            args.putParcelable(PARAM_FEATURE, feature);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e){
            new ExceptionUtils(e);
            return null;
        }
    }

    public FavoriteFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // Inflate the layout for this fragment
            view = inflater.inflate( R.layout.fragment_favorite, container, false);
            // Must run before any adapter is built, because the mFeature set here is passed to
            // every SimpleListAdapter and to the screens opened on tap.
            getBundle();

            recyclerView = (RecyclerView) view.findViewById(R.id.reclyclerview);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Built here rather than in getFavorite, so getFavorite depends on the view having
            // been created; for user id 42 the path ends in "users/42/favorites".
            uri = BuildConfigData.getBASE_URL_API() + "users/" + FabdroidApplication.getSession().getUserId() + "/favorites";
            return view;
        } catch (Exception e){
            new ExceptionUtils(e);
            return null;
        }
    }

    /**
     * Reloads whichever way the hidden flag changes, so the list is fetched again both when the
     * fragment is hidden and when it is shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            super.onHiddenChanged(hidden);
            if (hidden) {
                getFavorite();
            } else {
                getFavorite();
            }
        }catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    /**
     * Looks the placeholder up again on every call; the empty field only keeps the result of the
     * last lookup.
     */
    private void setVisiblePlaceholder(View view){
        try {
            empty = (LinearLayout) view.findViewById(R.id.empty_layout);
            empty.setVisibility(View.VISIBLE);
        } catch (Exception e){
            new ExceptionUtils(e);
        }

    }

    private void setGonePlaceholder(View view){
        try {
            empty = (LinearLayout) view.findViewById(R.id.empty_layout);
            empty.setVisibility(View.GONE);
        } catch (Exception e){
            new ExceptionUtils(e);
        }

    }

    /**
     * Hides the placeholder when the list has items and shows it when the list has none; it works
     * on the view field, so onCreateView must have run first.
     */
    private void ifListEmpty(List<Favorite> listFavorite){
        try {
            if (!listFavorite.isEmpty()) {
                setGonePlaceholder(view);
            } else {
                setVisiblePlaceholder(view);
            }
        } catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    /**
     * Needs recyclerView and uri, which onCreateView sets, so it only works once the view exists.
     * Each successful response builds a new list and a new adapter. On error the list stays
     * cleared, the error is logged and the screen shows the empty placeholder.
     */
    public void getFavorite(){
        try {
            // Because the list is emptied first, a failed request leaves nothing stale, and
            // onError's empty check then shows the placeholder.
            listFavorite.clear();
            QueriesGetList queriesGetList = new QueriesGetList(getActivity(), new QueriesGetList.Listener() {
                @Override
                public void onSuccess(JSONArray response) {
                    try {
                        // The parser's result is cast through a raw List to List<Favorite>, so its
                        // elements are only checked when they are used as Favorite.
                        listFavorite = (List<Favorite>) (List) Helper.parseObjectFromJSONArray(response, new Favorite(), SingletonDate.getDatetimeFormat());
                        // A new adapter with its own click handler is created for each response
                        // instead of the old one being updated.
                        simpleListAdapter = new SimpleListAdapter(getActivity(), listFavorite, mFeature, new SimpleListAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Favorite favorite) {
                                // Only the "Event" and "Location" subject types react to a tap,
                                // and any other type does nothing; the id and feature_id taken
                                // from subject are cast to String.
                                if (favorite.subject_type.equals("Event")) {
                                    // For subject id "7" and feature_id "3", this queries
                                    // URL_EVENTS followed by "/7?feature_id=3".
                                    String urlToQuery = ConstantsSDK.URL_EVENTS + "/" + (String) favorite.subject.get("id") + "?feature_id=" + (String) favorite.subject.get("feature_id");
                                    QueriesGetObject getObject = new QueriesGetObject(getActivity(), new QueriesGetObject.Listener() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            try {
                                                Event event = null;
                                                event = (Event) Helper.parseObjectFromJSONObject(response, new Event(), SingletonDate.getDatetimeFormat());
                                                Intent intent = new Intent(getActivity().getApplicationContext(), EventItemActivity.class);
                                                Bundle mBundle = new Bundle();
                                                mBundle.putSerializable("EVENT", event);
                                                mBundle.putString("category", "Event");
                                                mBundle.putParcelable("PARAM_FEATURE", mFeature);
                                                intent.putExtras(mBundle);
                                                // Started through the activity with request code
                                                // 1000, so the result goes to the host activity's
                                                // onActivityResult and not to this fragment.
                                                getActivity().startActivityForResult(intent, 1000);
                                            }catch (Exception e){
                                                new ExceptionUtils(e);
                                            }
                                        }

                                        // A failed lookup is only logged; nothing changes on
                                        // screen.
                                        @Override
                                        public void onError(Exception e) {
                                            try {
                                                Log.e(TAG, e.toString());
                                            } catch (Exception e1){
                                                new ExceptionUtils(e1);
                                            }
                                        }
                                    });
                                    getObject.getJSONObject(urlToQuery);
                                }

                                if (favorite.subject_type.equals("Location")) {
                                    String urlToQuery = ConstantsSDK.URL_DIRECTORY + "/" + (String) favorite.subject.get("id") + "?feature_id=" + (String) favorite.subject.get("feature_id");
                                    QueriesGetObject getObject = new QueriesGetObject(getActivity(), new QueriesGetObject.Listener() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            try {
                                                Directory directory = (Directory) Helper.parseObjectFromJSONObject(response, new Directory(), SingletonDate.getDatetimeFormat());
                                                // DirectoryV2ActivityRefactor.newInstance takes over
                                                // opening the directory entry, receiving this
                                                // fragment, the activity, the parsed Directory and
                                                // the feature.
                                                DirectoryV2ActivityRefactor.newInstance(FavoriteFragment.this, getActivity(), directory, mFeature);
                                            } catch (Exception e){
                                                new ExceptionUtils(e);
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            try {
                                                Log.e(TAG, e.toString());
                                            } catch (Exception e1){
                                                new ExceptionUtils(e1);
                                            }
                                        }
                                    });
                                    getObject.getJSONObject(urlToQuery);
                                }
                            }
                        });

                        // The placeholder state and the attached adapter both come from the same
                        // newly parsed list.
                        ifListEmpty(listFavorite);
                        recyclerView.setAdapter(simpleListAdapter);

                    } catch (Exception e){
                        new ExceptionUtils(e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    try {
                        Log.e(TAG, e.toString());
                        // The adapter is null until the first successful load, so a failure on the
                        // first load only updates the placeholder.
                        if (simpleListAdapter != null) {
                            simpleListAdapter.notifyDataSetChanged();
                        }
                        ifListEmpty(listFavorite);
                    } catch (Exception e1){
                        new ExceptionUtils(e1);
                    }
                }
            });
            // Sends the URL with the category id from the arguments and the
            // "application/version.v2" content type; the two zero arguments are passed as they
            // are.
            queriesGetList.getJSONArray(uri, 0, 0, categorie_id, "application/version.v2");
        } catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Reloads on every resume, so the list is current again after returning from an opened
            // event or directory entry.
            getFavorite();
        } catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    /**
     * Reads the two arguments that newInstance wrote. If no arguments were set, getArguments
     * returns null, the exception goes to ExceptionUtils, and mFeature stays null while
     * categorie_id stays 0.
     */
    private void getBundle() {
        try {
            mFeature = getArguments().getParcelable(PARAM_FEATURE);
            categorie_id = getArguments().getInt(PARAM_CATEGORY);
        } catch (Exception e){
            new ExceptionUtils(e);
        }
    }
}
