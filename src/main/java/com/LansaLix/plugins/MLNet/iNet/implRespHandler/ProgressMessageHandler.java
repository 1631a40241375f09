/*
 * Adds progress reporting to the response handler. A PROGRESS_MESSAGE's ProgressValue is unpacked
 * into onProgress(current, total), and every other code goes to the base dispatch.
 */
package com.LansaLix.plugins.MLNet.iNet.implRespHandler;

import android.os.Message;

import com.LansaLix.plugins.MLNet.iNet.async.AsyncAbsHttpResponseHandler;

/**
 * 把进度消息 (what 6, 带 ProgressValue) 交给 onProgress.
 */
public abstract class ProgressMessageHandler extends AsyncAbsHttpResponseHandler {

    public void onProgress(long current, long total) {
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == PROGRESS_MESSAGE) {
            ProgressValue value = (ProgressValue) msg.obj;
            onProgress(value.current, value.total);
        } else {
            super.handleMessage(msg);
        }
    }
}
