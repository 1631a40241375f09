/*
 * Runs one HTTP request as an AsyncTask. onPreExecute may show a progress dialog and calls
 * onstart. doInBackground sends the request and returns either a JSONObject or an error string,
 * and onPostExecute picks the callback by that type before closing the dialog. Set the method,
 * Bundle, parameters and files before execute, since the worker thread reads those fields.
 */
package com.LansaLix.plugins.MLPay.Ali.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: 后台线程发送请求: POST 时参数按表单编码发送, 有文件时按 multipart 发送;
 * 返回的 JSON 交给 onSucess, 出错交给 onFailure
 */
public class HttpGetTask extends AsyncTask<String, Void, Object> {
	private static final String BOUNDARY = "----MLPayFormBoundary7d93a1";
	private Context mContext;
	private APICallbackRoot mCallback;
	//是否显示载入状态界面
	private boolean hasdialog;
	private ProgressDialog mProgressDialog;
	/**
	 * Any method other than POST, compared ignoring case, sends the connection's default GET with
	 * no body, and parameters and files are ignored.
	 */
	private String method = API.GET_METHOD;
	private Bundle data;
	private HashMap<String, Object> postParems;
	private HashMap<String, File> files;

	public HttpGetTask(Context context, APICallbackRoot callback, boolean hasdialog) {
		mContext = context;
		mCallback = callback;
		this.hasdialog = hasdialog;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void setData1(Bundle data) {
		this.data = data;
	}

	public void setPostParems(HashMap<String, Object> postParems) {
		this.postParems = postParems;
	}

	public void setFiles(HashMap<String, File> files) {
		this.files = files;
	}

	@Override
	protected void onPreExecute() {
		if (hasdialog) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("正在加载...");
			mProgressDialog.show();
		}
		// Called even without a dialog, with null, so onstart runs once per execute on the UI
		// thread.
		mCallback.onstart(mProgressDialog);
	}

	@Override
	protected Object doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			// Only the first URL argument is used.
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			// Allows 15 s to connect and 30 s per read. A timeout throws and is reported as an
			// exception string.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (API.POST_METHOD.equalsIgnoreCase(method)) {
				conn.setRequestMethod(API.POST_METHOD);
				conn.setDoOutput(true);
				// Any non-null files map, even an empty one, switches to multipart, and the
				// parameters then go as text parts.
				if (files != null) {
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
					writeMultipart(conn.getOutputStream());
				} else {
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					// For example, {a=1, b="x y"} becomes a=1&b=x+y, with pairs in HashMap
					// iteration order.
					conn.getOutputStream().write(formBody().getBytes("UTF-8"));
				}
			}
			int code = conn.getResponseCode();
			// Any status other than 200, including 201, becomes "HTTP <code>", e.g. "HTTP 404",
			// and the body is not read.
			if (code != HttpURLConnection.HTTP_OK) {
				return "HTTP " + code;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(conn.getInputStream(), out);
			// A 200 body that is not a JSON object makes JSONObject throw, and the exception's
			// string is returned.
			return new JSONObject(out.toString("UTF-8"));
		} catch (Exception e) {
			// Every failure becomes a String, so onPostExecute can tell results apart by type
			// alone.
			return e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		try {
			if (result instanceof JSONObject) {
				mCallback.onSucess((JSONObject) result, mProgressDialog, data);
			} else {
				mCallback.onFailure((String) result, mProgressDialog, data);
			}
		} finally {
			// Dismissed in finally, so the dialog closes even if a callback throws. The callback
			// gets the dialog while it is still open and may dismiss it itself, which is why
			// isShowing is checked.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	private String formBody() throws Exception {
		StringBuilder sb = new StringBuilder();
		if (postParems != null) {
			for (Map.Entry<String, Object> e : postParems.entrySet()) {
				// '&' goes before every pair except the first, so a null or empty map yields an
				// empty body.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private void writeMultipart(OutputStream out) throws Exception {
		if (postParems != null) {
			for (Map.Entry<String, Object> e : postParems.entrySet()) {
				// Each text part is a boundary line, a Content-Disposition header with the key, a
				// blank line, the value as plain text, then CRLF. Values are not encoded.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// copy closes each file's stream after writing it.
			copy(new FileInputStream(e.getValue()), out);
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary ends with -- to mark the end of the multipart body.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	// 把输入流全部写到 out, 然后关闭输入流
	private static void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] buf = new byte[4096];
			// The loop ends when read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
