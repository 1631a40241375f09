/*
 * Robolectric tests for script launch and callbacks. start writes main.lua into workPath before
 * building the launcher, so each test's script runs during setup with the global activity bound.
 * The activity title carries the values that the script reports back.
 */
package com.LansaLix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class MLinkBaseActivityTest {

    /** Writes main.lua into workPath and starts the launcher, as the app starts. */
    public static MLinkBaseActivity start(String mainLua) throws Exception {
        try (FileWriter w = new FileWriter(new File(MLinkBaseActivity.workPath, "main.lua"))) {
            w.write(mainLua);
        }
        // setup drives create, start and resume, so the script has already run when this returns.
        return Robolectric.buildActivity(MLinkBaseActivity.class).setup().get();
    }

    @Test
    public void workPathMainRunsAtLaunchWithActivityBound() throws Exception {
        MLinkBaseActivity activity = start("activity:setTitle('started ' .. activity.screenWidth)\n"
                + "activity.rootView:addView(luajava.newInstance("
                + "'com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup', 5, 5, activity))");
        assertEquals("started " + activity.screenWidth, activity.getTitle().toString());
        assertTrue(activity.rootView.getChildAt(0) instanceof MYViewGroup);
        // isoncreate is still true after the first resume.
        assertTrue(activity.isoncreate);
    }

    @Test
    public void assetMainRunsWhenWorkPathHasNone() {
        // Expects no main.lua in workPath, so the launcher falls back to the bundled script, whose
        // printed output is captured here.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Robolectric.buildActivity(MLinkBaseActivity.class).setup();
        } finally {
            // Restored in finally, so a failing launch does not leave System.out redirected.
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("main.lua started"));
    }

    @Test
    public void callbacksReachLuaAlsoFromAnotherThread() throws Exception {
        final MLinkBaseActivity activity = start(
                "function android_callback(...) activity:setTitle(table.concat({...}, ',')) end\n"
                + "function android_callbackStatic(...) activity:setTitle(table.concat({...}, ';')) end");
        final MYViewGroup plugin = new MYViewGroup(10, 10, activity);
        activity.callback(plugin, 2, "a", 7);
        // android_callback receives the plugin's hashCode, then the code, then each value, which
        // gives hash,2,a,7.
        assertEquals(plugin.hashCode() + ",2,a,7", activity.getTitle().toString());
        // A null value array adds nothing after the code.
        activity.callback(plugin, 0, (Object[]) null);
        assertEquals(plugin.hashCode() + ",0", activity.getTitle().toString());

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                activity.callback(plugin, 1, "off main");
            }
        });
        worker.start();
        worker.join();
        // The worker's callback is checked only after the main looper has drained its queue.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(plugin.hashCode() + ",1,off main", activity.getTitle().toString());

        activity.callbackStatic("NavCtrl", 3, new Object[]{4});
        // callbackStatic passes the name where callback passes a hash.
        assertEquals("NavCtrl;3;4", activity.getTitle().toString());
    }
}
