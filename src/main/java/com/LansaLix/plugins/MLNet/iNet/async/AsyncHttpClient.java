/*
 * Runs HTTP requests off the calling thread. get and post build an Apache request, and sendRequest
 * wraps it with a fresh context and the response handler into an AsyncHttpRequest submitted to a
 * cached thread pool. One client with a pooling connection manager serves every request of this
 * instance.
 */
package com.LansaLix.plugins.MLNet.iNet.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;

/**
 * 发送异步请求: 每个请求作为 AsyncHttpRequest 在线程池里执行, 结果交给响应处理器.
 */
@SuppressWarnings("deprecation")
public class AsyncHttpClient {
	private final AbstractHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
	private final ExecutorService threadPool = Executors.newCachedThreadPool();
	private LocalResponseListner localResponseListner;

	/** 设置后, 请求的响应由它给出 */
	public void setLocalResponseListner(LocalResponseListner response) {
		localResponseListner = response;
	}

	public void get(String url, AsyncAbsHttpResponseHandler responseHandler) {
		sendRequest(new HttpGet(url), responseHandler);
	}

	public void post(String url, String body, AsyncAbsHttpResponseHandler responseHandler) {
		HttpPost post = new HttpPost(url);
		// The body is sent as a UTF-8 StringEntity, which labels it text/plain with that charset.
		post.setEntity(new StringEntity(body, "UTF-8"));
		sendRequest(post, responseHandler);
	}

	private void sendRequest(HttpUriRequest request, AsyncAbsHttpResponseHandler responseHandler) {
		AsyncHttpRequest task = new AsyncHttpRequest(client, new BasicHttpContext(), request, responseHandler);
		// The listener is copied into each task when it is submitted, so setting it later affects
		// only later requests.
		if (localResponseListner != null) {
			task.setLocalResponseListner(localResponseListner);
		}
		threadPool.submit(task);
	}
}
