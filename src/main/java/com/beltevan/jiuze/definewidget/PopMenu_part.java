/*
 * Shows a list of strings in a PopupWindow anchored under a view. The constructor inflates the
 * layout and ties an ArrayAdapter to the internal item list. addItems appends to that list and
 * resizes the ListView. Subclasses pass their own layout and width through the protected
 * constructor.
 */
package com.beltevan.jiuze.definewidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.beltevan.jiuze.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉菜单: a narrow drop-down list of texts shown under a view.
 */
public class PopMenu_part {

	protected Context context;
	protected PopupWindow popupWindow;
	protected ListView listView;
	private List<String> itemList = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public PopMenu_part(Context context) {
		// The public form uses the narrow layout and the width from popmenu_part_width.
		this(context, R.layout.popmenu_part, context.getResources().getDimensionPixelSize(R.dimen.popmenu_part_width));
	}

	protected PopMenu_part(Context context, int layout, int width) {
		this.context = context;
		View view = LayoutInflater.from(context).inflate(layout, null);
		// The layout must contain a ListView with id listView inside a LinearLayout, because
		// addItems casts its layout params to that type.
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new ArrayAdapter<String>(context, R.layout.item_popmenu_layout, R.id.tv_name, itemList);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// a background lets a touch outside close the menu
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);
		// Being focusable lets the popup receive key events and clicks on its list.
		popupWindow.setFocusable(true);
	}

	public void addItems(List<String> items) {
		// Items are appended, not replaced, so a second call keeps the earlier items; a null list
		// throws NullPointerException.
		itemList.addAll(items);
		adapter.notifyDataSetChanged();
		// as tall as the items, at most half the screen
		int itemHeight = context.getResources().getDimensionPixelSize(R.dimen.popmenu_item_height);
		int max = context.getResources().getDisplayMetrics().heightPixels / 2;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listView.getLayoutParams();
		// For example, 4 items of 90 px with 2 px dividers give 368 px. On a 1920 px screen the
		// cap is 960 px, so 20 items (1840 px) stop at 960 px and the list scrolls.
		lp.height = Math.min(max, itemList.size() * (itemHeight + listView.getDividerHeight()));
		listView.setLayoutParams(lp);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
