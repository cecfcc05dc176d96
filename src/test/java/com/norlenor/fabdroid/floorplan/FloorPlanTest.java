/*
 * Tests the floor-plan viewers. A screen is opened from the hub, and the test waits until the plan
 * image is downloaded into the TouchImageView inside rlImageview. Taps are given as fractions of
 * the image, scaled by its intrinsic size and mapped through the current image matrix to screen
 * coordinates. A tap inside a block shows a "fragment_alert" dialog listing that block's places,
 * and choosing one starts the directory card. Other tests cover zooming onto a place opened from
 * its card, the error when the large image is missing, and the older viewer.
 */
package com.norlenor.fabdroid.floorplan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.norlenor.fabdroid.AppTestCase;
import com.norlenor.fabdroid.R;
import com.norlenor.fabdroid.activities.indoormap.ImageViewTouchEventActivity;
import com.norlenor.fabdroid.activities.indoormap.IndoorMapImageViewActivity;
import com.norlenor.fabdroid.activities.indoormap.TouchImageView;
import com.norlenor.fabdroid.activities.map.DirectoryV2ActivityRefactor;
import com.norlenor.fabdroid.base.BaseImageViewActivity;
import com.norlenor.fabdroid.bean.Directory;
import com.norlenor.fabdroid.bean.Feature;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;

public class FloorPlanTest extends AppTestCase {

    /** The plan shown once its image is downloaded and laid out. */
    private static TouchImageView shownPlan(Activity screen) {
        RelativeLayout frame = screen.findViewById(R.id.rlImageview);
        // The frame must hold exactly one child, and it must already have a drawable.
        waitFor(() -> frame.getChildCount() == 1 && ((TouchImageView) frame.getChildAt(0)).getDrawable() != null);
        // Idling lets pending layout and matrix setup finish before any positions are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return (TouchImageView) frame.getChildAt(0);
    }

    /** Where a point of the plan (fractions of its width and height) is on the screen. */
    private static float[] onScreen(TouchImageView plan, float x, float y) {
        // A fraction times the intrinsic size gives image coordinates; for example, 0.2 of a 240
        // px wide image gives 48.
        float[] point = {x * plan.getDrawable().getIntrinsicWidth(), y * plan.getDrawable().getIntrinsicHeight()};
        // mapPoints applies the current zoom and pan, so the tap lands on that image point however
        // the plan is fitted.
        plan.getImageMatrix().mapPoints(point);
        return point;
    }

    private static void tap(TouchImageView plan, float x, float y) {
        float[] point = onScreen(plan, x, y);
        long now = SystemClock.uptimeMillis();
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        // A down and an up at the same point, 50 ms apart, make a single tap. The 400 ms idle then
        // lets delayed tap handling run.
        plan.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aBlockOfThePlanListsItsPlacesAndOneOpensItsCard() {
        Activity main = startApp().get();
        Intent intent = openFromHub(main, "floor_plan");
        assertEquals(ImageViewTouchEventActivity.class.getName(), intent.getComponent().getClassName());
        ImageViewTouchEventActivity screen = Robolectric.buildActivity(ImageViewTouchEventActivity.class, intent).setup().get();
        TouchImageView plan = shownPlan(screen);
        assertEquals(240, plan.getDrawable().getIntrinsicWidth());

        tap(plan, 0.2f, 0.3f);
        DialogFragment places = (DialogFragment) screen.getFragmentManager().findFragmentByTag("fragment_alert");
        ListView names = ((AlertDialog) places.getDialog()).getListView();
        // The block at this point holds two places, listed in this order.
        assertEquals(2, names.getCount());
        assertEquals("Les Amis du Parc", names.getItemAtPosition(0));
        assertEquals("Club de football de Saint-Martin", names.getItemAtPosition(1));

        // The view passed is null; only the position picks the place.
        names.performItemClick(null, 1, 1);
        Intent card = nextStarted(screen, DirectoryV2ActivityRefactor.class);
        assertEquals("Club de football de Saint-Martin", ((Directory) card.getParcelableExtra("PARAM_DIRECTORY")).name);
        // The card also receives the feature, whose kind is "directory".
        assertEquals("directory", ((Feature) card.getParcelableExtra("PARAM_FEATURE")).kind);
    }

    @Test
    public void aTapOutsideTheBlocksOpensNothing() {
        Activity main = startApp().get();
        ImageViewTouchEventActivity screen = Robolectric.buildActivity(ImageViewTouchEventActivity.class,
                openFromHub(main, "floor_plan")).setup().get();
        tap(shownPlan(screen), 0.5f, 0.8f);
        assertEquals(null, screen.getFragmentManager().findFragmentByTag("fragment_alert"));
    }

    @Test
    public void openedFromACardThePlanZoomsOntoThePlacesBlock() {
        Activity main = startApp().get();
        Feature floorPlan = openFromHub(main, "floor_plan").getParcelableExtra(BaseImageViewActivity.PARAM_FEATURE);
        // Starts the viewer focused on place 1612. The intent is taken from what main started and
        // used to build the screen.
        BaseImageViewActivity.newInstance(main, ImageViewTouchEventActivity.class, floorPlan, 1612);
        ImageViewTouchEventActivity screen = Robolectric.buildActivity(ImageViewTouchEventActivity.class,
                nextStarted(main, ImageViewTouchEventActivity.class)).setup().get();
        TouchImageView plan = shownPlan(screen);

        float[] block = onScreen(plan, 0.525f, 0.25f);
        // The place's block point must map to the view centre, within 1 px on each axis.
        assertEquals(plan.getWidth() / 2f, block[0], 1f);
        assertEquals(plan.getHeight() / 2f, block[1], 1f);
    }

    @Test
    public void aPlanWithoutItsLargeImageShowsADownloadError() throws Exception {
        Activity main = startApp().get();
        JSONArray plans = new JSONArray(BackendServer.collection("floor_plans"));
        // Removes the "4096" entry from the first plan's image URLs, so the viewer finds no large
        // image to download.
        plans.getJSONObject(0).getJSONObject("image_urls").remove("4096");
        BackendServer.put("floor_plans", plans.toString());
        ImageViewTouchEventActivity screen = Robolectric.buildActivity(ImageViewTouchEventActivity.class,
                openFromHub(main, "floor_plan")).setup().get();

        waitFor(() -> "Erreur de téléchargement du plan".equals(ShadowToast.getTextOfLatestToast()));
        // After the error toast, no plan view is added to the frame.
        assertEquals(0, ((RelativeLayout) screen.findViewById(R.id.rlImageview)).getChildCount());
    }

    @Test
    public void theOlderViewerShowsThePlanAndItsBlocks() {
        Activity main = startApp().get();
        IndoorMapImageViewActivity screen = Robolectric.buildActivity(IndoorMapImageViewActivity.class,
                openFromHub(main, "floor_plan")).setup().get();
        TouchImageView plan = shownPlan(screen);

        // The older viewer maps taps to blocks the same way and lists this block's place.
        tap(plan, 0.8f, 0.3f);
        DialogFragment places = (DialogFragment) screen.getFragmentManager().findFragmentByTag("fragment_alert");
        assertEquals("Librairie Page et Plume", ((AlertDialog) places.getDialog()).getListView().getItemAtPosition(0));
    }
}
