/*
 * Reads one cell button's position, size, colors, images and font height from a JSON object into
 * public fields. Color and font-height keys whose value is an empty string are skipped, so those
 * fields keep their defaults (-1 for colors, 0 for font height). The first missing or wrongly
 * typed key ends parsing; fields after it keep their defaults.
 */
package com.LansaLix.plugins.MLView.MLListView.model;

import com.LansaLix.utils.MLLog;
import com.LansaLix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MYCellButtonModel {
	
	public String xtype;
	public int x;
	public int y;
	public int width;
	public int height;
	public String id;
	public int bgColor = -1;
	public int focusColor = -1;
	public String bgImage;
	public String focusImage;
	public int fontColor = -1;
	public int fontFocusColor = -1;
	public int fontHeight;
	public int textType;
	

	public MYCellButtonModel(JSONObject oj) {
		try {
			id = oj.getString("id");
			x = oj.getInt("x");
			y = oj.getInt("y");
			width = oj.getInt("width");
			height = oj.getInt("height");
			// An empty string means "not set"; getInt is only tried on a non-empty value.
			String tmp = oj.getString("color");
			if (! "".equals( tmp ))
				bgColor = oj.getInt("color");
			
			tmp = oj.getString("focusColor");
			if (! "".equals( tmp ))
				focusColor = oj.getInt("focusColor");
			
			bgImage = Utils.getResPath(oj.getString("bgImage"));
			focusImage = Utils.getResPath(oj.getString("focusImage"));
			
			tmp = oj.getString("fontColor");
			
			if (! "".equals( tmp )){
				fontColor = oj.getInt("fontColor");
			}
			
			tmp = oj.getString("fontFocusColor");
			if (! "".equals( tmp ))
				fontFocusColor = oj.getInt("fontFocusColor");
			
			tmp = oj.getString("fontHeight");
			if (! "".equals( tmp ))
				fontHeight = oj.getInt("fontHeight");
			
		} catch (JSONException e) {
			e.printStackTrace();
			MLLog.i( "CellButtonModel JSONException");
		}
	}
}
