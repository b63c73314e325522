/*
 * A ScrollView whose single child is a vertical LinearLayout holding a header, a content frame
 * filled by setView, and a clickable footer. Pulling down at the top grows the header by a
 * fraction of the finger movement. Releasing it past headerHeight sets pullRefreshing and calls
 * onRefresh; otherwise the header collapses. Scrolling down to the bottom, or tapping the footer,
 * calls onLoadMore when loading is enabled. The owner has to call stopRefresh and stopLoadMore
 * when its work ends, because both flags block further requests until then.
 */
package com.beltevan.jiuze.tools.viewtools;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beltevan.jiuze.R;

/**
 * 带下拉刷新和上拉加载的 ScrollView：setView 放入内容；
 * 下拉超过头部高度松手时 onRefresh，滚到底部（或点底部）时 onLoadMore
 */
public class XScrollView extends ScrollView {

	/** 拉动距离与头部高度之比 */
	private static final float OFFSET_RADIO = 1.8f;

	private LinearLayout layout;
	private LinearLayout headerView;
	private TextView header_hint;
	private TextView header_time;
	private FrameLayout contentLayout;
	private TextView footerView;

	private IXScrollViewListener listener;
	/**
	 * The pull threshold and the header's resting height during a refresh, 60 dp in pixels; it is
	 * also the footer's height.
	 */
	private int headerHeight;
	/**
	 * -1 means no move is being tracked; onTouchEvent resets it on release and seeds it again from
	 * the next event it sees.
	 */
	private float lastY = -1;
	private float downY;
	/**
	 * The system's minimum drag distance; a downward move shorter than this is left to the normal
	 * ScrollView handling.
	 */
	private int touchSlop;
	private boolean enablePullRefresh = true;
	private boolean enablePullLoad = false;
	private boolean pullRefreshing = false;
	private boolean pullLoading = false;

	public interface IXScrollViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public XScrollView(Context context) {
		super(context);
		init(context);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// 60 dp converted with the screen density, for example 120 pixels at density 2.
		headerHeight = (int) (60 * density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setGravity(Gravity.CENTER);
		header_hint = new TextView(context);
		header_hint.setTextColor(Color.DKGRAY);
		header_hint.setText(R.string.infra_pull_down);
		header_time = new TextView(context);
		header_time.setTextColor(Color.GRAY);
		header_time.setTextSize(12);
		header_time.setVisibility(View.GONE);
		headerView.addView(header_hint);
		headerView.addView(header_time);
		// The header starts at height 0 and appears only when a pull changes this height.
		layout.addView(headerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

		contentLayout = new FrameLayout(context);
		layout.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setTextColor(Color.DKGRAY);
		footerView.setText(R.string.infra_pull_up);
		footerView.setVisibility(View.GONE);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		layout.addView(footerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));

		// A ScrollView takes one direct child, so the header, content and footer are wrapped in
		// this layout.
		addView(layout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 放入内容
	 */
	public void setView(View content) {
		// Earlier content is removed first, so setView replaces the content instead of stacking
		// it.
		contentLayout.removeAllViews();
		contentLayout.addView(content);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (enable) {
			// Turning loading on clears any running load state and restores the idle footer text.
			pullLoading = false;
			footerView.setText(R.string.infra_pull_up);
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	public void setIXScrollViewListener(IXScrollViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls have no effect.
		if (pullRefreshing) {
			pullRefreshing = false;
			header_hint.setText(R.string.infra_pull_down);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			footerView.setText(R.string.infra_pull_up);
		}
	}

	public void setRefreshTime(String time) {
		// time is inserted into the infra_last_update string, and from then on the time line stays
		// visible.
		header_time.setText(getContext().getString(R.string.infra_last_update, time));
		header_time.setVisibility(View.VISIBLE);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		// Negative heights are clamped to 0; this happens when an upward move would shrink the
		// header below closed.
		lp.height = Math.max(0, height);
		headerView.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return headerView.getLayoutParams().height;
	}

	private void startLoadMore() {
		// A load is refused while disabled, while one is already running, or during a refresh.
		// onScrollChanged can fire many times at the bottom, and this check keeps that to one
		// onLoadMore until stopLoadMore.
		if (!enablePullLoad || pullLoading || pullRefreshing) {
			return;
		}
		pullLoading = true;
		footerView.setText(R.string.app_dialog_progress_default);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 在顶部下拉时由本控件处理
			if (enablePullRefresh && !pullRefreshing && getScrollY() == 0
					&& ev.getRawY() - downY > touchSlop) {
				// Resetting lastY here makes the header grow from this point instead of jumping by
				// the slop distance already travelled.
				lastY = ev.getRawY();
				// Returning true takes the gesture from child views, so the following events go to
				// onTouchEvent.
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// An intercepted gesture may never bring ACTION_DOWN here, so lastY is seeded from the
		// first event that does arrive.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down; lastY advances so each move adds only its own
			// step.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header reacts only at scroll position 0. Once it is open (height above 0),
			// upward moves shrink it as well.
			if (enablePullRefresh && !pullRefreshing && getScrollY() == 0
					&& (deltaY > 0 || getHeaderHeight() > 0)) {
				// Dividing by OFFSET_RADIO makes the header follow at 1/1.8 of the finger: a
				// 180-pixel drag adds 100 pixels.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
				header_hint.setText(getHeaderHeight() > headerHeight ? R.string.infra_release_refresh
						: R.string.infra_pull_down);
				// Consuming the move keeps the ScrollView from scrolling while the header is being
				// pulled.
				return true;
			}
			break;
		default:
			// UP, CANCEL and every other action end tracking.
			lastY = -1;
			if (enablePullRefresh && !pullRefreshing && getHeaderHeight() > 0) {
				// With headerHeight 120, a header pulled to 150 starts a refresh and rests at 120,
				// and a header at 90 collapses to 0.
				if (getHeaderHeight() > headerHeight) {
					pullRefreshing = true;
					setHeaderHeight(headerHeight);
					header_hint.setText(R.string.infra_refreshing);
					if (listener != null) {
						// pullRefreshing stays true even without a listener, so only stopRefresh
						// reopens pulling.
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// t grows while scrolling down. When the visible bottom (t + getHeight()) reaches the
		// layout's measured height, the footer is on screen and a load is attempted.
		if (t > oldt && t + getHeight() >= layout.getMeasuredHeight()) {
			startLoadMore();
		}
	}

}
