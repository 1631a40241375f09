/*
 * Parses the given text once in the constructor, then reads typed values by key from the top-level
 * object. Reading a key does not remove it.
 */
package com.LansaLix.plugins.MLMsgPush.xmpp.jsonutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的 JSON 对象; JSON 有误或缺少键时抛出 JSONException.
 */
public class Parse {
    private JSONObject json;

    public Parse(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public JSONObject popJSONObject(String key) throws JSONException {
        return json.getJSONObject(key);
    }

    public int popInt(String key) throws JSONException {
        return json.getInt(key);
    }
}
