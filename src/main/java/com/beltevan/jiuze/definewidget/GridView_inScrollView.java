package com.beltevan.jiuze.definewidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures all its rows, for use inside a ScrollView or a list row.
 */
public class GridView_inScrollView extends GridView {

	public GridView_inScrollView(Context context) {
		super(context);
	}

	public GridView_inScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridView_inScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec's 30 size bits hold; AT_MOST
		// then lets the grid grow to all its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
