package com.LansaLix.plugins.MLNet.iNet.async;

/**
 * 本地响应监听器: 设置后请求不发往服务器, 由它给出响应 (post 为 GET 请求时为 null).
 */
public interface LocalResponseListner {
	String getResponse(String url, String post);
}
