/*
 * An input box that puts an inflated EditText inside a MYViewGroup of size w by h and forwards
 * editing events to the owning MLinkBaseActivity through callback, with code 0 for an editor
 * action and code 1 plus the current text after every change. The edit methods configure that
 * EditText: keyboard type from numeric codes, alignment, hint, colours, text size, password mode
 * and maximum length. Single-line mode decides the default alignment and text size and whether an
 * editor action is consumed and hides the keyboard. Cursor colouring and hiding the soft keyboard
 * reach Android internals by reflection and fall back quietly when those are absent.
 */
package com.LansaLix.plugins.MLView.MLInputBox;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.NumberKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.LansaLix.base.R;
import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLNative.MYNative;
import com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup;
import com.LansaLix.utils.MLLog;
import com.LansaLix.utils.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;

public class MYInputBox extends MYViewGroup implements MLPlugin{
	
	public static MYInputBox ifFocus = null;
	public static String str = null;
	private Timer t = null;
	public EditText et = null;
	/**
	 * Points at this box so the anonymous listeners can pass it to callback.
	 */
	public MYInputBox mUIInputBox = null;
	/**
	 * Holds the last code given to editSetActionType, including codes that set no IME action.
	 */
	public int actionType = 0;

	private CharSequence hint = "";
	/**
	 * Accumulates horizontal and vertical gravity bits across editSetAlign calls, so each call can
	 * change one axis and keep the other.
	 */
	private int gravity = 0;

	private MLinkBaseActivity mlctx = null;
	
	/**
	 * Alignment codes are compared by intValue against the Number arguments of editSetAlign: 0 to
	 * 2 horizontal, 3 to 5 vertical.
	 */
	public static final Double ALIGN_H_RIGHT = 0.0;// 右 
	public static final Double ALIGN_H_CENTER = 1.0;// 中
	public static final Double ALIGN_H_LEFT = 2.0;  // 左
	public static final Double ALIGN_V_TOP = 3.0;   // 上
	public static final Double ALIGN_V_CENTER = 4.0;// 中
	public static final Double ALIGN_V_BOTTOM = 5.0;// 下

	/**
	 * Keyboard codes are compared by intValue in editSetInputType; LOCAL_KEYBOARD (2) has no
	 * branch there, so it leaves the input type unchanged.
	 */
	public static final Double NUM_KEYBOARD = 0.0;			//< 数字键盘
	public static final Double CHAR_KEYBOARD = 1.0;			//< 字母键盘
	public static final Double LOCAL_KEYBOARD = 2.0;		//< 中文键盘
	public static final Double NUM_DOT_KEYBOARD = 3.0;		//< 带小数点数字键盘
	public static final Double ID_CARD_KEYBOARD = 4.0;		//< 身份证键盘
	public static final Double NUM_CHAR_KEYBOARD = 5.0;		//< 字母数字全键盘
	public static final Double MAIL_KEYBOARD = 6.0;			//< 邮箱键盘
	public static final Double PHONE_KEYBOARD = 7.0;		//< 手机键盘 
	
	/**
	 * Character sets returned by myInputListener; the ID card set allows digits plus upper or
	 * lower X.
	 */
	private static final String ID_CARD_STRING = "1234567890Xx";
	private static final String CHAR_STRING = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final String NUM_CHAR_STRING = "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"; 
	
	private Boolean mIsSingleLine;
	
