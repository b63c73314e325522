package com.beltevan.jiuze.definewidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same pager as tools.CustomViewPager (swipe off unless allowed), under the name and
 * setter the register screen uses.
 */
public class CustomViewPager extends com.beltevan.jiuze.tools.CustomViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param isCanScroll true: pages may be changed by swiping
	 */
	public void setScanScroll(boolean isCanScroll) {
		// Only forwards to setSlideable; true and false keep their meaning.
		setSlideable(isCanScroll);
	}
}
