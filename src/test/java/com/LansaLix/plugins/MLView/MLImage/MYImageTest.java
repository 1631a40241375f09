/*
 * Runs Lua scripts through MYFileTest.run, which gathers each add() value into one '|'-joined
 * string, to check how MYImage loads, builds, caches, clears and compresses images. The first test
 * covers written files and assets, images made from a size or from base64 text, the two
 * cache-clearing calls and JPEG compression. The second covers missing, undecodable and oversized
 * sources, and reloading after imgClear.
 */
package com.LansaLix.plugins.MLView.MLImage;

import static com.LansaLix.plugins.MLFile.MYFileTest.png;
import static com.LansaLix.plugins.MLFile.MYFileTest.run;
import static org.junit.Assert.assertEquals;

import com.LansaLix.core.MLinkBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MYImageTest {

    /**
     * Lua helper that hands any arguments to a MYImage constructor, so one script can try the
     * size-and-flag form and the base64 form.
     */
    static final String NEW = "local function new(...) return luajava.newInstance("
            + "'com.LansaLix.plugins.MLView.MLImage.MYImage', ...) end\n";

    @Test
    public void imagesFromLua() throws Exception {
        png("res/image/p.png", 60, 40);
        String got = run(NEW + "local a = I:CreateImage('res/image/p.png') add(a:imgGetWidth()) add(a:imgGetHeight())\n"
                + "local b = I:CreateImage('images/clock_font.png') add(b:imgGetWidth()) add(b:imgGetHeight())\n"
                + "local one = new(1, 1, false) add(one.mBitmap) add(I.imagemap:containsKey(tostring(one:hashcode())))\n"
                + "local buf = new(8, 6, true) add(buf.mBitmap) add(buf:imgGetWidth())\n"
                + "local full = new(8, 6, false) add(full.mBitmap:getHeight()) add(full:getSrc():getHeight())\n"
                + "local d = new(F:appBase64File('res/image/p.png', activity), 'png') add(d:imgGetWidth())\n"
                + "I:clearImageOfKey('res/image/p.png') add(a.mBitmap) add(b.mBitmap ~= nil)\n"
                + "I:clearAllImageCache() add(b.mBitmap) add(full.mBitmap) add(d.mBitmap ~= nil)\n"
                + "add(I:compress('p.png', 15, 15, 'small.jpg'))");
        // Read in order: p.png is 60x40 and the asset 640x576. new(1,1,false) has no bitmap yet is
        // kept in imagemap under its hashcode. new(8,6,true) has no bitmap but is 8 wide, and
        // new(8,6,false) has a 6-high bitmap. The base64 copy of p.png is 60 wide. Clearing
        // p.png's key drops only a's bitmap. Clearing all drops b's and full's but not d's, and
        // compress answers true.
        assertEquals("60|40|640|576|nil|true|nil|8|6|6|60|nil|true|nil|nil|true|true", got);
        // 60x40 into 15x15 samples by the larger ratio, 4, and is always written as JPEG
        BufferedImage small = ImageIO.read(new File(MLinkBaseActivity.workPath, "res/image/small.jpg"));
        assertEquals(15, small.getWidth());
        assertEquals(10, small.getHeight());
    }

    @Test
    public void missingBadAndOversizedSourcesAndReload() throws Exception {
        png("big.png", 1000, 200);
        String got = run(NEW + "local m = I:CreateImage('none.png') add(m:imgGetWidth()) add(I.imagemap:containsKey('none.png'))\n"
                + "add(new('not base64!', 'png'):imgGetWidth())\n"
                // a file larger than the 320x470 screen is decoded at a sample size that fits it
                + "local big = I:CreateImage('big.png') add(big:imgGetWidth()) add(big:imgGetHeight())\n"
                // cleared images load again on demand, from workPath and from assets
                + "local a = I:CreateImage('images/clock_font.png') big:imgClear() a:imgClear()\n"
                + "add(big:getSrc():getWidth()) add(a:getSrc():getWidth())");
        // none.png gives width -1 and is not cached, and bad base64 also gives -1. The 1000x200
        // file is read at a quarter, 250x50, since half would still be 500 px wide. After
        // imgClear, getSrc reloads big at 250 and the asset at 640.
        assertEquals("-1|false|-1|250|50|250|640", got);
    }
}