    public MYInputBox(int w,int h,Boolean isSingleLine,MLinkBaseActivity ctx){
    	super(w, h, ctx);
    	this.mlctx = ctx;
    	
    	this.mUIInputBox = this;
    	
    	// Inflated without a parent, so the AbsoluteLayout params set below decide its size and
    	// position.
    	et = (EditText)LayoutInflater.from(this.mlctx).inflate(R.layout.editviewbox, null);

    	et.setBackgroundColor(Color.TRANSPARENT);
    	this.mIsSingleLine = isSingleLine;
        et.setSingleLine(isSingleLine);
        
        if (!isSingleLine) {
        	editSetAlign(ALIGN_H_LEFT, ALIGN_V_TOP);
            // Multi-line text size scales with screen width, e.g. 640 wide gives 640*14/320 = 28;
            // single-line uses a quarter of the height with integer division, e.g. 90 gives 22.
            et.setTextSize(mlctx.screenWidth*14/320);
        } else {
        	editSetAlign(ALIGN_H_LEFT, ALIGN_V_CENTER);
        	et.setTextSize(h * 1/4);
        }
        et.setPadding(0, 0, 0, 0);

        et.setMinimumWidth(w);
        et.setMinimumHeight(h);
        et.setEllipsize(TextUtils.TruncateAt.START);
        et.setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, 0, 0));
        addView(et);
        
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				MLLog.d("luanative", "onEditorAction");
				mlctx.callback(mUIInputBox, 0 , null);
				if (mIsSingleLine) {
					MYNative.hidenKeyBoard(mlctx);
				}
				
				// Returning true in single-line mode consumes the action; in multi-line mode false
				// lets the default handling continue after the callback.
				return mIsSingleLine;
			}
		});

        et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// This local str shadows the static field of the same name.
				String str = s.toString();
				MLLog.d("luanative", "afterTextChanged");
				// Fires for every change, including text set by editSetTxt.
				mlctx.callback(mUIInputBox, 1 , new Object[]{str});
				
			}
		});
    }
    
    // 隐藏输入法 or 编辑框禁用输入法
    public void hideSoftInputMethod(EditText ed) { 
        // Forces the window to keep the soft keyboard hidden, then stops this EditText from
        // showing it on focus through a method chosen by SDK level; below Ice Cream Sandwich,
        // input type TYPE_NULL is used instead.
        this.mlctx.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int currentVersion = Build.VERSION.SDK_INT;
        String methodName = null;
        if(currentVersion >= Build.VERSION_CODES.JELLY_BEAN){ 
            // 4.1
            methodName = "setShowSoftInputOnFocus";
        }else if(currentVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }
 
        if(methodName == null){
            ed.setInputType(InputType.TYPE_NULL);
        }else{
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(ed, false);
            } catch (NoSuchMethodException e) {
                // When the method is missing, this falls back to TYPE_NULL; other reflective
                // failures only print the trace.
                ed.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
			}
        }
    }  
	
	// 设置编辑框输入类型
	public void editSetInputType(int type) {
		// Digit, ID card, digit-letter and letter modes install a key listener that filters
		// characters; the others set an input type. A later call can replace an earlier setting.
		if (type == NUM_KEYBOARD.intValue()) {
			et.setKeyListener(new DigitsKeyListener());
		}else if (type == NUM_DOT_KEYBOARD.intValue()) { 
			et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}else if (type == ID_CARD_KEYBOARD.intValue()) { 
			// ID card input is capped at 18 characters, which replaces any existing input filters.
			editSetMaxLength(18);
			et.setKeyListener(new myInputListener(InputType.TYPE_CLASS_TEXT, ID_CARD_STRING));
		}else if (type == NUM_CHAR_KEYBOARD.intValue()) { 
			et.setKeyListener(new myInputListener(InputType.TYPE_CLASS_TEXT, NUM_CHAR_STRING));
		}else if (type == MAIL_KEYBOARD.intValue()) {
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		} else if (type == PHONE_KEYBOARD.intValue()) {
			et.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (type == CHAR_KEYBOARD.intValue()) {
			et.setKeyListener(new myInputListener(InputType.TYPE_CLASS_TEXT, CHAR_STRING));
		}
	}

	public void editSetSize(int size) {
		// Size is in raw pixels, unlike the constructor's default size.
		et.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void editSetPassword(Boolean b){
		// Turning the password off only changes the transformation; turning it on also switches
		// the input type to text password.
		if(b==false){
			et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		}else{
			et.setTransformationMethod(PasswordTransformationMethod.getInstance());
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	public void editSetTxt(String txt){
		et.setText(txt);
		// The cursor moves to the end only when this EditText has focus.
		if(et.isFocused()){
			Editable etext = et.getText();
			// Placing the selection at the text length puts the cursor after the last character,
			// e.g. position 3 for "abc".
			int position = etext.length();
			Selection.setSelection(etext, position);
		}
	}

	/**
	 * Never returns null: an empty string stands in for a missing EditText or null text.
	 */
	public String editGetTxt() {
		String txt = "";
		if(et==null){
			return txt;
		}
		txt = et.getText().toString();
		if (txt==null) {
			txt="";
		}
		return txt;
	}

	public void editSetFontHeight(Number fontHeight) {
		et.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight.floatValue());
	}

	public void editSetFocuse() {
		et.requestFocus();
	}

	public void editSetActionType(int type) {
		// Only 0 and 1 set an IME action; any other code is just stored in actionType.
		if (type == 0) {// done 
			et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		if (type == 1){ // next
			et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
		actionType = type;
	}

	public void editSetAlign(Number h_align, Number v_align) {
		// 水平设置
		if (h_align != null) {
			if (h_align.intValue() == ALIGN_H_RIGHT.intValue()) {
				// Masking clears the old horizontal bits first, e.g. LEFT|TOP followed by
				// ALIGN_H_RIGHT gives RIGHT|TOP; a null argument leaves that axis as it was.
				gravity = (gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.RIGHT;
			} else if(h_align.intValue() == ALIGN_H_CENTER.intValue()) {
				gravity = (gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_HORIZONTAL;
			} else if(h_align.intValue() == ALIGN_H_LEFT.intValue()) {
				gravity = (gravity & ~Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.LEFT;
			}
		}

		// 垂直方向设置
		if (v_align != null) {
			if (v_align.intValue() == ALIGN_V_TOP.intValue()) {
				gravity = (gravity & ~Gravity.VERTICAL_GRAVITY_MASK) | Gravity.TOP;
			} else if(v_align.intValue() == ALIGN_V_CENTER.intValue()) {
				gravity = (gravity & ~Gravity.VERTICAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL;
			} else if(v_align.intValue() == ALIGN_V_BOTTOM.intValue()) {
				gravity = (gravity & ~Gravity.VERTICAL_GRAVITY_MASK) | Gravity.BOTTOM;
			}
		}

		et.setGravity(gravity);
	}

	public void editSetHint(String str){
		hint  = str;
		et.setHint(hint);
	}

	public void editSetHintColor(int color) {
		et.setHintTextColor(Utils.color(color));
	}
	
	public void editSetTextCursorDrawable(int color)
	{
		setCursorDrawableColor(et, Utils.color(color));
	}
	
	/**
	 * Reads the cursor drawable resource and the editor object from private TextView fields, then
	 * replaces the editor's cursor drawable array with two copies tinted via SRC_IN; if any field
	 * is missing, the error is swallowed and the cursor stays as it was.
	 */
	public static void setCursorDrawableColor(EditText editText, int color) {
	    try {
	        Field fCursorDrawableRes =
	                TextView.class.getDeclaredField("mCursorDrawableRes");
	        fCursorDrawableRes.setAccessible(true);
	        int mCursorDrawableRes = fCursorDrawableRes.getInt(editText);
	        Field fEditor = TextView.class.getDeclaredField("mEditor");
	        fEditor.setAccessible(true);
	        Object editor = fEditor.get(editText);
	        Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
	        fCursorDrawable.setAccessible(true);
	        Drawable[] drawables = new Drawable[2];
	        drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
	        drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
	        drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
	        drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);
	        fCursorDrawable.set(editor, drawables);
	    } catch (Throwable ignored) {
	    }
	}

	public void editSetTextColor(int color){
		et.setTextColor(Utils.color(color));
	}

	public void editSetInputProperty(Boolean b){

	}

	public void editSetMaxLength(Number d){
		// Replaces every input filter with a single length filter, so a maximum length set here
		// overrides an earlier one.
		maxlength = d.intValue();
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxlength) });
	}
	
	@Override
	public int hashcode(){
		return this.hashCode();
	}
	
	private int maxlength = 0;

    /**
     * Accepts only the characters it was given; TextView.setKeyListener also applies getInputType,
     * so these modes show a text keyboard while the filter rejects other characters.
     */
    private class myInputListener extends NumberKeyListener{      
        private String chars;  
        private int  type ;
          
        public myInputListener(int type,String chars){  
            this.type = type;
            this.chars = chars;  
        }  
          
        public int getInputType() {  
            return type;   
        }  
  
        @Override  
        protected char[] getAcceptedChars() {  
            return chars.toCharArray();  //设置单行输入框可以接受哪些可用的字符  
        }  
          
    }
}
