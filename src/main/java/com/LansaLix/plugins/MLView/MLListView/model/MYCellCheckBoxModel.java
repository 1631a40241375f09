/*
 * Reads a check box cell's id, position, size, the image paths for unchecked and checked states,
 * and its starting state from JSON into public fields. The first missing key ends parsing, and
 * later fields stay unset.
 */
package com.LansaLix.plugins.MLView.MLListView.model;

import com.LansaLix.utils.MLLog;
import com.LansaLix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class MYCellCheckBoxModel {
	public String xtype;
	public int x;
	public int y;
	public int width;
	public int height;
	public String id;
	public String defaultImage;
	public String checkedImage;
	public boolean isCheck;

	public MYCellCheckBoxModel(JSONObject oj) {
		try {
			id = oj.getString("id");
			x = oj.getInt("x");
			y = oj.getInt("y");
			width = oj.getInt("width");
			height = oj.getInt("height");
			// Both image names are passed through Utils.getResPath before they are stored.
			defaultImage = Utils.getResPath(oj.getString("defaultImage"));
			checkedImage = Utils.getResPath(oj.getString("checkedImage"));
			// The JSON key is "status", not "isCheck".
			isCheck = oj.getBoolean("status");

		} catch (JSONException e) {
			e.printStackTrace();
			MLLog.i("CellCheckBoxModel JSONException");
		}
	}
}
