/*
 * Signs and dispatches API requests. sendRequest builds a fixed-order string from the opt, hdr and
 * _json parameters plus the interface version and a client tag, and appends the key given at
 * construction. It adds the MD5 hex of that string as "sign", together with "v" and "client", to
 * the parameters. If the device has a connection it hands everything to a new HttpGetTask;
 * otherwise it reports failure to the callback at once. Options set through setData and
 * setHasdialog apply to every later request.
 */
package com.LansaLix.plugins.MLPay.Ali.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * @Description: Http请求客户端
 *
 */
public class HttpClient {
	private Context contextClient;
	private HttpGetTask myHttpGetTask;
	//接口的版本号
	private String version = "1.2";
	//接口请求客户端
	private String client = "";
	//接口签名传值
	private String text = "";
	//接口签名秘钥
	private String key;
	//接口签名传值md5
	private String sign = "";
	//应用版本
	private String verName = "";
	//是否显示载入状态界面
	public boolean hasdialog = true;
	//接口请求参数对象
	private Bundle data;
	
	/**
	 * signv replaces the default version only when non-null. If the package lookup fails, verName
	 * stays empty and the client tag becomes just "android".
	 */
	public HttpClient(Context context,String keyv,String signv) {
		contextClient = context;
		key = keyv;
		if (signv!=null) {
			version = signv;
		}
		PackageManager pm=contextClient.getPackageManager();
         try {
             PackageInfo pi=pm.getPackageInfo(contextClient.getPackageName(), 0);
             verName = pi.versionName;
         } catch (PackageManager.NameNotFoundException e) {
             e.printStackTrace();
         }
	}

	public void setData(Bundle data) {
		this.data = data;
	}

	public void setHasdialog(boolean hasdialog) {
		this.hasdialog = hasdialog;
	}

	public void sendRequest(final String url,
			APICallbackRoot callback, String method,
			HashMap<String, Object> postParams, HashMap<String, File> files) {
		String optString = postParams.get("opt").toString();
		String hdrString = postParams.get("hdr").toString();
		String jsonString = postParams.get("_json").toString();
		client = "android" + verName;
		// Field order is fixed. For example, opt=load, hdr=City, version 1.2 and app version 3
		// give "opt=load&hdr=City&v=1.2&client=android3&_json=" followed by the JSON, and any
		// change in order alters the MD5.
		text = "opt=" + optString + "&hdr=" + hdrString + "&v=" + version
				+ "&client=" + client + "&_json=" + jsonString;
		sign = DigestUtils.md5Hex(getContentBytes(text + key, "utf-8"));
		// These puts go into the caller's map, so it holds the signature fields after the call.
		postParams.put("sign", sign);
		postParams.put("v", version);
		postParams.put("client", client);
		if (isNetworkConnected(contextClient)) {
			myHttpGetTask = new HttpGetTask(contextClient, callback,
					hasdialog);
			myHttpGetTask.setMethod(method);
			myHttpGetTask.setData1(data);
			if ("post".equalsIgnoreCase(method) && postParams != null) {
				myHttpGetTask.setPostParems(postParams);
			}
			if ("post".equalsIgnoreCase(method) && files != null) {
				myHttpGetTask.setFiles(files);
			}
			myHttpGetTask.execute(url);
		} else {
			callback.onFailure("网络连接不可用，请检查网络！", null, data);
		}
	}
	
	/**
	 * 获取字符串编码字节
	 * 
	 * @param content
	 * @param charset
	 * @return
	 */
	private byte[] getContentBytes(String content, String charset) {
		// A null or empty charset falls back to the platform default. An unknown charset is turned
		// into an unchecked exception.
		if (charset == null || "".equals(charset)) {
			return content.getBytes();
		}
		try {
			return content.getBytes(charset);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("MD5签名过程中出现错误,指定的编码集不对,您目前指定的编码集是:" + charset);
		}
	}
	
	/**
	 * @param context
	 * @return 判断网络是否连接
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				Log.i("", "mNetworkInfo==" + networkInfo);
				return networkInfo.isAvailable()
						&& networkInfo.isConnectedOrConnecting();
			}
		}
		return false;
	}
}
