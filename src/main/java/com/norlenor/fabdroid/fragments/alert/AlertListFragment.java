/*
 * Shows the current user's reports as a vertical list. Once the view exists, onViewCreated stores
 * it and calls init, which reads the Feature from the arguments and then requests the alert list.
 * The success callback runs later, parses the JSON array into reportings, and only then builds the
 * RecyclerView from the stored view. Most methods catch any exception and pass it to
 * ExceptionUtils instead of letting it propagate.
 */
package com.norlenor.fabdroid.fragments.alert;

import android.app.ActionBar;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.adapter.ReportingAdapter;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Reporting;
import com.norlenor.fabdroid.queries.QueriesGetList;
import com.norlenor.fabdroid.utils.ConstantsSDK;
import com.norlenor.fabdroid.utils.helper.Helper;
import com.norlenor.fabdroid.utils.singleton.SingletonDate;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 *
 * AlertListFragment
 *
 **/
public class AlertListFragment extends Fragment {
    /**
     * Argument keys. Only PARAM_FEATURE is read in this class, by getBundle.
     */
    static final String BOOLEAN_BACK = "BOOLEAN_BACK";
    static final String PARAM_FEATURE = "PARAM_FEATURE";
    static final String PARAM_REDIRECT_ACTIVITY = "PARAM_REDIRECT_ACTIVITY";
    /**
     * Set by getBundle. Its id goes into the list request and its color into initActionBar, so
     * both steps fail while it is null.
     */
    private Feature mFeature;
    /**
     * Root view kept from onViewCreated so that initRecyclerView, which runs later from the
     * network callback, can find the list.
     */
    private View mView;
    /**
     * Filled by the success callback and handed to the adapter. It stays null until the first
     * response arrives.
     */
    public ArrayList<Reporting> reportings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.fragment_list_alert, container, false);
            return view;
        }
        catch (Exception e){
            new ExceptionUtils(e);
            // A null view leaves the fragment without a layout, and the framework then does not
            // call onViewCreated.
            return null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try{
            super.onViewCreated(view, savedInstanceState);
            mView = view;
            init();
        }
        catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    /**
     * SDK Execution
     */

    public void init(){
        try{
            // Order matters: getAlerts reads mFeature.id, which getBundle sets.
            getBundle();
            getAlerts();
        }
        catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    public void initActionBar(){
        try {
            ActionBar actionBar = getActivity().getActionBar();
            actionBar.setTitle("Mes signalements");
            // Color.parseColor throws IllegalArgumentException on a malformed string. The catch
            // then keeps the title that was already set.
            Helper.changeActionBarColor(Color.parseColor(mFeature.color), actionBar);
        }
        catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    public void getBundle(){
        try{
            // getParcelable returns null when the key is absent, which leaves mFeature null.
            this.mFeature = getArguments().getParcelable(PARAM_FEATURE);
        }
        catch (Exception e){
            new ExceptionUtils(e);
        }
    }


    public void getAlerts(){
        try{
            String url = ConstantsSDK.URL_ALERTS;
            QueriesGetList query = new QueriesGetList(getActivity(), new QueriesGetList.Listener() {

                public void onSuccess(JSONArray array) {
                    try{
                        // The unchecked cast expects the helper to return a list of Reporting
                        // objects built from the prototype instance and the shared datetime
                        // format.
                        reportings = (ArrayList<Reporting>) Helper.parseObjectFromJSONArray(array, new Reporting(), SingletonDate.getDatetimeFormat());
                        initRecyclerView();
                    }

                    catch (Exception e){
                        new ExceptionUtils(e);
                    }

                }

                public void onError(Exception e) {
                    new ExceptionUtils(e);
                }
            });
            // A null mFeature throws NullPointerException here, so no request is made and the
            // outer catch handles it.
            query.getJSONArray(url, 0, 0, mFeature.id,"application/version.v2");
        }
        catch (Exception e){
            new ExceptionUtils(e);
        }

    }

    public void initRecyclerView(){
        try{
            RecyclerView recyclerView = (RecyclerView) mView.findViewById(R.id.rv_list_alerts);
            ReportingAdapter adapter = new ReportingAdapter(getActivity(), reportings);
            // Each call creates a new adapter and layout manager, which replaces any earlier list
            // contents.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
        catch (Exception e){
            new ExceptionUtils(e);
        }
    }

    @Override
    public void onResume() {
        try{
            super.onResume();

        }
        catch (Exception e){
            new ExceptionUtils(e);
        }

    }

    @Override
    public void onPause(){
        try{
            super.onPause();
        }
        catch (Exception e){
            new ExceptionUtils(e);
        }
    }
    @Override
    public void onDestroy(){
        try{
            super.onDestroy();
        }
        catch (Exception e){
            new ExceptionUtils(e);
        }
    }
}
