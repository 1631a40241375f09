/*
 * WebView plugin that draws itself at a fixed frame given by mX, mY, mWidth and mHeight, ignoring
 * the bounds its parent offers. The constructor enables zoom and JavaScript, registers the view in
 * the activity's plugin list and exposes a bridge object whose call method forwards a string to
 * the activity callback with code 1. Pages load from the activity's work directory, from bundled
 * assets or from a URL. Plugin pause and resume map onto WebView pause and resume.
 */
package com.LansaLix.plugins.MLView.MLWebView;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;

import java.io.File;

public class MYWebView extends WebView implements MLPlugin {

	public int mWidth = 0;
	public int mHeight = 0;

	public int mX = 0;
	public int mY = 0;
	
	public boolean mIsWeb = false;
	private MLinkBaseActivity mlctx;
	// 页面脚本只拿到这个桥, 它只有 call, 而不是整个视图
	private final Object mBridge = new Object() {
		@JavascriptInterface
		public void call(String val) {
			MYWebView.this.call(val);
		}
	};

	public MYWebView(int w, int h,Boolean isWeb,  MLinkBaseActivity ctx) {
		super(ctx);
		mlctx = ctx;
		mIsWeb  = isWeb;
		mHeight = h;
		mWidth  = w;

		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setSupportZoom(true);
		this.getSettings().setJavaScriptEnabled(true);

		if (mIsWeb) {
			// 链接在当前WebView内打开
			setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return false;
				}

			});
		}
		ctx.mPluginList.add(this);
		// The bridge is always exposed as "Native"; onRegisterJavaScript adds the same object
		// under another name, and both names then reach the same call method.
		this.addJavascriptInterface(mBridge, "Native");
	}
	
	public void onRegisterJavaScript(String objectName){
		this.addJavascriptInterface(mBridge, objectName);
	}
	
	public void call(String val){
		mlctx.callback(this, 1,val);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	  // The parent's bounds are replaced with the stored frame, and on change the view lays itself
	  // out there again; setFrame_2 changes that frame and requests a new layout.
	  super.onLayout(changed, mX,mY, mX+mWidth, mY+mHeight);
	  if (changed) {
	    layout(mX, mY, mX+mWidth, mY+mHeight);
	  }
	}

	public void setFrame_2(int x, int y, int width, int height) {
	  mX = x;
	  mY = y;
	  mWidth = width;
	  mHeight = height;
	  requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	  // The base measure runs first, then its result is overridden so the stored size wins
	  // whatever the measure specs say.
	  setMeasuredDimension(mWidth, mHeight);
	}

	public void LoadFile(String name) {

		File path = new File(mlctx.workPath+"/"+name);
		if (path.exists()) {
			if (path.isFile()) {
				String url = "file://" + mlctx.workPath+"/"+name;
				super.loadUrl(url);
			}
		}
		else {
			String url = "file:///android_asset/"+name;
			super.loadUrl(url);
		}
	}

	public void LoadHtml(String path) {

		LoadFile(path);
	}

	public void LoadUrl(String url) {
		super.loadUrl(url);
	}


	@Override
	public int hashcode() {
		return this.hashCode();
	}


	@Override
	public void onPluginCreate() {
        //do nothing
	}

	@Override
	public void onPluginStart() {
        //do nothing
	}

	@SuppressLint("NewApi")
	@Override
	public void onPluginResume() {
		this.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	public void onPluginPause() {
		this.onPause();
	}

	@Override
	public void onPluginDestroy() {
        //do nothing
	}
}
