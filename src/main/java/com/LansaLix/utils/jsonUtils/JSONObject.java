package com.LansaLix.utils.jsonUtils;

import org.json.JSONException;

/**
 * JSON 对象: put 不抛受检异常, toJSONString 给出 JSON 文本. 值为 null 的键不写出.
 */
public class JSONObject extends org.json.JSONObject {

	@Override
	public JSONObject put(String name, Object value) {
		try {
			super.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	public String toJSONString() {
		return toString();
	}
}
