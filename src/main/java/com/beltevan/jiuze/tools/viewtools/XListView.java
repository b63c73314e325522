/*
 * A ListView subclass that adds no behaviour; its constructors pass through so it can be built in
 * code or inflated from XML, with or without a default style.
 */
package com.beltevan.jiuze.tools.viewtools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 列表控件
 */
public class XListView extends ListView {

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
