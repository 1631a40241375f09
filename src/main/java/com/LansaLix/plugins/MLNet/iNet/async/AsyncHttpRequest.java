/*
 * Runs one HTTP request on whichever thread executes it and reports its lifecycle through the
 * response handler: start first, then success or failure, with finish in both cases. When a local
 * response listener is set, no network call is made. Instead the request URL and, for a POST, the
 * body text are passed to the listener, and its string reply is delivered as a UTF-8 entity.
 * Otherwise the client executes the request once and the handler receives the raw response. Any
 * exception is turned into a user-facing message before the failure callback.
 */
package com.LansaLix.plugins.MLNet.iNet.async;

import android.accounts.NetworkErrorException;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

class AsyncHttpRequest implements Runnable {
	private final AbstractHttpClient client;
	private final HttpContext context;
	private final HttpUriRequest request;
	private final AsyncAbsHttpResponseHandler responseHandler;
	/**
	 * Number of attempts passed to the retry handler; it is pre-incremented, so the first failure
	 * reports 1.
	 */
	private int executionCount;

	public AsyncHttpRequest(final AbstractHttpClient client,
			final HttpContext context, final HttpUriRequest request,
			final AsyncAbsHttpResponseHandler responseHandler) {
		this.client = client;
		this.context = context;
		this.request = request;
		this.responseHandler = responseHandler;
	}

	/**
	 * Must be set before run() to take effect, because run() reads it only once, to pick the local
	 * or the network path.
	 */
	private LocalResponseListner localResponseListner ;
	public void setLocalResponseListner(LocalResponseListner response){
		localResponseListner = response;
	}
	@Override
	public void run() {
		try {
			Log.d("AsyncHttpRequest",""+Thread.currentThread().getId()) ;
			//响应onStart
			if (responseHandler != null) {
				responseHandler.sendStartMessage();
			}
			if(localResponseListner != null){
				//如果存在本地响应监听器,那么从本地获取响应并响应onResult
				String url = null , post=null ;
				if(request instanceof HttpPost){
					HttpPost httppost = (HttpPost) request ;
					ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
					// The POST must carry an entity; its content stream is read here, and a gzip
					// Content-Encoding header wraps it in a decompressing stream first.
					InputStream is=httppost.getEntity().getContent();
					Header contentEncoding = httppost.getFirstHeader("Content-Encoding");

					//如果请求体是gzip文件流，进行解压缩
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						is = new GZIPInputStream(new BufferedInputStream(is));
					}
					// Copies in 2048-byte chunks until read returns -1; for example, a 5000-byte
					// body arrives as 2048, 2048 and 904 bytes.
					int inByte = 0;
					byte[] data = new byte[2048];
					while (inByte != -1) {
						inByte = is.read(data);
						if (inByte != -1) {
							bos.write(data, 0, inByte);
						}
					}
					// toString() decodes the collected bytes with the platform default charset.
					post = bos.toString() ;
					url = httppost.getURI().toString() ;
				}else if(request instanceof HttpGet){
					url = request.getURI().toString() ;
				}
				String resString = localResponseListner.getResponse(url,post) ;
				StringEntity entity = new StringEntity(resString ,"UTF-8") ;
				if (responseHandler != null) {
					responseHandler.sendSuccessMessage(entity);
				}
			}else{
				//如果不存在本地响应监听器，从服务器获取响应并响应onResult
				makeRequestWithRetries(responseHandler);
			}
			//响应onFinish
			if (responseHandler != null) {
				responseHandler.sendFinishMessage();
			}
		} catch (Exception e) {	// 响应失败
			// 响应onFinish
			if (responseHandler != null) {
				// On this path finish is sent before failure, while the success path sends finish
				// after success.
				responseHandler.sendFinishMessage();

				// The message is chosen by exception type in this order: connect timeout, socket
				// timeout (direct or as the cause), protocol error, IllegalStateException for a
				// null target host, ConnectException, and otherwise the cause's message, or the
				// exception's own message when there is no cause.
				String errmes;
				//响应onError
				if (e instanceof ConnectTimeoutException) {
					errmes = "连接服务器超时，请检查服务器设置或重试！";
				} else if (e instanceof SocketTimeoutException
						|| e.getCause() instanceof SocketTimeoutException) {
					errmes = "连接服务器超时，请检查服务器设置或重试！";
				} else if (e instanceof ClientProtocolException) {
					errmes = "服务器地址错误，请检查后重试！";
				} else if (e instanceof IllegalStateException) {
					if (e.getMessage().indexOf("Target host must not be null") != -1) {
						errmes = "请求的目标地址为空，请检查设置！";
					} else {
						errmes = e.getMessage();
					}
				} else if (e instanceof ConnectException) {
					// makeRequestWithRetries wraps every network failure in a ConnectException
					// whose cause is the original IOException, so most network errors are
					// classified by that cause here.
					if (e.getCause() instanceof HttpHostConnectException) {
						errmes = "网络错误，请检查网络是否正常！";
					} else {
						errmes = e.getCause().getMessage();
					}
				} else {
					errmes = e.getCause() == null ? e.getMessage() : e.getCause().getMessage();
				}
				// Reports the underlying cause when there is one, so a wrapped ConnectException
				// surfaces the original IOException.
				responseHandler.sendFailureMessage(e.getCause() == null ? e : e.getCause(), errmes);
			}
		}
	}

	public void cancel(){
		// Only sets the handler's flag; run() is not interrupted, and responseHandler must be
		// non-null here.
		responseHandler.setCanced(true);
	}
	private void makeRequest() throws IOException, NetworkErrorException {
		HttpResponse response = client.execute(request, context);

		// 响应onSuccess
		if (responseHandler != null) {
			responseHandler.sendResponseMessage(response);
		}
	}

	private void makeRequestWithRetries(
			AsyncAbsHttpResponseHandler absHttpResponseHandler)
			throws ConnectException, NetworkErrorException {
		// 只请求一次，失败后通知重试处理器并抛出ConnectException
		boolean retry = true;
		// Although this is a loop, both catch branches set retry to false, so at most one attempt
		// is made. The retry handler is only notified, and its return value is ignored.
		IOException cause = null;
		HttpRequestRetryHandler retryHandler = client
				.getHttpRequestRetryHandler();
		while (retry) {
			try {
				makeRequest();
				return;
			} catch (IOException e) {
				cause = e;
				retryHandler.retryRequest(cause, ++executionCount,
						context);
				retry = false;
			} catch (NullPointerException e) {
				// Turns an NPE from the client into an IOException so that it follows the same
				// notify-and-throw path.
				cause = new IOException("NPE in HttpClient" + e.getMessage());
				retryHandler.retryRequest(cause, ++executionCount,
						context);
				retry = false;
			}
		}

		// Reached only after a failed attempt; wrapping the cause here is what lets run() classify
		// the error.
		ConnectException ex = new ConnectException();
		ex.initCause(cause);
		throw ex;
	}
}
