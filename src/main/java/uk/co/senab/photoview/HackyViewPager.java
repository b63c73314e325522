package uk.co.senab.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for PhotoView pages: a zoomed photo's multi-touch can make ViewPager throw
 * IllegalArgumentException ("pointerIndex out of range"), which is swallowed here.
 * A locked pager does not page by swiping.
 */
public class HackyViewPager extends ViewPager {

	private boolean isLocked;

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isLocked) {
			try {
				// Only the exception is caught. The event is then not intercepted, so the photo
				// keeps handling the touch.
				return super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While locked, the touch is not consumed, so swiping does not page.
		return !isLocked && super.onTouchEvent(event);
	}

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
}
