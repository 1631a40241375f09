/*
 * Reads an image cell's position, size, id, scale type and default image from JSON into public
 * fields. The "default" value is stored as given, without the Utils.getResPath step that the
 * button and check box models apply to their images.
 */
package com.LansaLix.plugins.MLView.MLListView.model;

import com.LansaLix.utils.MLLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MYCellImageModel{

	public String xtype;
	public int x;
	public int y;
	public int width;
	public int height;
	public String id;

	public int scaleType;
	public String defaultImg;

	public MYCellImageModel(JSONObject oj) {
		try {
			x = oj.getInt("x");
			y = oj.getInt("y");
			width = oj.getInt("width");
			height = oj.getInt("height");
			id = oj.getString("id");
			scaleType = oj.getInt("scaleType");
			defaultImg = oj.getString("default");
		} catch (JSONException e) {
			e.printStackTrace();
			MLLog.i("CellImageModel JSONException");
		}
	}
}
