/*
 * An absolutely positioned view that shows a PDF from the activity's work folder through a Base
 * object, whose view is added to fill this layout. As a DecoingListener it passes each decoding
 * status to the activity callback with code 1. Base is destroyed on detach from the window or by
 * onPdfDestory, whichever comes first, and setting mBase to null stops a second destroy. Unlike
 * the map view, it does not add itself to the activity's plugin list.
 */
package com.LansaLix.plugins.MLView.MLPDFView;

import android.net.Uri;
import android.widget.AbsoluteLayout;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLView.MLPDFView.pdf.poqop.document.Base;
import com.LansaLix.plugins.MLView.MLPDFView.pdf.poqop.document.events.DecoingListener;
import com.LansaLix.utils.MLLog;

import java.io.File;

public class MYPdfView extends AbsoluteLayout implements MLPlugin,DecoingListener  {

	public int mWidth = 0;
	public int mHeight = 0;
	public int mX = 0;
	public int mY = 0;
	private Base mBase;
	
	private MLinkBaseActivity mlctx;
	
	public MYPdfView(String localpath,int w,int h,MLinkBaseActivity ctx){
		super(ctx);
		this.mHeight = h;
		this.mWidth = w;
		this.mlctx = ctx;
		
		try {
			// A localpath of "doc/a.pdf" resolves to workPath + "/doc/a.pdf". A missing or empty
			// file is only logged and leaves the view blank.
			File pdfFile = new File(ctx.workPath+"/"+localpath); 
			if( pdfFile.exists() && pdfFile.length() > 0){
				
				mBase = new Base(Uri.fromFile(pdfFile),w,h,ctx,this);
				// init runs before getView, and getView's result fills the layout.
				mBase.init();
				
				addView(mBase.getView(), new LayoutParams(mWidth, mHeight, mX, mY));
				
			} else {
				MLLog.e("PDFVIEW is not at！"+pdfFile.getPath());
			}
		} catch (Exception e) {
			e.printStackTrace();
			MLLog.e("PDFVIEW is error！"+e.getMessage());
		}
	}
	
	// 实现父控件的定位功能
		@Override
		protected void onLayout(boolean changed, int left, int top, int right,
				int bottom) {
			// This uses the same frame rule as the map view: when bounds change, the view is
			// re-placed at (mX, mY) with size mWidth x mHeight.
			super.onLayout(changed, mX, mY, mX + mWidth, mY + mHeight);
			if (changed) {
				layout(mX, mY, mX + mWidth, mY + mHeight);
			}
		}

		// 修改视图大小和位置
		public void setFrame_2(int x, int y, int width, int height) {
			this.mX = x;
			this.mY = y;
			this.mWidth = width;
			this.mHeight = height;
			requestLayout(); // 重新布局
		}

		// 给父控件定义大小
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			setMeasuredDimension(mWidth, mHeight);
		}

		// 获取view的hash码
		@Override
		public int hashcode() {
			return hashCode();
		}
	
		@Override
		public void onPluginStart() {
			
		}

		@Override
		public void onPluginPause() {
		}

		@Override
		public void onPluginResume() {
		
		}

		@Override
		public void onPluginCreate() {
		}

		/**
		 * No teardown happens here; Base is released only on detach or by onPdfDestory.
		 */
		@Override
		public void onPluginDestroy() {
		
		}

		@Override
		protected void onDetachedFromWindow() {
			super.onDetachedFromWindow();
			if( mBase != null){
				mBase.destroy();
				mBase = null;
			}

			MLLog.e("onDetachedFromWindow  PDFVIEW is destory！");
		}
		
		public void onPdfDestory(){
			if( mBase != null){
				mBase.destroy();
				mBase = null;
				MLLog.e("  PDFVIEW is destory！");
			}
		}

		@Override
		public void onChanged(int status) {
			// The int status is boxed into the callback's argument array.
			mlctx.callback(this, 1, new Object[]{status});
		}
}
