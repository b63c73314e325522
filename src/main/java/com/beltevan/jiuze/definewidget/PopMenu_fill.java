package com.beltevan.jiuze.definewidget;

import android.content.Context;
import android.view.ViewGroup;
import android.view.View;
import android.widget.PopupWindow;

import com.beltevan.jiuze.R;

/**
 * 筛选菜单: a screen-wide drop-down list with a "全部" entry (R.id.text_all) above the items.
 */
public class PopMenu_fill extends PopMenu_part {

	public PopMenu_fill(Context context) {
		// A MATCH_PARENT width spans the screen; popmenu_fill must contain R.id.listView and
		// R.id.text_all.
		super(context, R.layout.popmenu_fill, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void setDismissListener(PopupWindow.OnDismissListener listener) {
		popupWindow.setOnDismissListener(listener);
	}

	/**
	 * Listener of the "全部" entry.
	 */
	public void setOnclicklistener(View.OnClickListener listener) {
		// Looked up in the inflated layout on each call.
		popupWindow.getContentView().findViewById(R.id.text_all).setOnClickListener(listener);
	}
}
