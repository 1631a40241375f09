/*
 * Runs MYMapView in a full Robolectric activity. start writes main.lua, which places a 400x300 map
 * and routes android_callback into the title, and then builds the activity. Tests add markers from
 * Lua as JSON, find their pixel positions through the map projection and tap them with synthetic
 * touches. They then read the info window, a Button that becomes the MapView's only child;
 * clicking it sends the MYMapView hash, code 1 and the marker tag to Lua. Further tests cover
 * replacing markers, pause, resume and destroy, the window's offset, and lists that fail.
 */
package com.LansaLix.plugins.MLView.MLMapView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.LansaLix.core.MLinkBaseActivity;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class MYMapViewTest {

    /** main.lua puts a 400x300 map on the screen and writes android_callback into the title. */
    private static final String MAIN = "map = luajava.newInstance('com.LansaLix.plugins.MLView.MLMapView.MYMapView', 400, 300, activity)\n"
            + "activity.rootView:addView(map)\n"
            + "function android_callback(hash, code, tag) activity:setTitle(hash .. ' ' .. code .. ' ' .. tag) end";

    /**
     * Kept so that a test can drive the activity through pause, resume, stop and destroy.
     */
    private ActivityController<MLinkBaseActivity> controller;

    private MLinkBaseActivity start() throws Exception {
        // main.lua must be in place before setup, since the activity runs it as it starts.
        try (FileWriter w = new FileWriter(new File(MLinkBaseActivity.workPath, "main.lua"))) {
            w.write(MAIN);
        }
        controller = Robolectric.buildActivity(MLinkBaseActivity.class).setup();
        return controller.get();
    }

    private static MapView mapOf(MLinkBaseActivity activity) {
        // The MapView is the MYMapView's first child.
        return (MapView) ((MYMapView) activity.rootView.getChildAt(0)).getChildAt(0);
    }

    private static void annotate(MLinkBaseActivity activity, String infos) {
        // Wraps the points into the infos array, then idles the main looper so that work the map
        // posts has run before the test looks.
        activity.doLuaString("map:addAnnotation('{\"infos\":[" + infos + "]}')");
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Point screen(MapView map, double lat, double lon) {
        // Converts a coordinate to pixels in the map view, so taps land on markers wherever the
        // map is centred.
        return map.getMap().getProjection().toScreenLocation(new LatLng(lat, lon));
    }

    /** Taps the map at p; answers the info window shown then. */
    private static Button tap(MapView map, Point p) {
        // A down and an up at one point and one time make a plain tap.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A tap is expected to leave exactly one info window as a child, and this check also
        // guards the cast below.
        assertEquals(1, map.getChildCount());
        return (Button) map.getChildAt(0);
    }

    @Test
    public void markersInfoWindowAndLuaCallback() throws Exception {
        MLinkBaseActivity activity = start();
        MapView map = mapOf(activity);
        annotate(activity, "{\"lat\":30,\"lon\":120,\"str\":\"A\",\"tag\":\"a\"},"
                + "{\"lat\":30.01,\"lon\":120.01,\"str\":\"B\",\"tag\":\"b\"}");
        // centred on the last point
        assertEquals(new Point(200, 150), screen(map, 30.01, 120.01));

        Button window = tap(map, screen(map, 30, 120));
        assertEquals("A", window.getText().toString());
        window.performClick();
        // The title carries the MYMapView's hash, code 1 and A's tag.
        assertEquals(activity.rootView.getChildAt(0).hashCode() + " 1 a", activity.getTitle().toString());
        // B, the last point, sits at the centre. Its window replaces A's, since tap again finds
        // only one child.
        assertEquals("B", tap(map, new Point(200, 150)).getText().toString());

        activity.doLuaString("map:closeInfoWindow()");
        assertEquals(0, map.getChildCount());
    }

    @Test
    public void newAnnotationsTakeOldMarkersOffAndAnUnlistedMarkerReportsNoTag() throws Exception {
        MLinkBaseActivity activity = start();
        MapView map = mapOf(activity);
        annotate(activity, "{\"lat\":30,\"lon\":120,\"str\":\"A\",\"tag\":\"a\"}");
        annotate(activity, "{\"lat\":30,\"lon\":120.01,\"str\":\"C\",\"tag\":\"c\"},{\"lat\":30,\"lon\":119.99,\"str\":\"D\"}");
        // The second list replaces the first, and C's window is opened and clicked.
        tap(map, screen(map, 30, 120.01)).performClick();
        // no marker is left where A stood, so C's window stays
        assertEquals("C", tap(map, screen(map, 30, 120)).getText().toString());
        // D, left off the list for its missing tag, reports no earlier point's tag
        activity.setTitle("");
        tap(map, screen(map, 30, 119.99)).performClick();
        assertEquals("", activity.getTitle().toString());
    }

    @Test
    public void activityLifecycleReachesTheMap() throws Exception {
        MLinkBaseActivity activity = start();
        MapView map = mapOf(activity);
        annotate(activity, "{\"lat\":30,\"lon\":120,\"str\":\"A\",\"tag\":\"a\"}");
        tap(map, new Point(200, 150));

        controller.pause();
        // The map's willNotDraw flag shows that the activity's pause and resume reached it.
        assertTrue(map.willNotDraw());
        controller.resume();
        assertFalse(map.willNotDraw());
        controller.pause().stop().destroy();
        // After destroy, no info window is left on the map.
        assertEquals(0, map.getChildCount());
    }

    @Test
    public void windowOffsetAndAnnotationErrorPaths() throws Exception {
        MLinkBaseActivity activity = start();
        MapView map = mapOf(activity);
        annotate(activity, "{\"lat\":30,\"lon\":120,\"str\":\"A\",\"tag\":\"a\"}");
        // the window stands 47 pixels above its marker
        Button window = tap(map, new Point(200, 150));
        // The window's bottom is at 150 - 47 = 103, and its centre is on the marker's x of 200.
        assertEquals(150 - 47, window.getBottom());
        assertEquals(200, (window.getLeft() + window.getRight()) / 2);

        // an empty list, a point missing its tag, and text that is no JSON leave the centre
        annotate(activity, "");
        assertEquals(new Point(200, 150), screen(map, 30, 120));
        annotate(activity, "{\"lat\":30,\"lon\":120.01,\"str\":\"C\",\"tag\":\"c\"},{\"lat\":30,\"lon\":120.02,\"str\":\"D\"}");
        assertEquals(new Point(200, 150), screen(map, 30, 120));
        // points before the faulty one stay on the map with their titles
        assertEquals("C", tap(map, screen(map, 30, 120.01)).getText().toString());
        activity.doLuaString("map:addAnnotation('no json')");
        assertEquals(new Point(200, 150), screen(map, 30, 120));
    }
}
