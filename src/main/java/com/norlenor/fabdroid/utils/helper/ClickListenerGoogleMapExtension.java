/*
 * Opens a detail screen when a marker's info window is tapped, then passes the marker's
 * coordinates to a listener. The constructor stores its arguments and posts a main-thread task.
 * That task finds a method named newInstance taking (Activity, POIBase, Feature) on the target
 * class and creates an instance of that class by reflection. Each tap then invokes that method for
 * every item whose name equals the marker title.
 */
package com.norlenor.fabdroid.utils.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.norlenor.fabdroid.bean.Feature;
import com.norlenor.fabdroid.bean.GeolocableBean;
import com.norlenor.fabdroid.bean.POIBase;
import com.norlenor.monsherif.utils.ExceptionUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * <b>ClickListenerGoogleMapExtension</b> implements OnInfoWindowClickListener and notifies an OnCustomMarkerClickListener to call an event.
 */
public class ClickListenerGoogleMapExtension implements GoogleMap.OnInfoWindowClickListener {

    public GoogleMap maps;
    public List<? extends GeolocableBean> list;
    public Activity fromActivity;
    public Class toActivity;
    public Method method;
    public Feature feature;
    public Object instance;
    public CustomInterfaces.OnCustomMarkerClickListener interfaceElement;

    public ClickListenerGoogleMapExtension(GoogleMap mMap, Class to, List<? extends GeolocableBean> items, Activity from, Feature curFeature, CustomInterfaces.OnCustomMarkerClickListener interfaceElementsItem) {

        maps = mMap;
        toActivity = to;
        list = items;
        fromActivity = from;
        feature = curFeature;
        interfaceElement = interfaceElementsItem;
        // method and instance stay null until this task runs, so a tap handled earlier fails in
        // the inner catch and only the listener is called.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {

                try {

                    // Only a method declared on the target class itself is found, not an inherited
                    // one.
                    method = toActivity.getDeclaredMethod("newInstance", new Class[]{Activity.class, POIBase.class, Feature.class});
                    method.setAccessible(true);
                } catch (Exception e) {
                    new ExceptionUtils(e);
                }

                try {

                    instance = toActivity.newInstance();

                } catch (Exception e) {
                    new ExceptionUtils(e);
                }
            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        try {

            for (GeolocableBean curItem : list) {

                // Every item is cast to POIBase; another item type or a null title throws, which
                // ends the loop and skips the listener call below.
                if (marker.getTitle().equals(((POIBase) curItem).name)) {

                    try {

                        method.invoke(instance, fromActivity, curItem, feature);

                    } catch (Exception e) {
                        new ExceptionUtils(e);
                    }
                }
            }

            interfaceElement.onInterfaceCalled(marker.getPosition().latitude, marker.getPosition().longitude);

        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }
}
