/*
 * Checks that the list-cell models read their fields from the JSONObject handed to their
 * constructors. The first test builds all five models in Lua from one JSON object and joins chosen
 * fields into the title. The second builds three models in Java to check empty values and a
 * missing key.
 */
package com.LansaLix.plugins.MLView.MLListView.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MYCellModelTest {

    @Test
    public void luaBuildsEachCellModelFromJson() throws Exception {
        // One JSON object feeds every model, and each model reads only its own keys.
        MLinkBaseActivity activity = MLinkBaseActivityTest.start(
                "local j = luajava.newInstance('org.json.JSONObject', '{\"type\":\"label\",\"id\":\"c1\",\"x\":1,\"y\":2,"
                + "\"width\":30,\"height\":40,\"color\":255,\"focusColor\":\"\",\"bgImage\":\"btn.png\","
                + "\"focusImage\":\"res/image/on.png\",\"fontColor\":16,\"fontFocusColor\":17,\"fontHeight\":12,"
                + "\"defaultImage\":\"off.png\",\"checkedImage\":\"/on.png\",\"status\":true,\"scaleType\":2,"
                + "\"default\":\"pic.png\",\"fontType\":1,\"align\":2}')\n"
                + "local function new(name) return luajava.newInstance('com.LansaLix.plugins.MLView.MLListView.model.' .. name, j) end\n"
                + "local b, c, r, i, l = new('MYCellButtonModel'), new('MYCellCheckBoxModel'), new('MYCellRadioBoxModel'),"
                + " new('MYCellImageModel'), new('MYCellLabelModel')\n"
                + "activity:setTitle(table.concat({b.id, b.x, b.y, b.width, b.height, b.bgColor, b.focusColor, b.bgImage,"
                + " b.focusImage, b.fontColor, b.fontFocusColor, b.fontHeight, '|', c.id, c.defaultImage, c.checkedImage,"
                + " tostring(c.isCheck), '|', r.height, r.defaultImage, r.checkedImage, tostring(r.isCheck), '|',"
                + " i.id, i.width, i.scaleType, i.defaultImg, '|', l.xtype, l.id, l.y, l.fontColor, l.fontFocusColor,"
                + " l.fontHeight, l.fontType, l.align}, ','))");
        // Traced: color 255 becomes bgColor and the empty focusColor stays -1. btn.png gains the
        // res/image/ prefix, res/image/on.png keeps it as is, and /on.png loses its slash before
        // the prefix. status true sets isCheck. The image model keeps default as pic.png with no
        // prefix, and the label takes type as xtype.
        assertEquals("c1,1,2,30,40,255,-1,res/image/btn.png,res/image/on.png,16,17,12,"
                + "|,c1,res/image/off.png,res/image/on.png,true,"
                + "|,40,res/image/off.png,res/image/on.png,true,"
                + "|,c1,30,2,pic.png,"
                + "|,label,c1,2,16,17,12,1,2", activity.getTitle().toString());
    }

    @Test
    public void emptyColoursKeepMinusOneAndAFailedKeyLeavesTheRestAtDefaults() throws Exception {
        // Empty colours give -1 and an empty fontHeight gives 0, yet the keys after them are still
        // read: fontType is 5, and the absent align stays 0.
        MYCellLabelModel label = new MYCellLabelModel(new JSONObject(
                "{type:'t',id:'l',x:1,y:2,width:3,height:4,fontColor:'',fontFocusColor:'',fontHeight:'',fontType:5}"));
        assertEquals(-1, label.fontColor);
        assertEquals(-1, label.fontFocusColor);
        assertEquals(0, label.fontHeight);
        assertEquals(5, label.fontType);
        assertEquals(0, label.align);

        // an empty fontFocusColor keeps -1, as the other colours do, and fontHeight is still read
        MYCellButtonModel button = new MYCellButtonModel(new JSONObject("{id:'b',x:1,y:2,width:3,height:4,color:'',"
                + "focusColor:7,bgImage:'',focusImage:'f.png',fontColor:8,fontFocusColor:'',fontHeight:9}"));
        // An empty color gives -1, and an empty bgImage stays empty with no res/image/ prefix
        // added.
        assertEquals(-1, button.bgColor);
        assertEquals(7, button.focusColor);
        assertEquals("", button.bgImage);
        assertEquals(8, button.fontColor);
        assertEquals(-1, button.fontFocusColor);
        assertEquals(9, button.fontHeight);

        MYCellCheckBoxModel box = new MYCellCheckBoxModel(new JSONObject(
                "{id:'c',x:1,y:2,width:3,height:4,defaultImage:'d.png',status:true}"));
        // defaultImage is read before the missing checkedImage, so it still gets its prefix.
        assertEquals("res/image/d.png", box.defaultImage);
        assertNull(box.checkedImage);
        // status is true in the JSON, yet isCheck stays false: reading stops at the missing
        // checkedImage, and later fields keep their defaults.
        assertFalse(box.isCheck);
    }
}
