/*
 * Builds an iOS-style alert whose title, message, custom view and two buttons all start hidden;
 * the fluent setters reveal each part. builder() must come first, because every setter uses the
 * views and the dialog it creates. show() fills any gaps before displaying: with no content it
 * shows the default title, and with no button it adds a positive one with default text. The
 * divider appears only when both buttons are set, and any button click calls its listener and then
 * dismisses the dialog.
 */
package com.beltevan.jiuze.tools;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.jiuze.R;

/**
 * 仿 iOS 的提示框：标题、消息、自定义 View、确定/取消按钮，按钮点击后关闭
 */
public class AlertDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private FrameLayout layout_view;
	private Button btn_neg;
	private Button btn_pos;
	private View img_line;
	/**
	 * These flags record which buttons were requested, and show() sets button visibility from them
	 * rather than from the views themselves.
	 */
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public AlertDialog(Context context) {
		this.context = context;
	}

	/**
	 * Every part starts GONE here, so only the parts that a setter touches will appear.
	 */
	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setVisibility(View.GONE);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		txt_msg.setVisibility(View.GONE);
		layout_view = (FrameLayout) view.findViewById(R.id.layout_view);
		layout_view.setVisibility(View.GONE);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);

		dialog = new Dialog(context, R.style.InfraDialogStyle);
		dialog.setContentView(view);

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The card is 85% of the screen width. On a 1080 px screen this gives 918 px, while its
		// height wraps the content.
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (metrics.widthPixels * 0.85),
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setVisibility(View.VISIBLE);
		// A null or empty title falls back to the prompt string resource.
		if (title == null || title.equals("")) {
			txt_title.setText(R.string.prompt);
		} else {
			txt_title.setText(title);
		}
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setVisibility(View.VISIBLE);
		txt_msg.setText(msg == null ? "" : msg);
		return this;
	}

	public AlertDialog setView(View view) {
		layout_view.setVisibility(View.VISIBLE);
		// Replaces any view added earlier, so only the view from the latest setView call is shown.
		layout_view.removeAllViews();
		layout_view.addView(view);
		return this;
	}

	public AlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		showPosBtn = true;
		// A null or empty text makes the button show the sure string resource.
		setButton(btn_pos, text, R.string.sure, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		showNegBtn = true;
		setButton(btn_neg, text, R.string.cancel, listener);
		return this;
	}

	/** 按钮文字（空时用默认文字）；点击时先回调，再关闭对话框 */
	private void setButton(Button button, String text, int defaultText, final View.OnClickListener listener) {
		if (text == null || text.equals("")) {
			button.setText(defaultText);
		} else {
			button.setText(text);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		});
	}

	public void show() {
		// When all three content areas are still hidden, nothing was set, so the default title is
		// shown instead of an empty card.
		if (txt_title.getVisibility() == View.GONE && txt_msg.getVisibility() == View.GONE
				&& layout_view.getVisibility() == View.GONE) {
			setTitle("");
		}
		if (!showPosBtn && !showNegBtn) {
			setPositiveButton("", null);
		}
		btn_pos.setVisibility(showPosBtn ? View.VISIBLE : View.GONE);
		btn_neg.setVisibility(showNegBtn ? View.VISIBLE : View.GONE);
		// The divider between the buttons is shown only when both buttons are visible.
		img_line.setVisibility(showPosBtn && showNegBtn ? View.VISIBLE : View.GONE);
		dialog.show();
	}

}
