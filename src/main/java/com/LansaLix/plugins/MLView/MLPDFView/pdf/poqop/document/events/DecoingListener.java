package com.LansaLix.plugins.MLView.MLPDFView.pdf.poqop.document.events;

/**
 * PDF 解码状态的监听者, 由 Base 在主线程调用.
 */
public interface DecoingListener {

	/** 开始打开并渲染文件 */
	int DECODING_STARTED = 0;
	/** 所有页面都已渲染 */
	int DECODING_DONE = 1;
	/** 文件打不开或渲染出错 */
	int DECODING_FAILED = 2;

	void onChanged(int status);
}
