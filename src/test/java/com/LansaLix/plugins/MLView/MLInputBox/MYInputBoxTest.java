/*
 * Drives MYInputBox from Lua in an activity started by MLinkBaseActivityTest.start, and checks the
 * EditText held in its et field. Lua's android_callback appends each callback's code and argument
 * to log and copies log into the title, so Java reads the callback history from getTitle. The
 * first test follows text changes and the DONE editor action. The second covers gravity and size
 * defaults, input-type filters, maximum length, password mode, alignment, hint and colours.
 */
package com.LansaLix.plugins.MLView.MLInputBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.core.MLinkBaseActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MYInputBoxTest {

    /**
     * The box is 300x80. The true flag gives the single-line kind, which the second test compares
     * with box2, built with false.
     */
    private static final String NEW_BOX = "log = ''\n"
            + "function android_callback(h, code, t) log = log .. code .. ':' .. tostring(t) .. ';' activity:setTitle(log) end\n"
            + "box = luajava.newInstance('com.LansaLix.plugins.MLView.MLInputBox.MYInputBox', 300, 80, true, activity)\n"
            + "activity.rootView:addView(box)\n";

    @Test
    public void luaHearsEachTextChangeAndTheEditorActionThatHidesTheKeyboard() throws Exception {
        MLinkBaseActivity activity = MLinkBaseActivityTest.start(NEW_BOX + "box:editSetTxt('ab')");
        EditText et = ((MYInputBox) activity.rootView.getChildAt(0)).et;
        // Setting text from Lua already reports code 1 with the new text.
        assertEquals("1:ab;", activity.getTitle().toString());

        // Editing the Editable directly, not through Lua, still reaches the callback.
        et.getText().append("c");
        activity.doLuaString("activity:setTitle(log .. box:editGetTxt())");
        assertEquals("1:ab;1:abc;abc", activity.getTitle().toString());

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        et.requestFocus();
        imm.showSoftInput(et, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Clear log so that the title afterwards shows only what the editor action reported.
        activity.doLuaString("log = ''");
        et.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Code 0 comes with a nil argument, and there is no code-1 entry, since the action changes
        // no text.
        assertEquals("0:nil;", activity.getTitle().toString());
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void inputTypesPasswordAlignHintAndColours() throws Exception {
        MLinkBaseActivity activity = MLinkBaseActivityTest.start(NEW_BOX
                + "box2 = luajava.newInstance('com.LansaLix.plugins.MLView.MLInputBox.MYInputBox', 300, 80, false, activity)\n"
                + "activity.rootView:addView(box2)\n");
        MYInputBox box = (MYInputBox) activity.rootView.getChildAt(0);
        EditText et = box.et;
        // single line: left, centred, a quarter of the height in sp; multi-line: left, top, 14 sp per 320 px of screen
        assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, et.getGravity());
        float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, activity.getResources().getDisplayMetrics());
        // The box is 80 px high, so a quarter of it gives 20 sp.
        assertEquals(20 * sp, et.getTextSize(), 0.01f);
        EditText multi = ((MYInputBox) activity.rootView.getChildAt(1)).et;
        assertEquals(Gravity.LEFT | Gravity.TOP, multi.getGravity());
        // The integer division comes before scaling: a 320 px wide screen gives 14 sp, and a 480
        // px one gives 21 sp.
        assertEquals((activity.screenWidth * 14 / 320) * sp, multi.getTextSize(), 0.01f);

        // ID card: at most 18 of digits, X and x, also for text an input method commits
        activity.doLuaString("box:editSetInputType(4)");
        // The letters a and b are dropped, while the digits, X and x remain.
        et.getText().append("12ab3X4x");
        assertEquals("123X4x", et.getText().toString());
        et.getText().append("12345678901234");
        // Six characters are already there, so only 12 of the 14 appended digits fit within 18.
        assertEquals("123X4x123456789012", et.getText().toString());
        activity.doLuaString("box:editSetMaxLength(3)");
        // The letters now pass, so the maximum length takes the place of the ID-card filter and
        // cuts abcdef to three characters.
        et.setText("abcdef");
        assertEquals("abc", et.getText().toString());

        // mail: a text field of the e-mail kind
        activity.doLuaString("box:editSetInputType(6)");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, et.getInputType());

        activity.doLuaString("box:editSetPassword(true)");
        assertSame(PasswordTransformationMethod.getInstance(), et.getTransformationMethod());
        // Password mode sets both the dot transformation and the password input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, et.getInputType());
        activity.doLuaString("box:editSetPassword(false)");
        assertSame(HideReturnsTransformationMethod.getInstance(), et.getTransformationMethod());

        // each axis on its own; nil keeps that axis
        activity.doLuaString("box:editSetAlign(0, 5)");
        // 0 selects right on the horizontal axis and 5 selects bottom on the vertical one.
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, et.getGravity());
        activity.doLuaString("box:editSetAlign(1, nil)");
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, et.getGravity());

        activity.doLuaString("box:editSetHint('name') box:editSetHintColor(0x00ff00) box:editSetTextColor(0x80123456)");
        assertEquals("name", et.getHint().toString());
        // The hint colour, given without alpha, shows as opaque, while the text colour keeps its
        // 0x80 alpha.
        assertEquals(0xFF00FF00, et.getCurrentHintTextColor());
        assertEquals(0x80123456, et.getCurrentTextColor());
    }
}
