/*
 * Gives RefreshListView a second class name, with the same two constructors and no added behavior.
 */
package com.beltevan.jiuze.definewidget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * RefreshListView under its second name.
 */
public class RefreshListView2 extends RefreshListView {

	public RefreshListView2(Context context) {
		super(context);
	}

	public RefreshListView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
