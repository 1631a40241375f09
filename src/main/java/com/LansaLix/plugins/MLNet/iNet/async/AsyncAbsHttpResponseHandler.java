/*
 * A worker thread reports a request's outcome through the send methods, and the creator's thread
 * sees it through the empty on* callbacks that subclasses override. Each send builds a Message
 * with obtainMessage and hands it to sendMessage, which either queues it or dispatches it at once.
 * handleMessage then switches on the what code. Subclasses add codes by overriding handleMessage
 * and passing the rest to super. The canceled flag is only stored and read here.
 */
package com.LansaLix.plugins.MLNet.iNet.async;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.EntityUtils;

/**
 * 异步请求的响应处理器. 请求线程调用 send*Message, 响应体在请求线程上由
 * handleSuccessMessage 读取; 结果以消息交给创建处理器的线程 (没有 Looper 时就在请求线程),
 * 在那里调用 onStart / onSuccess / onFailure / onFinish.
 */
public abstract class AsyncAbsHttpResponseHandler {
	protected static final int START_MESSAGE = 1;
	protected static final int FINISH_MESSAGE = 2;
	protected static final int FAILURE_MESSAGE = 3;
	/** obj: 响应内容, 下载时为保存文件的路径 */
	protected static final int SUCCESS_MESSAGE = 4;
	/** obj: ProgressValue, 见 ProgressMessageHandler */
	protected static final int PROGRESS_MESSAGE = 6;

	public static class ProgressValue {
		public final long current;
		public final long total;

		public ProgressValue(long current, long total) {
			this.current = current;
			this.total = total;
		}
	}

	private final Handler handler;
	/**
	 * Volatile, so a change made on one thread is seen by any other thread without locking.
	 */
	private volatile boolean canceled = false;

	public AsyncAbsHttpResponseHandler() {
		Looper looper = Looper.myLooper();
		// Captured at construction. Built on the UI thread, the callbacks come back to the UI
		// thread. Built on a thread without a Looper, handler stays null and every message is
		// handled synchronously on the sending thread.
		handler = looper == null ? null : new Handler(looper) {
			@Override
			public void handleMessage(Message msg) {
				AsyncAbsHttpResponseHandler.this.handleMessage(msg);
			}
		};
	}

	public void onStart() {
	}

	public void onFinish() {
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String message) {
	}

	public void setCanced(boolean canceled) {
		this.canceled = canceled;
	}

	public boolean isCanced() {
		return canceled;
	}

	public void sendStartMessage() {
		sendMessage(obtainMessage(START_MESSAGE, null));
	}

	public void sendFinishMessage() {
		sendMessage(obtainMessage(FINISH_MESSAGE, null));
	}

	public void sendFailureMessage(Throwable error, String message) {
		sendMessage(obtainMessage(FAILURE_MESSAGE, new Object[]{error, message}));
	}

	public void sendSuccessOKMessage(String content) {
		sendMessage(obtainMessage(SUCCESS_MESSAGE, content));
	}

	/** 状态码小于 300 时处理响应体, 否则报告失败 */
	public void sendResponseMessage(HttpResponse response) {
		StatusLine status = response.getStatusLine();
		// Any status of 300 or more is a failure. For example, 404 "Not Found" gives
		// onFailure(HttpResponseException(404), "Not Found").
		if (status.getStatusCode() >= 300) {
			try {
				// The body is read and discarded before reporting. An I/O error while doing so is
				// ignored, since a failure is reported anyway.
				EntityUtils.consume(response.getEntity());
			} catch (IOException e) {
			}
			sendFailureMessage(new HttpResponseException(status.getStatusCode(),
					status.getReasonPhrase()), status.getReasonPhrase());
		} else {
			sendSuccessMessage(response.getEntity());
		}
	}

	/**
	 * Reads the entity synchronously on the calling thread. Subclasses change body handling by
	 * overriding handleSuccessMessage.
	 */
	public void sendSuccessMessage(HttpEntity entity) {
		handleSuccessMessage(entity);
	}

	/** 在请求线程上读取响应体, 以 UTF-8 文本交给 onSuccess */
	protected void handleSuccessMessage(HttpEntity entity) {
		try {
			// A null entity gives onSuccess(null). A read error becomes a failure message instead
			// of a success.
			sendSuccessOKMessage(entity == null ? null : EntityUtils.toString(entity, "UTF-8"));
		} catch (IOException e) {
			sendFailureMessage(e, e.getMessage());
		}
	}

	protected Message obtainMessage(int what, Object obj) {
		// Takes messages from the handler's pool when there is a handler. Otherwise a Message
		// without a target carries the code and object straight into handleMessage.
		return handler != null ? handler.obtainMessage(what, obj) : Message.obtain(null, what, obj);
	}

	protected void sendMessage(Message msg) {
		if (handler != null) {
			handler.sendMessage(msg);
		} else {
			handleMessage(msg);
		}
	}

	protected void handleMessage(Message msg) {
		// Codes without a case, including PROGRESS_MESSAGE, are ignored here. The obj of
		// FAILURE_MESSAGE is the two-element array built by sendFailureMessage.
		switch (msg.what) {
			case START_MESSAGE:
				onStart();
				break;
			case FINISH_MESSAGE:
				onFinish();
				break;
			case FAILURE_MESSAGE:
				Object[] failure = (Object[]) msg.obj;
				onFailure((Throwable) failure[0], (String) failure[1]);
				break;
			case SUCCESS_MESSAGE:
				onSuccess((String) msg.obj);
				break;
		}
	}
}
