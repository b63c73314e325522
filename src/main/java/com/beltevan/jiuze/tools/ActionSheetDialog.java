/*
 * Builds a bottom sheet of tappable text rows with a cancel row beneath them, set up through a
 * fluent chain. builder() must be called first, because it inflates the layout and creates the
 * dialog that setTitle, setCancelable and the click handlers all use. addSheetItem only queues
 * items, and show() turns that queue into rows before displaying the dialog. Each row passes its
 * 1-based position to its listener and then dismisses the sheet.
 */
package com.beltevan.jiuze.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.jiuze.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的选项列表，点击项回调 onClick(which)，which 从 1 开始
 */
public class ActionSheetDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_cancel;
	private LinearLayout lLayout_content;
	/**
	 * Items are kept in the order they were added, and each item's 1-based position in this list
	 * is the which value its listener receives.
	 */
	private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

	public enum SheetItemColor {
		/**
		 * Hex colour strings that are passed to Color.parseColor when the rows are drawn.
		 */
		Blue("#037BFF"), Red("#FD4A2E");

		private String name;

		private SheetItemColor(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private static class SheetItem {
		String name;
		OnSheetItemClickListener itemClickListener;
		SheetItemColor color;

		SheetItem(String name, SheetItemColor color, OnSheetItemClickListener itemClickListener) {
			this.name = name;
			this.color = color;
			this.itemClickListener = itemClickListener;
		}
	}

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Inflates the sheet, stretches it to the full screen width, hides the title until setTitle is
	 * called, and makes the cancel row dismiss the dialog. Every other setter and show()
	 * dereference fields assigned here, so this call has to come first.
	 */
	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		view.setMinimumWidth(metrics.widthPixels);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setVisibility(View.GONE);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.InfraActionSheetStyle);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		// Anchors the window at the bottom-left with zero offsets, so the full-width view sits
		// flush along the bottom edge of the screen.
		window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setTitle(String title) {
		txt_title.setVisibility(View.VISIBLE);
		txt_title.setText(title);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Only records the item, because no row view exists until show(). A null color falls back to
	 * Blue, and a null listener makes the row simply dismiss the sheet.
	 */
	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, OnSheetItemClickListener listener) {
		sheetItemList.add(new SheetItem(strItem, color, listener));
		return this;
	}

	private void setSheetItems() {
		float density = context.getResources().getDisplayMetrics().density;
		// Counts from 1 so that index can be handed straight to the listener, while the list
		// access subtracts 1. For example, the second item added gets which = 2.
		for (int i = 1; i <= sheetItemList.size(); i++) {
			// These are final copies, so each click handler captures the values from its own
			// iteration.
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i - 1);
			TextView textView = new TextView(context);
			textView.setText(sheetItem.name);
			textView.setTextSize(18);
			textView.setGravity(Gravity.CENTER);
			StateListDrawable bg = new StateListDrawable();
			// The pressed state is added first because StateListDrawable uses the first state that
			// matches, and the empty state set matches every state.
			bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFE0E0E0));
			bg.addState(new int[]{}, new ColorDrawable(Color.WHITE));
			textView.setBackgroundDrawable(bg);
			SheetItemColor color = sheetItem.color == null ? SheetItemColor.Blue : sheetItem.color;
			textView.setTextColor(Color.parseColor(color.getName()));
			// The row height is 45 dp converted to pixels and rounded. At density 2.0 this gives
			// 45*2+0.5 = 90.5, which truncates to 90 px.
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					(int) (45 * density + 0.5f)));
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is called first and the sheet is dismissed afterwards, whether
					// or not a listener was given.
					if (sheetItem.itemClickListener != null) {
						sheetItem.itemClickListener.onClick(index);
					}
					dialog.dismiss();
				}
			});
			// A 1 px divider is added before every row except the first, so n items produce n-1
			// dividers.
			if (i > 1) {
				View line = new View(context);
				line.setBackgroundColor(0xFFDDDDDD);
				line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
				lLayout_content.addView(line);
			}
			lLayout_content.addView(textView);
		}
	}

	/**
	 * Builds the rows from the queued items, then displays the dialog.
	 */
	public void show() {
		setSheetItems();
		dialog.show();
	}

}
