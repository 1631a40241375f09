/*
 * Tests MYShare called from Lua. showShare opens a system chooser around an ACTION_SEND intent,
 * and the authorize calls report either a signed-in ShareSDK account or an error through
 * android_callbackStatic. The script from start appends each callback as a "tag code msg" line to
 * the Lua global log and shows the log as the title, so tests read every callback in order, and
 * setting log to '' clears it. share runs one showShare and unwraps the send intent from the
 * chooser.
 */
package com.LansaLix.plugins.MLShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MYShareTest {

    /** main.lua binds MYShare and writes each android_callbackStatic as a line of the title. */
    private static MLinkBaseActivity start() throws Exception {
        return MLinkBaseActivityTest.start("share = luajava.bindClass('com.LansaLix.plugins.MLShare.MYShare')\n"
                + "log = ''\n"
                + "function android_callbackStatic(tag, code, msg)\n"
                + "  log = log .. tag .. ' ' .. code .. ' ' .. tostring(msg) .. '\\n'\n"
                + "  activity:setTitle(log)\n"
                + "end");
    }

    /** Shares from Lua with the given image path; answers the intent inside the chooser opened. */
    private static Intent share(MLinkBaseActivity activity, String imagePath) {
        // Arguments are positional, and the image path is the fifth.
        activity.doLuaString("share:showShare('n', 'Title', 'http://127.0.0.1/t', 'Hello', '" + imagePath
                + "', 'http://127.0.0.1/w', 'c', 'site', 'http://127.0.0.1/s', activity)");
        // getNextStartedActivity removes the intent it returns, so each share call reads only its
        // own chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    @Test
    public void showShareOpensTheShareSheetWithTextsAndImage() throws Exception {
        // The relative path resolves under workPath; the file is created empty because only its
        // existence matters.
        File image = new File(MLinkBaseActivity.workPath, "res/image/a.png");
        image.getParentFile().mkdirs();
        image.createNewFile();
        MLinkBaseActivity activity = start();

        Intent send = share(activity, "res/image/a.png");
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Hello") && text.contains("http://127.0.0.1/t"));
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));

        send = share(activity, "res/image/none.png");
        // With a missing image there is no stream, and the type falls back to text/plain.
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/plain", send.getType());
    }

    @Test
    public void imagePathRules() throws Exception {
        File image = new File(MLinkBaseActivity.workPath, "res/image/b.png");
        image.getParentFile().mkdirs();
        image.createNewFile();
        MLinkBaseActivity activity = start();
        // a leading slash joins workPath the same way
        assertEquals(Uri.fromFile(image), share(activity, "/res/image/b.png").getParcelableExtra(Intent.EXTRA_STREAM));
        // a path outside res/image goes on unchanged, even one that does not exist
        assertEquals(Uri.fromFile(new File("/elsewhere/c.png")),
                share(activity, "/elsewhere/c.png").getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void authorizeAnswersErrorUntilSignedInThenUserJson() throws Exception {
        MLinkBaseActivity activity = start();
        activity.doLuaString("share:authorizeWechat(activity) share:authorizeWeibo(activity)"
                + " share:authorizeQzone(activity) share:authorizeQQ(activity)");
        // Before sign-in, each platform reports code 3 with its own name.
        assertEquals("MLShare 3 Wechat: no account is signed in\n"
                + "MLShare 3 SinaWeibo: no account is signed in\n"
                + "MLShare 3 QZone: no account is signed in\n"
                + "MLShare 3 QQ: no account is signed in\n", activity.getTitle().toString());

        // The SDK is initialised before getPlatform, and the values put into the weibo database
        // act as a signed-in account.
        ShareSDK.initSDK(activity);
        PlatformDb weibo = ShareSDK.getPlatform(SinaWeibo.NAME).getDb();
        weibo.put("userID", "42");
        weibo.put("nickname", "Wei");
        weibo.put("icon", "http://127.0.0.1/42.png");
        weibo.put("gender", "f");
        // The QQ account has only a userID.
        ShareSDK.getPlatform(QQ.NAME).getDb().put("userID", "7");
        activity.doLuaString("log = '' share:authorizeWeibo(activity) share:authorizeQQ(activity)"
                + " share:authorizeQzone(activity)");
        String[] lines = activity.getTitle().toString().split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0], lines[0].startsWith("MLShare 1 "));
        // substring(10) skips the ten characters of "MLShare 1 "; nickname and icon come out as
        // userName and userICon.
        JSONObject user = new JSONObject(lines[0].substring(10));
        assertEquals("42", user.getString("userID"));
        assertEquals("Wei", user.getString("userName"));
        assertEquals("http://127.0.0.1/42.png", user.getString("userICon"));
        assertEquals("f", user.getString("gender"));
        assertEquals("MLShare 1 {\"userID\":\"7\"}", lines[1]);
        // QZone stays signed out even though QQ has a user, because it reads its own platform
        // database.
        assertEquals("MLShare 3 QZone: no account is signed in", lines[2]);
    }
}
