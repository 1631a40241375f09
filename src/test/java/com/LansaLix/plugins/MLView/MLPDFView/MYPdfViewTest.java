package com.LansaLix.plugins.MLView.MLPDFView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

/**
 * PdfRenderer cannot open a file under Robolectric, so the test that shows a PDF plays it with the
 * shadows below. A file that is no PDF fails on a device as it does here.
 */
@RunWith(RobolectricTestRunner.class)
public class MYPdfViewTest {

    private static final String MAIN = "log = ''\n"
            + "function android_callback(hash, code, status) log = log .. code .. ':' .. status .. ' ' end\n"
            + "function open(path)\n"
            + "  local pdf = luajava.newInstance('com.LansaLix.plugins.MLView.MLPDFView.MYPdfView', path, 300, 400, activity)\n"
            + "  activity.rootView:addView(pdf)\n"
            + "  return pdf\n"
            + "end\n";

    /** Plays PdfRenderer: any file has two pages of 200 x 100. */
    @Implements(PdfRenderer.class)
    public static class TwoPageRenderer {
        static volatile boolean closed;
        @RealObject PdfRenderer real;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) {
            closed = false;
        }

        @Implementation
        protected int getPageCount() {
            return 2;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
            closed = true;
        }
    }

    /** A page of 200 x 100 that renders as one blue area. */
    @Implements(PdfRenderer.Page.class)
    public static class BluePage {
        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return 200;
        }

        @Implementation
        protected int getHeight() {
            return 100;
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
            bitmap.eraseColor(Color.BLUE);
        }

        @Implementation
        protected void close() {
        }
    }

    private MLinkBaseActivity activity;

    private void start(String... files) throws Exception {
        for (int i = 0; i < files.length; i += 2) {
            try (FileWriter w = new FileWriter(new File(MLinkBaseActivity.workPath, files[i]))) {
                w.write(files[i + 1]);
            }
        }
        activity = MLinkBaseActivityTest.start(MAIN);
    }

    /** Runs Lua (which sets the title when it gets to its end), lets the rendering thread finish,
     *  and returns that title with the statuses Lua got. */
    private String lua(String script) throws Exception {
        activity.setTitle("");
        activity.doLuaString(script + "\nactivity:setTitle('ran')");
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        String ran = activity.getTitle().toString();
        activity.doLuaString("activity:setTitle(log) log = ''");
        return (ran + " " + activity.getTitle()).trim();
    }

    private ViewGroup pdf(int index) {
        return (ViewGroup) activity.rootView.getChildAt(index);
    }

    @Test
    @Config(shadows = {TwoPageRenderer.class, BluePage.class})
    public void pdfShowsEachPageAtTheViewWidthAndDestroyClosesIt() throws Exception {
        start("doc.pdf", "%PDF-1.4");
        // statuses reach Lua with callback code 1: started, done
        assertEquals("ran 1:0 1:1", lua("pdf = open('doc.pdf')"));
        ViewGroup scroll = (ViewGroup) pdf(0).getChildAt(0);
        ViewGroup pages = (ViewGroup) scroll.getChildAt(0);
        assertEquals(2, pages.getChildCount());
        for (int i = 0; i < 2; i++) {
            ImageView page = (ImageView) pages.getChildAt(i);
            // the view's width, and the height that keeps the page's 2:1 proportions
            assertEquals(300, page.getLayoutParams().width);
            assertEquals(150, page.getLayoutParams().height);
            Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
            assertEquals(Color.BLUE, shown.getPixel(299, 149));
        }
        assertEquals("ran", lua("pdf:onPdfDestory()"));
        assertEquals(0, scroll.getChildCount());
        assertTrue(TwoPageRenderer.closed);
    }

    @Test
    public void fileThatIsNoPdfReportsFailureAndDestroysOnce() throws Exception {
        start("doc.pdf", "not a pdf");
        // Base's scrolling view is shown; the statuses reach Lua with callback code 1: started, failed
        assertEquals("ran 1:0 1:2", lua("pdf = open('doc.pdf')"));
        assertEquals(1, pdf(0).getChildCount());
        assertEquals(400, pdf(0).getChildAt(0).getLayoutParams().height);
        assertEquals(1, ((ViewGroup) pdf(0).getChildAt(0)).getChildCount());
        // onPdfDestory drops the pages; detaching afterwards does not destroy Base again
        assertEquals("ran", lua("pdf:onPdfDestory()"));
        assertEquals(0, ((ViewGroup) pdf(0).getChildAt(0)).getChildCount());
        assertEquals("ran", lua("activity.rootView:removeView(pdf)"));
    }

    @Test
    public void missingOrEmptyFileStaysEmptyAndDetachDestroysOnce() throws Exception {
        start("empty.pdf", "", "doc.pdf", "not a pdf");
        assertEquals("ran", lua("open('none.pdf') open('empty.pdf')"));
        assertEquals(0, pdf(0).getChildCount());
        assertEquals(0, pdf(1).getChildCount());
        // detaching destroys Base, so nothing more is reported; a later onPdfDestory does nothing
        assertEquals("ran", lua("pdf = open('doc.pdf') pages = pdf:getChildAt(0)"
                + " activity.rootView:removeView(pdf) pdf:onPdfDestory()"));
        assertEquals("ran pages 0", lua("log = 'pages ' .. pages:getChildCount()"));
    }
}
