/*
 * Drives MYViewPager from Lua with three MYViewGroup pages tagged p1 to p3, logging each
 * android_callback as code:argument into the title. Tests check that setCurPage waits 300 ms. They
 * check that scrolling reports code 0, and that settling on a new page reports code 1 with its
 * 1-based number. They also check that a drag which springs back settles silently, and how delPage
 * and delAllPage change the adapter and the child views.
 */
package com.LansaLix.plugins.MLView.MLViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MYViewPagerTest {

    /** Three tagged pages p1..p3; Lua's log gathers "code:first arg;" of each callback. */
    private static final String THREE_PAGES = "log = ''\n"
            + "function android_callback(h, code, a) log = log .. code .. ':' .. a .. ';' activity:setTitle(log) end\n"
            + "pager = luajava.newInstance('com.LansaLix.plugins.MLView.MLViewPager.MYViewPager', 300, 200, activity)\n"
            + "activity.rootView:addView(pager)\n"
            + "for i = 1, 3 do\n"
            + "  local g = luajava.newInstance('com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup', 300, 200, activity)\n"
            + "  g:setTag('p' .. i) pager:addPage(g)\n"
            + "end\n";

    /** Lets the smooth scroll run frame by frame until it settles. */
    private static void settle(MYViewPager pager) {
        // 40 frames of 16 ms make 640 ms in all, and calling computeScroll each frame moves the
        // scroller on.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private static String pagesShown(MYViewPager pager) {
        TreeSet<Object> tags = new TreeSet<Object>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each child wraps a page as its first child. Tags go into a sorted set, so the order
            // of the children does not matter.
            tags.add(((ViewGroup) pager.getChildAt(i)).getChildAt(0).getTag());
        }
        return tags.toString();
    }

    @Test
    public void luaSetsPageAfter300msAndHearsScrollAndSettledPage() throws Exception {
        MLinkBaseActivity activity = MLinkBaseActivityTest.start(THREE_PAGES);
        MYViewPager pager = (MYViewPager) activity.rootView.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());

        activity.doLuaString("pager:setCurPage(3)");
        // At 299 ms the delayed switch has not run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertEquals(0, pager.getCurrentItem());
        settle(pager);
        // Page 3 in Lua is index 2 in the pager.
        assertEquals(2, pager.getCurrentItem());
        String log = activity.getTitle().toString();
        assertTrue(log, log.startsWith("0:"));
        // The scroll reports code 0 first, and the settled page is reported last, 1-based, as 1:3.
        assertTrue(log, log.endsWith(";1:3;"));
    }

    @Test
    public void settleOnSamePageIsSilentAndPagesAreDeleted() throws Exception {
        MLinkBaseActivity activity = MLinkBaseActivityTest.start(THREE_PAGES + "pager:setCurPage(3)");
        MYViewPager pager = (MYViewPager) activity.rootView.getChildAt(0);
        settle(pager);

        // a drag that springs back to page 3 scrolls (code 0) but settles on no new page
        activity.doLuaString("log = ''");
        pager.beginFakeDrag();
        // A 50 px drag ends back on page 3.
        pager.fakeDragBy(50);
        pager.endFakeDrag();
        settle(pager);
        String log = activity.getTitle().toString();
        assertTrue(log, log.startsWith("0:"));
        assertFalse(log, log.contains("1:"));

        activity.doLuaString("pager:delPage(0)");
        // delPage(0) removes nothing, and the count stays 3.
        assertEquals(3, pager.getAdapter().getCount());
        // deleting the page on show: the one before it is shown, the deleted one is gone
        activity.doLuaString("pager:delPage(3)");
        assertEquals(2, pager.getAdapter().getCount());
        // After page 3 is deleted, index 1, which is page 2, is shown.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("[p1, p2]", pagesShown(pager));

        activity.doLuaString("pager:delAllPage()");
        assertEquals(0, pager.getAdapter().getCount());
        // No page views are left in the pager.
        assertEquals(0, pager.getChildCount());
    }
}
