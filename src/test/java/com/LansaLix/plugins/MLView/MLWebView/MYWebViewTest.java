/*
 * Checks, under Robolectric, how a MYWebView made from a Lua script loads pages and how a page's
 * JavaScript reaches the script's android_callback. Each test puts files into
 * MLinkBaseActivity.workPath, starts the activity with NEW_WEB plus its own script, and reads the
 * view back as the root view's first child. It then checks the shadow's last loaded URL and its
 * registered JavaScript interfaces, and reads each callback result from the activity title, which
 * the Lua callback sets.
 */
package com.LansaLix.plugins.MLView.MLWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.JavascriptInterface;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class MYWebViewTest {

    /**
     * Builds the view at 300 by 200, with the true flag and the activity passed as they stand, and
     * adds it as the root view's only child, which web() relies on.
     */
    private static final String NEW_WEB = "web = luajava.newInstance("
            + "'com.LansaLix.plugins.MLView.MLWebView.MYWebView', 300, 200, true, activity)\n"
            + "activity.rootView:addView(web)\n";

    /** As the WebView's bridge does from SDK 17 on: a page reaches only methods marked @JavascriptInterface. */
    private static void pageCalls(Object bridge, String method, String arg) throws Exception {
        // getMethod throws NoSuchMethodException when there is no public method of that name
        // taking one String; an unmarked method is skipped silently, so the test's title check
        // then fails.
        Method m = bridge.getClass().getMethod(method, String.class);
        if (m.isAnnotationPresent(JavascriptInterface.class)) {
            m.invoke(bridge, arg);
        }
    }

    private static MYWebView web(MLinkBaseActivity activity) {
        return (MYWebView) activity.rootView.getChildAt(0);
    }

    @Test
    public void luaLoadsWorkPathPageAndPageScriptCallsBackThroughNative() throws Exception {
        // The empty file must exist before the script runs, because LoadFile looks in workPath
        // first.
        new File(MLinkBaseActivity.workPath, "page.html").createNewFile();
        // h equals web:hashcode() here, so the title becomes 'web', then the code and the value,
        // joined by commas.
        MLinkBaseActivity activity = MLinkBaseActivityTest.start(NEW_WEB
                + "function android_callback(h, code, val) activity:setTitle((h == web:hashcode() and 'web' or h) .. ',' .. code .. ',' .. val) end\n"
                + "web:LoadFile('page.html')");
        MYWebView web = web(activity);
        assertEquals("file://" + MLinkBaseActivity.workPath + "/page.html", shadowOf(web).getLastLoadedUrl());

        // 'Native' is registered without any onRegisterJavaScript call; its call reaches Lua with
        // code 1 and the page's string.
        pageCalls(shadowOf(web).getJavascriptInterface("Native"), "call", "hello");
        assertEquals("web,1,hello", activity.getTitle().toString());
    }

    @Test
    public void loadRulesAndRegisteredInterfaceName() throws Exception {
        new File(MLinkBaseActivity.workPath, "dir.html").mkdir();
        MLinkBaseActivity activity = MLinkBaseActivityTest.start(NEW_WEB);
        MYWebView web = web(activity);

        // a directory of that name is neither loaded nor replaced by the asset
        activity.doLuaString("activity.rootView:getChildAt(0):LoadFile('dir.html')");
        assertNull(shadowOf(web).getLastLoadedUrl());
        // no file in workPath: the asset of that name, also through LoadHtml
        activity.doLuaString("activity.rootView:getChildAt(0):LoadHtml('sub/index.html')");
        assertEquals("file:///android_asset/sub/index.html", shadowOf(web).getLastLoadedUrl());
        activity.doLuaString("activity.rootView:getChildAt(0):LoadUrl('http://localhost:8080/a')");
        assertEquals("http://localhost:8080/a", shadowOf(web).getLastLoadedUrl());

        // Adds a second name; this callback drops the code, so the title is 'web' followed by the
        // value.
        activity.doLuaString("activity.rootView:getChildAt(0):onRegisterJavaScript('Bridge')"
                + " function android_callback(h, code, val) activity:setTitle((h == web:hashcode() and 'web' or h) .. val) end");
        // each name holds a bridge with call, not the view itself; its call reaches Lua as the view's
        for (String name : new String[]{"Bridge", "Native"}) {
            Object bridge = shadowOf(web).getJavascriptInterface(name);
            assertFalse(bridge instanceof View);
            pageCalls(bridge, "call", name);
            // The loop expects 'webBridge', then 'webNative'.
            assertEquals("web" + name, activity.getTitle().toString());
        }
    }
}
