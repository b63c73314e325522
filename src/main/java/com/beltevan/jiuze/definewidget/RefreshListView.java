package com.beltevan.jiuze.definewidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView that reports a pull-down from its top to an IOnRefreshListener.
 */
public class RefreshListView extends ListView {

	public interface IOnRefreshListener {
		void OnRefresh();
	}

	private IOnRefreshListener onRefreshListener;
	private float downY = -1;

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(IOnRefreshListener listener) {
		onRefreshListener = listener;
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// a pull of a quarter of the list's height from the top asks for a refresh
			if (downY >= 0 && atTop() && ev.getY() - downY > getHeight() / 4 && onRefreshListener != null) {
				onRefreshListener.OnRefresh();
			}
			downY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
