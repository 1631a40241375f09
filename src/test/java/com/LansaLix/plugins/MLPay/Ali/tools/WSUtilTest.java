/*
 * Calls WSUtil's static helpers from a Lua script in a started MLinkBaseActivity and also directly
 * from Java. The script joins eleven results with '|' into the activity title, and the test splits
 * the title and checks each result. The second test checks the fallback value each helper returns
 * for input it does not accept.
 */
package com.LansaLix.plugins.MLPay.Ali.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WSUtilTest {

    @Test
    public void toolsFromLuaRoundTripThroughDesAndWritePictures() throws Exception {
        MLinkBaseActivity a = MLinkBaseActivityTest.start(
                "local W = luajava.bindClass('com.LansaLix.plugins.MLPay.Ali.tools.WSUtil')\n"
                + "local m = luajava.newInstance('java.util.HashMap')\n"
                + "m:put('name', '张三') m:put('n', 5)\n"
                + "local l = luajava.newInstance('java.util.ArrayList') l:add(m)\n"
                + "local enc, lenc = W:MapToJson(m), W:ListMapToJson(l)\n"
                + "local back, lback = W:JsonToMap(enc), W:JsonToListMap(lenc)\n"
                + "activity:setTitle(table.concat({enc, lenc, back:get('name'), tostring(back:get('n')),"
                + " lback:size(), lback:get(0):get('name'), W:getMap('{\"k\":\"v\"}'):get('k'),"
                + " W:Base64toPic('AQID', activity.workPath), W:AddDate(1), W:getDateTime(),"
                + " W:loadProperties(activity):size()}, '|'))");
        // Indexes follow the table.concat order: 0 and 1 are the encoded map and list, 2 to 6 are
        // decoded values, 7 is the picture path, 8 the date, 9 the date-time and 10 the property
        // count.
        String[] r = a.getTitle().toString().split("\\|");
        assertFalse(r[0], r[0].contains("name"));
        // Only the length is compared, because HashMap key order can change the JSON text.
        assertEquals("{\"name\":\"张三\",\"n\":5}".length(), DES.DecodeCBC(r[0]).length());
        assertFalse(r[1], r[1].contains("name"));
        assertEquals("张三", r[2]);
        assertEquals("5", r[3]);
        // lback:size() is 1 because the list holds one map.
        assertEquals("1", r[4]);
        assertEquals("张三", r[5]);
        assertEquals("v", r[6]);
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The file goes under workPath/pic/<today>/ with a .jpg name, and the Base64 "AQID"
        // decodes to the bytes 1, 2, 3 that are read back.
        assertTrue(r[7], r[7].startsWith(MLinkBaseActivity.workPath + "/pic/" + day + "/") && r[7].endsWith(".jpg"));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(r[7]).toPath()));
        // AddDate(1) gives tomorrow in yyyy-MM-dd form.
        assertEquals(LocalDate.now().plusDays(1).toString(), r[8]);
        assertTrue(r[9], r[9].matches(day + " \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("0", r[10]);
    }

    @Test
    public void plainBrokenOrEmptyInputGivesTheFallbacks() {
        // Plain, unencoded JSON yields null from JsonToMap and an empty list from JsonToListMap.
        assertNull(WSUtil.JsonToMap("{\"a\":1}"));
        assertEquals(0, WSUtil.JsonToListMap("[{\"a\":1}]").size());
        assertNull(WSUtil.getMap("not json"));
        String path = MLinkBaseActivity.workPath;
        // Empty input returns "", while "A", which is not valid Base64, returns "false".
        assertEquals("", WSUtil.Base64toPic("", path));
        assertEquals("false", WSUtil.Base64toPic("A", path));
    }
}
