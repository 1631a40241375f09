/*
 * Checks MYData, which holds a byte sequence and edits it by position or by pattern, through its
 * array methods and through the Lua variants that take and return comma-separated text. Ranges are
 * (start, length) pairs, and the text form prints each byte unsigned, followed by a comma.
 */
package com.LansaLix.plugins.MLData;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MYDataTest {

    @Test
    public void luaEditsBytesInTheStringForm() throws Exception {
        // Trace: 1,2,3 plus 4,5 gives 1,2,3,4,5; replacing two bytes from index 1 gives 1,9,9,4,5;
        // deleting one byte at 0 gives 9,9,4,5; swapping each 9,9 for 7 gives 7,4,5, whose
        // checksum is 16 and in which 4,5 starts at index 1. Ints and shorts are big-endian: 256
        // is 0,0,1,0 and 4660 is 18,52.
        MLinkBaseActivity activity = MLinkBaseActivityTest.start(
                "D = 'com.LansaLix.plugins.MLData.MYData'\n"
                + "S = luajava.bindClass(D)\n"
                + "d = luajava.newInstance(D, '1,2,3')\n"
                + "d:appendByteLua('4,5')\n"
                + "d:replaceByteInRangeLua('9,9', 1, 2)\n"
                + "d:delByteInRange(0, 1)\n"
                + "d:deassembleLua('9,9', '7')\n"
                + "activity:setTitle(table.concat({d:getByteLua(), d:findByteLua('4,5'), d:getchksum(),\n"
                + "  S:intToByteArrayLua(256), S:byteToIntLua('0,0,1,0'),\n"
                + "  S:shortToByteArrayLua(4660), S:byteToShortLua('18,52')}, ' '))");
        assertEquals("7,4,5, 1 16 0,0,1,0, 256 18,52, 4660", activity.getTitle().toString());
    }

    @Test
    public void rangesPastTheEndChangeNothingAndDeleteKeepsTheRest() {
        MYData d = new MYData("1,2,3,4");
        // Start 2 with length 3 would need a fifth byte, so null comes back, while a range that
        // ends exactly at the end, such as (2, 2), is allowed.
        assertNull(d.getByteInRange(2, 3));
        assertNull(d.getByteInRangeLua(4, 1));
        assertArrayEquals(new int[]{3, 4}, d.getByteInRange(2, 2));
        // A one-byte replacement for a two-byte range, and ranges that run past the end, all leave
        // the data as it was.
        d.replaceByteInRange(new int[]{9}, 0, 2);
        d.replaceByteInRange(new int[]{9, 9}, 3, 2);
        d.delByteInRange(3, 2);
        assertEquals("1,2,3,4,", d.getByteLua());

        d.delByteInRange(1, 2);
        assertEquals("1,4,", d.getByteLua());
        d = new MYData("1,2,3,4");
        d.delByteInRange(2, 2);
        assertEquals("1,2,", d.getByteLua());
        d.delByteInRange(0, 1);
        assertEquals("2,", d.getByteLua());
    }

    @Test
    public void findAndDeassembleTryEveryPosition() {
        MYData d = new MYData("1,1,2,1,2");
        // The match tried at index 0 fails on its second byte, so the search has to go on to index
        // 1; a pattern longer than the data finds nothing.
        assertEquals(1, d.findByte(new int[]{1, 2}));
        assertEquals(-1, d.findByte(new int[]{2, 2}));
        assertEquals(-1, new MYData("1").findByte(new int[]{1, 1}));
        // Both occurrences of 1,2, at indexes 1 and 3, become 8.
        d.deassemble(new int[]{1, 2}, new int[]{8});
        assertEquals("1,8,8,", d.getByteLua());
    }

    @Test
    public void bytesKeepTheirSignAcrossFormsAndSumsWrap() {
        MYData d = new MYData(new byte[]{-1, 1});
        assertEquals("255,1,", d.getByteLua());
        assertArrayEquals(new byte[]{-1, 1}, d.getBytes());
        assertArrayEquals(new byte[]{-1, 1}, new MYData("-1,1").getBytes());
        assertEquals("255,1,", new MYData(d.getByteLua()).getByteLua());
        try {
            // Text values above 255 throw NumberFormatException, though both -1 and 255 are
            // accepted.
            new MYData("256");
            fail();
        } catch (NumberFormatException expected) {
        }
        // The checksum wraps at 256: 200 + 100 = 300 gives 44. shortToByteArrayLua keeps only the
        // low 16 bits, so 0x123456 yields 0x34, 0x56, which is 52,86.
        assertEquals(44, new MYData(new byte[]{(byte) 200, 100}).getchksum());
        assertEquals("52,86,", MYData.shortToByteArrayLua(0x123456));
        // Two bytes are read back unsigned, while four bytes are read as a signed int.
        assertEquals(65535, MYData.byteToShortLua("-1,-1"));
        assertEquals(-1, MYData.byteToIntLua("-1,-1,-1,-1"));
        assertEquals(-1, MYData.byteToIntLua(MYData.intToByteArrayLua(-1)));
    }
}
