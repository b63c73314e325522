/*
 * A ViewPager that, once startAutoScroll is called, moves forward one page on each tick of a
 * Handler message that keeps rescheduling itself. The isAutoScroll flag decides whether ticks run.
 * A touch-down pauses scrolling and the matching up or cancel resumes it. Detaching from the
 * window drops any pending tick, and attaching again restarts ticking if scrolling is still on.
 */
package com.beltevan.jiuze.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的 ViewPager：startAutoScroll 后每隔 interval 毫秒翻到下一页
 */
public class AutoScrollViewPager extends ViewPager {

	private static final int SCROLL_WHAT = 0;

	private long interval = 1500;
	/** 到最后一页后回到第一页 */
	private boolean isCycle = true;
	/** 触摸时暂停 */
	private boolean stopScrollWhenTouch = true;
	/** 首尾跳转时带动画 */
	private boolean isBorderAnimation = true;
	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;

	/**
	 * This handler runs on the thread that created the view, so scrollOnce touches the pager from
	 * that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT && isAutoScroll) {
				scrollOnce();
				// Each tick schedules the next one, forming a loop that runs until isAutoScroll
				// becomes false or the message is removed.
				sendScrollMessage();
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAutoScroll() {
		isAutoScroll = true;
		sendScrollMessage();
	}

	private void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	private void sendScrollMessage() {
		// Removing the pending message first keeps at most one tick queued, so repeated start
		// calls don't make the pager turn faster.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, interval);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// With zero or one page there is nothing to move to, so the tick does nothing but the loop
		// keeps going.
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// Past the last page, the pager wraps to page 0 if cycling is on and otherwise stays where
		// it is. For example, with count 3 and current page 2, next is 3, so the pager goes to
		// page 0.
		if (next >= count) {
			if (isCycle) {
				setCurrentItem(0, isBorderAnimation);
			}
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				// Remembers that the touch stopped scrolling, so only in that case does releasing
				// the finger resume it.
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && isStopByTouch) {
				// Clears the flag before resuming, so a later release without a matching pause
				// doesn't restart scrolling.
				isStopByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			sendScrollMessage();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending tick but leaves isAutoScroll unchanged, so onAttachedToWindow can
		// resume ticking later.
		handler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}

}
