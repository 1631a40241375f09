/*
 * Reads a text label cell's type, id, position, size, font colors, font height, font type and
 * alignment from JSON into public fields. Empty-string font values are skipped, so they keep their
 * defaults. Parsing stops at the first failing key and logs the JSON error message.
 */
package com.LansaLix.plugins.MLView.MLListView.model;

import com.LansaLix.utils.MLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MYCellLabelModel {
	public String xtype;
	public int x;
	public int y;
	public int width = 0;
	public int height = 0;
	public String id;
	public int fontColor = -1;
	public int fontFocusColor = -1;
	public int fontType;
	public int align;
	public int fontHeight = 0;

	public MYCellLabelModel(JSONObject oj) {
		try {
			// Only this model fills xtype, which it reads from the "type" key.
			xtype = oj.getString("type");
			id = oj.getString("id");
			x = oj.getInt("x");
			y = oj.getInt("y");
			width = oj.getInt("width");
			height = oj.getInt("height");
			String tmp = oj.getString("fontColor");
			if (!"".equals(tmp)) {
				fontColor = oj.getInt("fontColor");
			}

			tmp = oj.getString("fontFocusColor");
			if (!"".equals(tmp)) {
				fontFocusColor = oj.getInt("fontFocusColor");

			}
			tmp = oj.getString("fontHeight");
			if (!"".equals(tmp)) {

				fontHeight = oj.getInt("fontHeight");
			}
			// fontType and align have no empty-string check, so they must be numbers or parsing
			// fails here.
			fontType = oj.getInt("fontType");
			align = oj.getInt("align");

		} catch (JSONException e) {
			e.printStackTrace();
			MLLog.i("CellLabelModel JSONException");
			MLLog.i("ListCellLab err:" + e.getMessage());
		}
	}
}
