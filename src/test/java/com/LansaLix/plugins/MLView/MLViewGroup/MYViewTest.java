/*
 * Builds a MYView with a MYDrawCell from Lua, adds drawmodel items to the cell and draws the view
 * into a bitmap-backed Canvas. It then reads back what Robolectric's legacy canvas shadow
 * recorded. The drawn helper also checks the view's bounds after layout, and that drawing resets
 * the cell's isUpdate flag, which the Lua view function set to true. One test covers text, lines,
 * a rounded rectangle and scaled images. The other covers a view given a position, items with no
 * text, and line widths of 2 and 0.
 */
package com.LansaLix.plugins.MLView.MLViewGroup;

import static com.LansaLix.plugins.MLFile.MYFileTest.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;
import com.LansaLix.plugins.MLFile.MYFileTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class MYViewTest {

    /** Lua: a MYView of w x h (placed at x, y if given) with a MYDrawCell on activity.rootView; item(kind, fields) adds a drawmodel item. */
    static final String LUA = MYFileTest.LUA
            + "function view(w, h, x, y) V = luajava.newInstance('com.LansaLix.plugins.MLView.MLViewGroup.MYView', activity, w, h)\n"
            + "  cell = luajava.newInstance('com.LansaLix.plugins.MLView.MLViewGroup.MYDrawCell') cell.isUpdate = true\n"
            + "  V.drawCell = cell if not x then activity.rootView:addView(V) else activity.rootView:addView(V,\n"
            + "  luajava.newInstance('android.widget.AbsoluteLayout$LayoutParams', w, h, x, y)) end end\n"
            + "function item(kind, fields) local o = luajava.newInstance('com.LansaLix.plugins.MLView.MLViewGroup.drawmodel.' .. kind)\n"
            + "  for k, v in pairs(fields) do o[k] = v end cell.mDrawCell:add(o) end\n";

    /** Starts the app with the script, lets it lay out, then draws the view it added into a canvas. */
    static ShadowLegacyCanvas drawn(String lua) throws Exception {
        MLinkBaseActivity activity = MLinkBaseActivityTest.start(LUA + lua);
        // Idle the main looper so that the view Lua added is measured and laid out before its
        // bounds are read.
        shadowOf(Looper.getMainLooper()).idle();
        MYView v = (MYView) activity.rootView.getChildAt(0);
        // Even when Lua gives an AbsoluteLayout position, as the second test does with 30, 20, the
        // view is expected at left 0 with its own width and height.
        assertEquals(0, v.getLeft());
        assertEquals(v.width, v.getRight());
        assertEquals(v.height, v.getBottom());
        // A canvas the size of the view, backed by a real bitmap, gives draw a target.
        Canvas canvas = new Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        // Lua set isUpdate to true, and drawing is expected to clear it.
        assertFalse(v.drawCell.isUpdate);
        return (ShadowLegacyCanvas) Shadow.extract(canvas);
    }

    @Test
    public void drawnViewFromLua() throws Exception {
        // A 6x4 image for the drawImage item.
        png("res/image/p.png", 6, 4);
        ShadowLegacyCanvas c = drawn("view(200, 100) cell.mDrawBgImg = I:CreateImage('images/clock_font.png')\n"
                + "item('drawString', {x = 5, y = 10, text = 'Hi', fontHeight = 12, fontColor = 0xff0000, FontStyle = 2})\n"
                + "item('drawStringRect', {x = 0, y = 30, width = 100, height = 40, text = 'abc', fontHeight = 10, lineSpac = 2})\n"
                + "item('drawLine', {x = 3, y = 0, x1 = 3, y1 = 50, color = 0x0000ff, lw = 3})\n"
                + "item('drawRect', {x = 10, y = 10, w = 50, h = 20, xr = 4, yr = 4, color = 0x123456, width = 2, isFill = true})\n"
                + "item('drawImage', {image = I:CreateImage('res/image/p.png'), x = 1, y = 2, width = 30, height = 20})");
        // Text events come in item order: drawString first, then drawStringRect.
        assertEquals("Hi", c.getDrawnTextEvent(0).text);
        assertEquals("abc", c.getDrawnTextEvent(1).text);
        // a vertical line of width 3 is drawn three times, shifted by -2, -1 and 0
        assertEquals(3, c.getLinePaintHistoryCount());
        // The first copy is shifted by -2, so the line from y 0 starts at -2. The second is
        // shifted by -1, so it ends at 50 - 1 = 49.
        assertEquals(-2f, c.getDrawnLine(0).startY, 0f);
        assertEquals(49f, c.getDrawnLine(1).stopY, 0f);
        // The rounded rect's right edge is x plus w, 10 + 50 = 60.
        assertEquals(60f, c.getDrawnRoundRect(0).rect.right, 0f);
        // The 640x576 asset background is scaled over the whole 200x100 view.
        assertTrue(c.getDescription().contains("with height=100.0 and width=200.0 taken from Rect(0, 0 - 640, 576)"));
        // The 6x4 p.png is scaled into 30x20 at (1, 2).
        assertTrue(c.getDescription().contains("p.png at (1,2) with height=20 and width=30 taken from Rect(0, 0 - 6, 4)"));
    }

    @Test
    public void pinnedBoundsSkippedTextAndLineWidths() throws Exception {
        ShadowLegacyCanvas c = drawn("view(50, 40, 30, 20)\n"
                + "item('drawString', {x = 1, y = 1, fontHeight = 8})\n"
                + "item('drawLine', {x = 0, y = 5, x1 = 40, y1 = 5, lw = 2})\n"
                + "item('drawLine', {x = 0, y = 9, x1 = 40, y1 = 9, lw = 0})\n"
                + "item('drawStringRect', {x = 1, y = 1, width = 9, height = 9, fontHeight = 8})\n"
                + "item('drawRect', {x = 1, y = 1, w = 5, h = 5, isFill = false})\n"
                + "item('drawString', {x = 2, y = 3, text = 'ok', fontHeight = 8})");
        // The drawString and drawStringRect items without text draw nothing, so only ok is
        // recorded.
        assertEquals(1, c.getTextHistoryCount());
        assertEquals("ok", c.getDrawnTextEvent(0).text);
        // a mostly horizontal line of width 2 is shifted along x by -1 and 0; width 0 draws nothing
        assertEquals(2, c.getLinePaintHistoryCount());
        // The first copy, shifted by -1, starts at x -1, and the second, unshifted, ends at 40.
        assertEquals(-1f, c.getDrawnLine(0).startX, 0f);
        assertEquals(40f, c.getDrawnLine(1).stopX, 0f);
        // The unfilled drawRect still draws one rounded rect.
        assertEquals(1, c.getRoundRectPaintHistoryCount());
    }
}
