/*
 * Draws a vertical picker whose selected item sits between two lines at the middle, with rows on
 * each side fading towards the edges. A GestureDetector turns drags into doScroll calls and flings
 * into a Scroller run that computeScroll feeds to doScroll. Afterwards, justify animates the
 * nearest row into the middle. scrollingOffset holds the shift left over below one row, and every
 * whole row passed changes the selection through setCurrentItem, which informs the listeners.
 */
package com.beltevan.jiuze.definewidget.datapicker_other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮: shows the items of a WheelAdapter around a selected middle row; dragged or flung by touch,
 * a tap on a row above or below selects it.
 */
public class WheelView extends View {

	/** 文字大小 (px) */
	public int TEXT_SIZE;

	private static final int VISIBLE_ITEMS = 5;
	private static final int SELECTED_COLOR = 0xFF333333;
	private static final int ITEMS_COLOR = 0xFF959595;
	private static final int LINE_COLOR = 0xFF1EBC19;

	private WheelAdapter adapter;
	private int currentItem = 0;
	/** pixels the rows are moved down from their rest place */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed;
	private boolean justifying;
	private int lastScrollY;

	private TextPaint itemPaint;
	private Paint linePaint;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	private void initData(Context context) {
		// 18 sp in pixels, e.g. 54 px at density 3; getItemHeight doubles it to 108 px per row.
		TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, context.getResources().getDisplayMetrics());
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(2);
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	/**
	 * Sets the items; the first one is selected.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		scroller.forceFinished(true);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Selects an item; an index outside the items is ignored.
	 */
	public void setCurrentItem(int index) {
		// A valid call always clears scrollingOffset, so doScroll saves its offset before changing
		// the item.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(TEXT_SIZE);
		int width;
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		} else {
			float textWidth = 0;
			// With a positive maximum length, the width is that many widths of "0"; otherwise the
			// widest item text is measured. One TEXT_SIZE of margin plus padding is then added.
			int maxLength = adapter == null ? -1 : adapter.getMaximumLength();
			if (maxLength > 0) {
				textWidth = maxLength * itemPaint.measureText("0");
			} else {
				for (int i = 0; i < getItemsCount(); i++) {
					String item = adapter.getItem(i);
					if (item != null)
						textWidth = Math.max(textWidth, itemPaint.measureText(item));
				}
			}
			width = (int) textWidth + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
				width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
			}
		}
		// Five rows high, e.g. 5 × 108 = 540 px plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		float cy = getHeight() / 2f;
		canvas.drawLine(0, cy - h / 2f, getWidth(), cy - h / 2f, linePaint);
		canvas.drawLine(0, cy + h / 2f, getWidth(), cy + h / 2f, linePaint);
		if (getItemsCount() == 0) {
			return;
		}
		itemPaint.setTextSize(TEXT_SIZE);
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Shifting by half of ascent plus descent centres the text vertically on y.
		float baseShift = -(fm.ascent + fm.descent) / 2;
		float textWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// half is 3, so seven rows are drawn: the five visible ones plus one on each side that
		// slides in while scrolling.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= getItemsCount() || adapter.getItem(index) == null) {
				continue;
			}
			float y = cy + i * h + scrollingOffset;
			// rows fade out towards the edges
			float dist = Math.min(1f, Math.abs(y - cy) / (h * half));
			int color = Math.abs(y - cy) < h / 2f ? SELECTED_COLOR : ITEMS_COLOR;
			itemPaint.setColor(Color.argb((int) (255 * (1 - 0.7f * dist)), Color.red(color), Color.green(color), Color.blue(color)));
			CharSequence text = TextUtils.ellipsize(adapter.getItem(index), itemPaint, textWidth, TextUtils.TruncateAt.END);
			canvas.drawText(text.toString(), getPaddingLeft() + textWidth / 2, y + baseShift, itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			return true;
		}
		// GestureDetector returns false on a lift that is neither a tap nor a fling, so a drag
		// that simply stops is snapped by justify.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			if (isScrollingPerformed) {
				scroller.forceFinished(true);
			}
			if (getParent() != null) {
				// Keeps a parent such as a ScrollView from taking over vertical drags.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is positive when the finger moves up, so its negation moves the rows with
			// the finger.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			justifying = false;
			// lastScrollY is the absolute position in pixels, growing towards later items; item 3
			// at offset 0 gives 324 with h = 108. The fling, at half speed, is bounded to
			// 0..(count − 1) × h, so it stops at the first or last item.
			lastScrollY = currentItem * getItemHeight() - scrollingOffset;
			scroller.fling(0, lastScrollY, 0, (int) -velocityY / 2, 0, 0, 0, (getItemsCount() - 1) * getItemHeight());
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// In a 540 px view with h = 108, a tap at y = 400 gives round(130 / 108) = 1 and
			// selects the next item; the index is clamped to the items.
			int steps = Math.round((e.getY() - getHeight() / 2f) / getItemHeight());
			int index = Math.max(0, Math.min(getItemsCount() - 1, currentItem + steps));
			setCurrentItem(index);
			finishScrolling();
			return true;
		}
	};

	/**
	 * Moves the rows by delta pixels, changing the selected item each time a whole row is passed.
	 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		scrollingOffset += delta;
		// Integer division truncates towards zero, so count is the number of whole rows passed in
		// either direction. With offset 250 and h = 108, count is 2: item 3 becomes item 1 with 34
		// px left over.
		int count = scrollingOffset / h;
		int pos = currentItem - count;
		// At the ends the step is cut to what exists. From item 1 with offset 250, count becomes 1
		// and pos becomes 0, and the 142 px left over are clamped to 108 below.
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= getItemsCount()) {
			count = currentItem - getItemsCount() + 1;
			pos = getItemsCount() - 1;
		}
		// setCurrentItem clears scrollingOffset, so the offset is kept here first.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		// past the first or last item the rows follow at most one row further
		scrollingOffset = Math.max(-h, Math.min(h, offset - count * h));
		invalidate();
	}

	/**
	 * Brings the nearest row to the middle.
	 */
	private void justify() {
		int h = getItemHeight();
		int offset = scrollingOffset;
		// An offset over half a row means the neighbouring row is nearer the middle, so the target
		// moves one row further. The first and last items are excluded, so the snap never passes
		// them.
		if (offset > h / 2 && currentItem > 0) {
			offset -= h;
		} else if (offset < -h / 2 && currentItem < getItemsCount() - 1) {
			offset += h;
		}
		if (offset != 0) {
			justifying = true;
			lastScrollY = 0;
			// The Scroller runs from 0 to offset, and computeScroll feeds the negated steps to
			// doScroll. For example, offset 70 with h = 108 gives −38; the wheel moves 38 px,
			// reaches 108, and lands on the previous item at offset 0.
			scroller.startScroll(0, 0, 0, offset, 300);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int currY = scroller.getCurrY();
		int delta = lastScrollY - currY;
		lastScrollY = currY;
		if (delta != 0) {
			doScroll(delta);
		}
		if (!scroller.isFinished()) {
			invalidate();
		} else if (justifying) {
			finishScrolling();
		} else {
			justify();
		}
	}

	private void startScrolling() {
		isScrollingPerformed = true;
	}

	private void finishScrolling() {
		justifying = false;
		scrollingOffset = 0;
		invalidate();
		isScrollingPerformed = false;
	}
}
