/*
 * Shows a PDF as a vertical column of page images inside a scroll view of fixed size. init builds
 * the views and queues render on a single worker thread. render posts each finished page bitmap
 * and each status change to the main thread through mHandler, so STARTED, each page view and then
 * DONE or FAILED arrive there in that order. destroy sets mStopped, which the worker loop and
 * every posted task check, and queues the closing of the renderer behind any render still running.
 */
package com.LansaLix.plugins.MLView.MLPDFView.pdf.poqop.document;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLView.MLPDFView.pdf.poqop.document.events.DecoingListener;
import com.LansaLix.utils.MLLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PDF 文档: 用系统的 PdfRenderer 打开文件, 各页按宽度铺满, 竖排在 w x h 的滚动视图里.
 * 页面在一个后台线程里逐页渲染; 解码状态 (开始, 完成, 失败) 在主线程报告给监听者.
 */
public class Base {

	private final Uri mUri;
	private final int mWidth;
	private final int mHeight;
	private final MLinkBaseActivity mActivity;
	private final DecoingListener mListener;

	/**
	 * All view changes and listener calls go through this main-thread handler, and its posts run
	 * in the order they were made.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// 渲染和关闭都在这一个线程上依次执行
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Written by destroy on the main thread and read by the worker loop and the posted tasks,
	 * hence volatile.
	 */
	private volatile boolean mStopped;

	private ScrollView mView;
	private LinearLayout mPages;
	/**
	 * mFd and mRenderer are set and closed only on the executor thread, so they need no further
	 * synchronization.
	 */
	private ParcelFileDescriptor mFd;
	private PdfRenderer mRenderer;

	public Base(Uri uri, int w, int h, MLinkBaseActivity ctx, DecoingListener listener) {
		this.mUri = uri;
		this.mWidth = w;
		this.mHeight = h;
		this.mActivity = ctx;
		this.mListener = listener;
	}

	/**
	 * 建立滚动视图, 开始在后台渲染
	 */
	public void init() {
		mPages = new LinearLayout(mActivity);
		mPages.setOrientation(LinearLayout.VERTICAL);
		mView = new ScrollView(mActivity);
		mView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));
		// The height wraps the content, so the column grows as pages are added and the scroll view
		// scrolls over it.
		mView.addView(mPages, new ScrollView.LayoutParams(mWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				render();
			}
		});
	}

	public View getView() {
		return mView;
	}

	// 后台线程: 打开文件, 把每页渲染成宽 mWidth 的位图, 交给主线程显示
	private void render() {
		report(DecoingListener.DECODING_STARTED);
		try {
			mFd = ParcelFileDescriptor.open(new File(mUri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
			mRenderer = new PdfRenderer(mFd);
			// mStopped is checked before each page, so destroy takes effect as soon as the current
			// page is finished.
			for (int i = 0; i < mRenderer.getPageCount() && !mStopped; i++) {
				PdfRenderer.Page page = mRenderer.openPage(i);
				// Each page is scaled to fill mWidth and keeps its aspect ratio with integer
				// division: a 612 x 792 page at width 1080 gives 1080 * 792 / 612 = 1397 rows.
				Bitmap bitmap = Bitmap.createBitmap(mWidth, mWidth * page.getHeight() / page.getWidth(),
						Bitmap.Config.ARGB_8888);
				// PdfRenderer draws only the page content, so the bitmap is filled white first and
				// does not stay transparent.
				bitmap.eraseColor(Color.WHITE);
				page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
				// PdfRenderer allows one open page at a time, so the page must be closed before
				// the next openPage.
				page.close();
				showPage(bitmap);
			}
			report(DecoingListener.DECODING_DONE);
		} catch (Throwable e) { // 渲染中的任何错误 (包括内存不足) 都报告为失败
			MLLog.e("PDF render error: " + e);
			report(DecoingListener.DECODING_FAILED);
		}
	}

	private void showPage(final Bitmap bitmap) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A page that arrives after destroy is dropped and is not added to the column that
				// destroy removed.
				if (mStopped) {
					return;
				}
				ImageView image = new ImageView(mActivity);
				image.setImageBitmap(bitmap);
				mPages.addView(image, new LinearLayout.LayoutParams(mWidth, bitmap.getHeight()));
			}
		});
	}

	// 在主线程报告状态; destroy 之后不再报告
	private void report(final int status) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStopped) {
					mListener.onChanged(status);
				}
			}
		});
	}

	/**
	 * 停止渲染, 去掉页面, 在当前页渲染完后关闭 PdfRenderer. 只能调用一次.
	 */
	public void destroy() {
		// destroy touches mView, so it must run on the main thread after init.
		mStopped = true;
		mView.removeAllViews();
		// Because this runs on the same executor, the close happens only after render has
		// returned, and the renderer is never closed while a page is being rendered.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (mRenderer != null) {
						mRenderer.close(); // 连同文件一起关闭
					} else if (mFd != null) {
						mFd.close();
					}
				} catch (IOException e) {
					MLLog.e("PDF close error: " + e.getMessage());
				}
			}
		});
		mExecutor.shutdown();
	}
}
