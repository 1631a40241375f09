/*
 * Drives MYCryptor through Lua scripts run by MYFileTest.run and compares the '|'-joined results
 * with one expected string per test, so each add() call in a script maps to one field, in order.
 * ENC is put before both scripts. It binds MYBase64 as B and defines encFile, which writes
 * AESUtils.encrypt output straight into a workspace file, so decryptFile is checked against bytes
 * it did not write itself. The first test covers the normal paths; the second covers wrong keys,
 * missing files, folders and encoding edge cases.
 */
package com.LansaLix.plugins.MLCryptor;

import static com.LansaLix.plugins.MLFile.MYFileTest.run;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MYCryptorTest {

    /** Lua: writes AESUtils.encrypt(text, key) as raw bytes to a workPath file. */
    static final String ENC = "B = luajava.bindClass('com.LansaLix.plugins.MLCryptor.MYBase64')\n"
            + "local function encFile(name, text, key)\n"
            + "  local out = luajava.newInstance('java.io.FileOutputStream', activity.workPath .. '/' .. name)\n"
            + "  out:write(luajava.bindClass('com.LansaLix.utils.AESUtils'):encrypt(text, key)) out:close() end\n";

    @Test
    public void cryptorHelpersFromLua() throws Exception {
        // The three-argument decryptFile reports 0 on success, while the two-argument form reports
        // true. Both the two-argument form and an empty key decrypt def.bin, which encFile wrote
        // with the default key string, so out/b.txt and out/c.txt both hold 'default'.
        String got = run(ENC + "add(C:toMD5('abc')) add(C:MD5(B:decode('YWJj')))\n"
                + "F:appWriteFile('f.txt', 'abc') add(C:MD5File('f.txt'))\n"
                + "add(C:base64Encode('中文')) add(C:base64Decode('5Lit5paH')) add(C:base64File('f.txt', activity))\n"
                + "local e = C:AESEncode('秘密 text', 'k1') add(C:AESDecode(e, 'k1')) add(C:AESDecodeFile(e, 'k1'))\n"
                + "encFile('enc.bin', '文件内容', 'key2') add(C:decryptFile('key2', 'enc.bin', 'out/a.txt')) add(F:appReadFile('out/a.txt'))\n"
                + "encFile('def.bin', 'default', 'REPLACE_WITH_DEFAULT_AES_KEY')\n"
                + "add(C:decryptFile('def.bin', 'out/b.txt')) add(F:appReadFile('out/b.txt'))\n"
                + "add(C:decryptFile('', 'def.bin', 'out/c.txt')) add(F:appReadFile('out/c.txt'))\n"
                + "add(C:AESEncodeFile('f.txt', 'g.bin', 'k')) add(C:AESEncodeFile('none', 'g.bin', 'k')) add(F:appFileExists('g.bin'))\n"
                + "add(C:getURLEncoder('a b&中')) add(C:getURLDecoder('a+b%26%E4%B8%AD'))\n"
                + "add(C:getUnicodeEncoder('a中 ')) add(C:getASCIIEncoder('AB'))");
        // The same digest is expected from the string form, the decoded-bytes form and the file
        // form of MD5.
        String md5 = "900150983cd24fb0d6963f7d28e17f72";
        assertEquals(md5 + "|" + md5 + "|" + md5 + "|5Lit5paH|中文|YWJj|秘密 text|秘密 text|0|文件内容|true|default|0|default"
                + "|true|false|false|a+b%26%E4%B8%AD|a b&中|a%u4E2D%20|65;66", got);
    }

    @Test
    public void wrongKeysMissingFilesAndEncodingEdges() throws Exception {
        // A wrong key or a missing file gives -1 from the three-argument decryptFile and false
        // from the two-argument one, and o4.txt is not created. add keeps only pcall's first
        // result, so a raised error shows up as false.
        String got = run(ENC + "encFile('enc.bin', 'x', 'right')\n"
                + "add(C:decryptFile('wrong', 'enc.bin', 'o1.txt')) add(C:decryptFile('enc.bin', 'o2.txt'))\n"
                + "add(C:decryptFile('right', 'none.bin', 'o3.txt')) add(C:decryptFile('none.bin', 'o4.txt'))\n"
                + "add(F:appFileExists('o4.txt'))\n"
                // a wrong key raises an error in Lua instead of giving back other text
                + "add(pcall(function() return C:AESDecode(C:AESEncode('x', 'right'), 'wrong') end))\n"
                + "add(C:MD5File('none')) add(C:toMD5(nil)) add(C:base64File('out', activity))\n"
                + "F:appWriteFile('out/x', '') add(C:base64File('out', activity)) add(C:MD5File('out/x'))\n"
                + "add(C:base64File('main.lua', activity) ~= nil) F:appDeleteFile('main.lua')\n"
                + "add(C:base64Decode(C:base64File('main.lua', activity)):find('main.lua started', 1, true) ~= nil)\n"
                + "add(C:getUnicodeEncoder('\\nÿĀ~')) add(C:getASCIIEncoder(''))\n"
                + "add(C:appByteToString(B:decode('Cg==')))");
        // The two empty fields come from MD5File on a missing file and from toMD5(nil). base64File
        // on 'out' gives nil both before and after it becomes a folder holding a file. main.lua's
        // base64 content still holds its marker after deletion. The unicode encoder writes codes
        // below 256 as %XX and higher ones as %uXXXX, so 'ÿ' is %FF and 'Ā' is %u0100.
        assertEquals("-1|false|-1|false|false|false|||nil|nil|d41d8cd98f00b204e9800998ecf8427e|true|true"
                + "|%0A%FF%u0100%7E||0a", got);
    }
}
