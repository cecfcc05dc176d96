package com.norlenor.fabdroid.utilities;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.utilities.ApproachesActivity;
import com.norlenor.fabdroid.activities.utilities.HistoryActivity;
import com.norlenor.fabdroid.activities.utilities.UtilitiesActivity;
import com.norlenor.fabdroid.activities.utilities.UtilityActing;
import com.norlenor.fabdroid.activities.utilities.WarningActivity;
import com.norlenor.fabdroid.app.FabdroidApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public class UtilitiesTest extends AppTestCase {

    static void dump(View v, String indent) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        if (v.getVisibility() == View.VISIBLE) System.out.println("V " + indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + t);
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity main = startApp().get();
        Intent intent = openFromHub(main, "general_informations");
        System.out.println("OPENS " + intent.getComponent().getClassName());
        Activity u = Robolectric.buildActivity(UtilitiesActivity.class, intent).setup().get();
        waitFor(() -> FabdroidApplication.getRepository().getCityItems(null).size() > 0);
        Thread.sleep(500); waitFor(() -> true);
        System.out.println("CITYITEMS " + FabdroidApplication.getRepository().getCityItems(null).size() + " procedures " + FabdroidApplication.getRepository().getCityItems("procedure").size());
        dump(u.getWindow().getDecorView(), "");
        RecyclerView rv = u.findViewById(R.id.recyclerview_utilities);
        rv.getChildAt(0).performClick();
        Intent hist = shadowOf(u).getNextStartedActivity();
        System.out.println("ROW0 " + hist);
        rv.getChildAt(1).performClick();
        Intent appr = shadowOf(u).getNextStartedActivity();
        System.out.println("ROW1 " + appr);

        Activity h = Robolectric.buildActivity(HistoryActivity.class, hist).setup().get();
        Thread.sleep(1500); waitFor(() -> true);
        System.out.println("HISTORY title " + h.getActionBar().getTitle());
        dump(h.getWindow().getDecorView(), "");
        h.findViewById(R.id.action_share).performClick();
        System.out.println("SHARE " + shadowOf(h).getNextStartedActivity());

        Activity a = Robolectric.buildActivity(ApproachesActivity.class, appr).setup().get();
        Thread.sleep(1500); waitFor(() -> true);
        dump(a.getWindow().getDecorView(), "");
        RecyclerView rva = a.findViewById(R.id.recyclerview_approaches);
        rva.getChildAt(1).performClick();
        Intent act = shadowOf(a).getNextStartedActivity();
        System.out.println("ACT " + act);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(45.17); here.setLongitude(5.76); here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) u.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
        System.out.println("GPS " + FabdroidApplication.gpsService + " loc " + ((FabdroidApplication) u.getApplication()).getLastKnownLocation());
        Activity ua = Robolectric.buildActivity(UtilityActing.class, act).setup().get();
        Thread.sleep(1500); waitFor(() -> true);
        dump(ua.getWindow().getDecorView(), "");
        for (int id : new int[]{R.id.action_call, R.id.action_route, R.id.acting_online, R.id.action_share}) {
            ua.findViewById(id).performClick();
            System.out.println("CLICK " + ua.getResources().getResourceEntryName(id) + " -> " + shadowOf(ua).getNextStartedActivity());
        }
        Intent w = new Intent(u, WarningActivity.class).putExtra("PARAM_FEATURE", (android.os.Parcelable) intent.getParcelableExtra("PARAM_FEATURE"));
        Activity wa = Robolectric.buildActivity(WarningActivity.class, w).setup().get();
        Thread.sleep(500); waitFor(() -> true);
        dump(wa.getWindow().getDecorView(), "");
        android.widget.GridView g = wa.findViewById(R.id.gridview_map);
        System.out.println("GRID " + g.getAdapter().getCount());
        dump(g, "");
    }
}
