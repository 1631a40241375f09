/*
 * Runs MLinkGroupActivity's window navigation from Lua and checks it through the events Lua hears.
 * MAIN, run by the launcher, starts the group with seq 100 and a left width of 120, and startGroup
 * builds that intent under Robolectric. android_callbackStatic appends 'tag code:seq ' to log on
 * each event, and on code 0 fills the group or window with a view group. lua() runs a script and
 * returns and clears the log, and shown() lists the attached windows.
 */
package com.LansaLix.plugins.MLView.MLinkGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MLinkGroupActivityTest {

    /** Logs the NavCtrl calls; builds the group (left view, root window 1) and each window. */
    private static final String MAIN = "log = ''\n"
            + "local VG = 'com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup'\n"
            + "function android_callbackStatic(tag, code, seq, win)\n"
            + "  log = log .. tag .. code .. ':' .. seq .. ' '\n"
            + "  if code == 0 and seq == 100 then\n"
            + "    group = win\n"
            + "    group:getLeftRootView():addView(luajava.newInstance(VG, 5, 5, group))\n"
            + "    group:pushRoot(1, -1, group)\n"
            + "  elseif code == 0 then\n"
            + "    win.rootView:addView(luajava.newInstance(VG, 5, 5, win))\n"
            + "  end\n"
            + "end\n"
            + "local intent = luajava.newInstance('android.content.Intent', activity,"
            + " luajava.bindClass('com.LansaLix.plugins.MLView.MLinkGroup.MLinkGroupActivity'))\n"
            + "local extras = luajava.newInstance('android.os.Bundle')\n"
            + "extras:putInt('seq', 100)\n"
            + "extras:putInt('leftWiewWidth', 120)\n"
            + "intent:putExtras(extras)\n"
            + "activity:startActivity(intent)\n";

    private MLinkBaseActivity launcher;
    private ActivityController<MLinkGroupActivity> controller;
    private MLinkGroupActivity group;

    @Before
    public void letLocalActivityManagerRun() {
        LocalActivityHost.letChildActivitiesRun();
    }

    /** Starts the app; the script starts the group, which the test then builds as the system would. */
    private void startGroup() throws Exception {
        startGroup(MAIN);
    }

    private void startGroup(String main) throws Exception {
        launcher = MLinkBaseActivityTest.start(main);
        // Robolectric only records the intent sent by MAIN's startActivity, so the test takes it
        // and builds the group from it.
        controller = Robolectric.buildActivity(MLinkGroupActivity.class, shadowOf(launcher).getNextStartedActivity());
        // setup() drives create, start and resume; the group's creation makes Lua log NavCtrl0:100
        // and push root window 1.
        group = controller.setup().get();
    }

    /** Runs Lua, lets the animations end, and returns (and clears) the NavCtrl calls Lua got. */
    private String lua(String script) {
        launcher.doLuaString(script);
        // One second of looper time lets animations and posted work finish, so the log holds every
        // event of the script.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The log lives in Lua, so it is copied out through the title and reset, which leaves the
        // next lua() call only new events.
        launcher.doLuaString("activity:setTitle(log) log = ''");
        return launcher.getTitle().toString().trim();
    }

    private MLinkGroupTemplate window(int seq) {
        // Windows are kept under their seq as a string id; the result is null when that window is
        // not open.
        return (MLinkGroupTemplate) group.getLocalActivityManager().getActivity("" + seq);
    }

    /** The windows whose views are on the group's screen. */
    private String shown() {
        String seqs = "";
        for (int seq = 1; seq <= 6; seq++) {
            MLinkGroupTemplate w = window(seq);
            // A window counts as shown while its decor view has a parent in the group; seqs join
            // in ascending order.
            if (w != null && w.getWindow().getDecorView().getParent() != null) {
                seqs += seq;
            }
        }
        return seqs;
    }

    @Test
    public void multiWindowNavigationFromLua() throws Exception {
        startGroup();
        // An empty script only drains the startup events: code 0 for the group (seq 100), then
        // code 0 for window 1.
        assertEquals("NavCtrl0:100 NavCtrl0:1", lua(""));
        assertEquals(1, group.getLeftRootView().getChildCount());
        assertEquals("1", shown());
        View container = (View) window(1).getWindow().getDecorView().getParent();
        // The window's container starts after the 120-pixel left view set by leftWiewWidth, and
        // window 1's root view takes the remaining width.
        assertEquals(120, container.getLeft());
        assertEquals(group.screenWidth - 120, window(1).rootView.mWidth);
        assertEquals(1, window(1).rootView.getChildCount());

        assertEquals("NavCtrl2:1 NavCtrl0:2", lua("group:push(2, 0, group)"));
        assertEquals("2", shown());
        assertEquals(1, window(2).rootView.getChildCount());
        // In these traces a window leaving the screen logs code 2, one shown again logs code 1, a
        // new one logs code 0 and a destroyed one logs code 3.
        assertEquals("NavCtrl2:2 NavCtrl1:1 NavCtrl3:2", lua("group:pop(0)"));
        assertEquals("1", shown());

        assertEquals("NavCtrl2:1 NavCtrl0:2", lua("group:push(2, 0, group)"));
        assertEquals("NavCtrl2:2 NavCtrl0:3", lua("group:push(3, -1, group)"));
        assertEquals("3", shown());
        // The call goes back to window 1: window 3 leaves, 3 and then 2 are destroyed, and 1 is
        // shown.
        assertEquals("NavCtrl2:3 NavCtrl3:3 NavCtrl3:2 NavCtrl1:1", lua("group:popOfViewCtrl(1, 0)"));
        assertEquals("1", shown());

        // Pausing logs code 2 for window 1 and then the group; resuming logs code 1 for both.
        controller.pause().resume();
        assertEquals("NavCtrl2:1 NavCtrl2:100 NavCtrl1:1 NavCtrl1:100", lua(""));

        assertEquals("NavCtrl2:1 NavCtrl3:1", lua("group:pop(-1)"));
        assertTrue(group.isFinishing());
    }

    @Test
    public void pushRootKeepsRootsAndDropsPushedWindows() throws Exception {
        startGroup();
        lua("");
        assertEquals("NavCtrl2:1 NavCtrl0:2", lua("group:push(2, -1, group)"));
        // a new root: the windows pushed above the roots are popped and destroyed first
        assertEquals("NavCtrl2:2 NavCtrl1:1 NavCtrl3:2 NavCtrl2:1 NavCtrl0:5", lua("group:pushRoot(5, -1, group)"));
        assertEquals("5", shown());
        // a root already there is shown again, not created again, and becomes the last root
        assertEquals("NavCtrl2:5 NavCtrl1:1", lua("group:pushRoot(1, -1, group)"));
        assertEquals("1", shown());
        assertEquals("NavCtrl2:1 NavCtrl0:6", lua("group:push(6, 0, group)"));
        assertEquals("NavCtrl2:6 NavCtrl1:1 NavCtrl3:6", lua("group:pop(0)"));
        assertEquals("1", shown());
        // with only roots left, pop destroys them all and closes the group
        assertEquals("NavCtrl2:1 NavCtrl3:1 NavCtrl3:5", lua("group:pop(0)"));
        assertTrue(group.isFinishing());
        // Destroying the finished group logs code 3 for seq 100 itself.
        controller.destroy();
        assertEquals("NavCtrl3:100", lua(""));
    }

    @Test
    public void groupClosedBeforeAnyWindowIsShown() throws Exception {
        // Lua hears the group's creation but pushes no window
        startGroup(MAIN.replace("group:pushRoot(1, -1, group)", ""));
        controller.pause().stop().destroy();
        assertEquals("NavCtrl0:100 NavCtrl2:100 NavCtrl3:100", lua(""));
    }
}
