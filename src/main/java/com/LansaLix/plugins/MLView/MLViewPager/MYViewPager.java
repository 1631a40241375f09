/*
 * Swipeable pager whose pages are MYViewGroup views, each wrapped in its own full-size
 * AbsoluteLayout. The constructor creates the page list and adapter and wires a change listener
 * that reports scrolling and settled pages back to the host activity through mlctx.callback.
 * addPage and delPage edit that shared list and then notify the adapter, while delAllPage replaces
 * both list and adapter. Page numbers seen by callers are one-based, both in delPage and
 * setCurPage and in the reported callback values. Touch interception keeps horizontal drags for
 * the pager but hands clearly vertical drags back to the parent.
 */
package com.LansaLix.plugins.MLView.MLViewPager;

import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;

import com.LansaLix.core.MLPlugin;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.plugins.MLView.MLViewGroup.MYViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MYViewPager extends ViewPager implements MLPlugin {
	private static final String TAG = "UIViewPager";

	public int mWidth = 0;
	public int mHeight = 0;

	public int mX = 0;
	public int mY = 0;
	private MYViewPager mViewPager = null;
	private MLinkBaseActivity mlctx;

	private List<View> views;
	private PagerAdapter adapter;

	public MYViewPager(int w, int h,  MLinkBaseActivity ctx) {
		super(ctx);

		mlctx = ctx;

		mWidth = w;
		mHeight = h;

		mViewPager = this;

		views = new ArrayList<View>();
		adapter = new MyViewPagerAdapter(views);
		setAdapter(adapter);

		// curIndex holds the last page reported with code 1, so the callback fires only when
		// scrolling stops on a different page; because it starts at 0, settling on the first page
		// is never reported at the start.
		setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			int curIndex = 0;
			@Override
			public void onPageScrollStateChanged(int state) {
				if (state == SCROLL_STATE_IDLE) { // 滚动结束
					if ( curIndex != getCurrentItem()) {
						curIndex = getCurrentItem();
						mlctx.callback(MYViewPager.this,1,curIndex+1);
					}
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Code 0 fires on every scroll frame; e.g. position 0 with a 100 px offset on a
				// 1080 px screen sends 2 and 980.
				mlctx.callback(MYViewPager.this,0,position+2,mlctx.screenWidth-positionOffsetPixels);
			}
			@Override
			public void onPageSelected(int position) {
			}
		});
	}

	public class MyViewPagerAdapter extends PagerAdapter {

		private List<View> mListViews;
		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page object is the view itself, because instantiateItem returns it, which is why
			// isViewFromObject compares by identity.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager drop and re-instantiate every page on
			// notifyDataSetChanged, so removals from the shared list appear instead of stale views
			// staying in place.
			return POSITION_NONE;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		ViewParent parent =  getParent();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The drag flag is reset on each press, and the parent is told not to intercept,
				// so the pager sees the whole gesture.
				this.mIsBeingDragged = false;
				if (parent != null){
					parent.requestDisallowInterceptTouchEvent(true);
				}
				// Deltas are measured from this press point, not from the previous move, because
				// these fields are not updated on ACTION_MOVE.
				xLast = x;
				yLast = y;
				break;
			case MotionEvent.ACTION_MOVE:
				int deltaX = x - xLast;
				int deltaY = y - yLast;

				absx = Math.abs(deltaX);
				absy = Math.abs(deltaY);

				// Past 5 px in either axis the gesture counts as a drag; if it is mostly vertical
				// and over 50 px, e.g. dx 10 and dy 60, the parent may take it back for vertical
				// scrolling.
				if (absx > activePix || absy > activePix) {
					this.mIsBeingDragged = true;
					if (absy > absx && absy > 50) {
						if (parent!=null)
							parent.requestDisallowInterceptTouchEvent(false);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (parent!=null)
					parent.requestDisallowInterceptTouchEvent(false);
				break;
		}

		// An IllegalArgumentException from the base class is swallowed, leaving intercept false so
		// the event passes to children.
		try {
			intercept =  super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// Intercepts only when this pager has seen a drag and the base ViewPager also wants the
		// event.
		if (!mIsBeingDragged || !intercept) {
			return false;
		}
		return true;
	}

	private int xLast;
	int yLast;
	private boolean mIsBeingDragged;
	private int absx;
	private int absy;
	private int activePix = 5;

	private ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

	/**
	 * Each page gets a wrapper layout so the group sits at absolute coordinates inside a page that
	 * fills the pager; null is ignored.
	 */
	public void addPage(MYViewGroup view) {
		if (view != null) {
			if (views == null ) views  = new ArrayList<View>();
			AbsoluteLayout page = new AbsoluteLayout(mlctx);
			page.setLayoutParams(params);
			page.addView(view);
			views.add(page);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Takes a one-based index; 0 or less is ignored, while an index past the list size makes
	 * List.remove throw.
	 */
	public void delPage(int index) {
		if (views != null && views.size() > 0 && index > 0) {
			views.remove(index -1);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Converts the one-based index and applies it 300 ms later on a Handler bound to the calling
	 * thread's looper.
	 */
	public void  setCurPage(final int index){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MYViewPager.this.setCurrentItem(index -1);
			}
		}, 300);

	}

	/**
	 * Swaps in a fresh list and adapter instead of clearing the old list, so later addPage calls
	 * notify this new adapter.
	 */
	public void delAllPage() {
			views = new ArrayList<View>();
			adapter = new MyViewPagerAdapter(views);
			setAdapter(adapter);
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

	@Override
	public void onPluginResume() {
        //do nothing
	}

	@Override
	public void onPluginPause() {
		//do nothing
	}

	@Override
	public void onPluginDestroy() {
        //do nothing
	}
}
