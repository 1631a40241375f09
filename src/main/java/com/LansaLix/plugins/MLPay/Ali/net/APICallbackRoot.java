package com.LansaLix.plugins.MLPay.Ali.net;

import android.app.ProgressDialog;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * @Description: 接口请求回调, 都在主线程调用; 对话框在回调之后关闭
 */
public interface APICallbackRoot {
	//请求开始, 不显示对话框时 mProgressDialog 为 null
	void onstart(ProgressDialog mProgressDialog);

	//返回了 JSON
	void onSucess(JSONObject response, ProgressDialog mProgressDialog, Bundle data);

	//请求失败或返回的不是 JSON
	void onFailure(String errmes, ProgressDialog mProgressDialog, Bundle data);
}
