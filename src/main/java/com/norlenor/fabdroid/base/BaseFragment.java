package com.norlenor.fabdroid.base;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norlenor.fabdroid.adapter.HubGridAdapter;
import com.norlenor.fabdroid.appConfig.BuildConfigData;
import com.norlenor.fabdroid.base.activity.WebviewActivity;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.Settings;
import com.norlenor.fabdroid.utils.ComplexPreferences;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The hub: one tile per feature of the current settings, in their order (HubGridAdapter, photo
 * mode: grid_size, color, logo, title). A tap opens the module that listModules gives for the
 * feature's kind, with the feature; kind "url" opens its target_url in the web view.
 */
public abstract class BaseFragment extends Fragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "BaseFragment";
    public static final String KIND_URL = "url";
    public static final String KIND_LIVE_FEED = "live_feed";
    public static final String KIND_EVENTS = "events";

    /** Feature kind to the activity that opens the module; filled by the subclass. */
    protected static Map<String, Class<?>> listModules;

    protected List<Feature> mFeatures = new ArrayList<>();
    protected GridView mHubGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            Settings settings = ComplexPreferences.getComplexPreferences(getActivity(), "mypref",
                    Activity.MODE_PRIVATE).getObject("current_settings", Settings.class);
            if (settings == null) settings = BuildConfigData.getSETTINGS();
            if (settings != null && settings.features != null) mFeatures = settings.features;

            mHubGridView = new GridView(getActivity());
            mHubGridView.setNumColumns(1);
            mHubGridView.setAdapter(new HubGridAdapter(getActivity(), mFeatures, "photo"));
            mHubGridView.setOnItemClickListener(this);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
        return mHubGridView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openModule(mFeatures.get(position));
    }

    /**
     * Feed modules (BaseFeedActivity) take the feature and its id, the others the feature as
     * BaseActivity.newInstance gives it (the live feed also takes the events feature). A kind with
     * no module does nothing.
     */
    protected void openModule(Feature feature) {
        try {
            Class<?> module = listModules.get(feature.kind);
            if (module == null) return;
            if (KIND_URL.equals(feature.kind)) {
                WebviewActivity.newInstance(getActivity(), feature.target_url, false, feature.title);
            } else if (KIND_LIVE_FEED.equals(feature.kind)) {
                // the live feed's "next appointments" open the events module (PARAM_FEATURE_EVENT)
                BaseActivity.newInstance(getActivity(), module, feature, featureOfKind(KIND_EVENTS));
            } else if (BaseFeedActivity.class.isAssignableFrom(module)) {
                BaseFeedActivity.newInstance(getActivity(), module, feature);
            } else {
                BaseActivity.newInstance(getActivity(), module, feature);
            }
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /** The first feature of that kind, or null. */
    private Feature featureOfKind(String kind) {
        for (Feature feature : mFeatures) {
            if (kind.equals(feature.kind)) return feature;
        }
        return null;
    }
}
