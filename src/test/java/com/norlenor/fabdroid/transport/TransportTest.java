package com.norlenor.fabdroid.transport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.app.FabdroidApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

public class TransportTest extends AppTestCase {

    static void dump(View v, String indent) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        if (v.getVisibility() == View.VISIBLE) System.out.println("V " + indent + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + t);
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity main = startApp().get();
        Intent intent = openFromHub(main, "transport");
        Activity t = Robolectric.buildActivity(TransportActivity.class, intent).setup().get();
        RecyclerView rv = t.findViewById(R.id.recyclerview_transport);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        Thread.sleep(300); waitFor(() -> true);
        System.out.println("LINES " + rv.getAdapter().getItemCount() + " transports " + FabdroidApplication.getRepository().getAll("Transport").getCount() + " directions " + FabdroidApplication.getRepository().getAll("Direction").getCount());
        dump(t.getWindow().getDecorView(), "");
        TransportActivity ta = (TransportActivity) t;
        ta.mSearchView.setQuery("TRAM", false);
        waitFor(() -> true);
        System.out.println("FILTERED " + rv.getAdapter().getItemCount() + " suggestions " + ta.mSearchView.getSuggestionsAdapter().getCount());
        ta.mSearchView.setQuery("metro", false);
        waitFor(() -> true);
        System.out.println("FILTERED2 " + rv.getAdapter().getItemCount() + " empty " + t.findViewById(R.id.empty_layout).getVisibility());
        ta.mSearchView.setQuery("", false);
        waitFor(() -> true);
        System.out.println("FILTERED3 " + rv.getAdapter().getItemCount() + " empty " + t.findViewById(R.id.empty_layout).getVisibility());
        rv.getChildAt(0).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d + " items " + d.getListView().getAdapter().getCount());
        shadowOf(d).clickOnItem(0);
        Intent line = shadowOf(t).getNextStartedActivity();
        System.out.println("LINE " + line);
        Activity l = Robolectric.buildActivity(TransportLineActivity.class, line).setup().get();
        Thread.sleep(1500); waitFor(() -> true);
        System.out.println("STATIONS " + FabdroidApplication.getRepository().getAll("Station").getCount() + " schedules " + FabdroidApplication.getRepository().getAll("Schedule").getCount());
        dump(l.getWindow().getDecorView(), "");
        ListView lv = ((se.emilsjolander.stickylistheaders.StickyListHeadersListView) l.findViewById(R.id.my_lisyt)).getWrappedList();
        System.out.println("LV " + lv.getAdapter().getCount() + " children " + lv.getChildCount());
        l.findViewById(R.id.imageview_linebus).performClick();
        dump(l.getWindow().getDecorView(), "");
        l.onBackPressed();
        ((ViewGroup) lv.getChildAt(1)).getChildAt(0).performClick();
        Intent st = shadowOf(l).getNextStartedActivity();
        System.out.println("STATION " + st);
        Activity s = Robolectric.buildActivity(StationActivity.class, st).setup().get();
        dump(s.getWindow().getDecorView(), "");
        ListView sl = s.findViewById(R.id.listview_schedule);
        System.out.println("SCHEDULES " + sl.getAdapter().getCount());
    }
}
