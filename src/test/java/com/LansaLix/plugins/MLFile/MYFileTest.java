package com.LansaLix.plugins.MLFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MYFileTest {

    /** Lua prelude: F is MYFile, add() records a value, done() puts them all into the title. */
    public static final String LUA = "F = luajava.bindClass('com.LansaLix.plugins.MLFile.MYFile')\n"
            + "I = luajava.bindClass('com.LansaLix.plugins.MLView.MLImage.MYImage')\n"
            + "C = luajava.bindClass('com.LansaLix.plugins.MLCryptor.MYCryptor')\n"
            + "r = {} function add(v) r[#r + 1] = tostring(v) end\n";

    /** Starts the app with main.lua = prelude + lua and returns what the script recorded. */
    public static String run(String lua) throws Exception {
        // The joining line comes last, so the title holds every value the script recorded. add
        // uses tostring, so nil and booleans appear as 'nil', 'true' or 'false', and an empty
        // string leaves nothing between two bars.
        return MLinkBaseActivityTest.start(LUA + lua + "\nactivity:setTitle(table.concat(r, '|'))")
                .getTitle().toString();
    }

    public static void png(String name, int w, int h) throws Exception {
        File f = new File(MLinkBaseActivity.workPath, name);
        // Parent folders are created first, so a name that includes subfolders can be written.
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
    }

    @Test
    public void workspaceFilesFromLua() throws Exception {
        png("p.png", 4, 3);
        // The two-character UTF-8 text is 6 bytes long. appLoadTableFromFile returns the saved
        // text unchanged. main.lua starts with 'F ' because the prelude is its first line, and
        // reading it after deletion still finds the marker. Listing a folder gives a JSON array of
        // entries, while listing a file gives one object that repeats the path. Once p.png is
        // deleted, the image loaded from it reports a nil mBitmap.
        String got = run("add(F:appWriteFile('d/a.txt', '文本')) add(F:appReadFile('d/a.txt'))\n"
                + "add(F:appSaveTableToFile('t.lua', 'return {1}')) add(F:appLoadTableFromFile('t.lua'))\n"
                + "add(string.sub(F:appReadFile('main.lua'), 1, 2))\n"
                + "F:appDeleteFile('main.lua') add(string.find(F:appReadFile('main.lua'), 'main.lua started', 1, true) ~= nil)\n"
                + "add(F:appFileExists('d/a.txt')) add(F:appFileSize('d/a.txt'))\n"
                + "add(F:appRenameFile('d/a.txt', 'new/sub/b.txt')) add(F:appFileExists('d/a.txt'))\n"
                + "add(F:appListFile('new/sub')) add(F:appListFile('new/sub/b.txt')) add(F:appListFile('webkit'))\n"
                + "add(F:appBase64File('new/sub/b.txt', activity))\n"
                + "local img = I:CreateImage('p.png') add(img.mBitmap ~= nil)\n"
                + "F:appDeleteFile('p.png') add(img.mBitmap) add(F:appFileExists('p.png'))\n"
                + "F:appUpdateByZip('new', 'up.zip', activity)\n"
                + "add(F:appReadFile('../x')) add(F:appWriteFile('../x', 'y'))");
        assertEquals("true|文本|true|return {1}|F |true|true|6|true|false"
                + "|[{\"name\":\"b.txt\",\"index\":0,\"dir\":false}]"
                + "|{\"name\":\"new/sub/b.txt\",\"size\":6,\"dir\":false,\"files\":[]}"
                + "|[{\"name\":\"android-weberror.png\",\"index\":0,\"dir\":false,\"size\":1140}]"
                + "|5paH5pys|true|nil|false|nil|false", got);
        // appUpdateByZip leaves a copy of 'new' in a folder named 'new' followed by digits, and
        // that copy holds sub/b.txt with its text.
        File work = new File(MLinkBaseActivity.workPath);
        File[] copies = work.listFiles((dir, name) -> name.matches("new\\d+"));
        assertEquals(1, copies.length);
        assertEquals("文本", new String(Files.readAllBytes(new File(copies[0], "sub/b.txt").toPath()), "UTF-8"));
        // '../x' was refused for both read and write, and nothing was created beside the
        // workspace.
        assertFalse(new File(work.getParentFile(), "x").exists());
    }

    @Test
    public void pathRulesMissingEntriesAndDirectories() throws Exception {
        File work = new File(MLinkBaseActivity.workPath);
        // The sibling folder's name begins with the workspace name, so a check on the string
        // prefix alone would accept it; the write must still fail and must create no folder.
        String sibling = "../" + work.getName() + "2/x";
        // 'q/../dot.txt' resolves to a file inside the workspace and is written. Saving shorter
        // text over longer text leaves only 'short'. Reading, base64 and loading on a folder each
        // give nil. A missing file has size -1, and a nested folder is deleted as a whole.
        String got = run("add(F:appWriteFile('" + sibling + "', 'y')) add(F:appFileExists('" + sibling + "'))\n"
                + "add(F:appWriteFile('q/in.txt', '1')) add(F:appWriteFile('q/../dot.txt', 'inside'))\n"
                + "add(F:appSaveTableToFile('s.txt', 'long text')) add(F:appSaveTableToFile('s.txt', 'short'))\n"
                + "add(F:appLoadTableFromFile('s.txt'))\n"
                + "add(F:appReadFile('q')) add(F:appBase64File('q', activity)) add(F:appLoadTableFromFile('q'))\n"
                + "add(F:appFileExists('none')) add(F:appFileSize('none')) add(F:appListFile('none'))\n"
                + "add(F:appRenameFile('none', 'z/none')) add(F:appFileSize('main.lua') > 0)\n"
                + "F:appWriteFile('tree/a/b/c.txt', 'c') F:appDeleteFile('tree') add(F:appFileExists('tree'))\n"
                + "F:appUpdateByZip('absent', 'up.zip', activity)");
        assertEquals("false|false|true|true|true|true|short|nil|nil|nil|false|-1|nil|false|true|false", got);
        assertFalse(new File(work.getParentFile(), work.getName() + "2").exists());
        assertTrue(new File(work, "dot.txt").isFile());
        // a missing folder gives an empty sibling; copying into a folder that exists already stops
        File[] copies = work.listFiles((dir, name) -> name.matches("absent\\d+"));
        assertEquals(0, copies[0].list().length);
        assertFalse(MYFile.appCopyDir(new File(work, "q"), copies[0]));
    }
}
