package com.beltevan.jiuze.definewidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView with the refresh callback that LoginFragment and PayFragment implement.
 */
public class RefreshListView extends ListView {

	/**
	 * This view adds only the interface; the list itself behaves as a plain ListView.
	 */
	public interface IOnRefreshListener {
		void OnRefresh();
	}

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
