/*
 * Collects view helpers for Android screens: layout listeners that adjust a view once its size is
 * known, touch listeners that swap alpha, colors, images or drawables while a finger is down, and
 * static helpers for list height, time text and app version. The layout helpers register an
 * OnGlobalLayoutListener on the view's ViewTreeObserver and remove it on its first callback, so
 * they act once, with the measured width available. Every touch listener returns false, so the
 * touch still goes on to the view's own handling such as clicks.
 */
package com.beltevan.jiuze.tools.viewtools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltevan.jiuze.tools.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * @Description: view类的辅助工具
 * 
 */
public class ViewUtil {

	private static String TAG = "ViewUtil";

	public final static int DATE_NULL = 0;

	/**
	 * 根据偏移量，拆分字符长度；<br>
	 * 
	 * @param textview
	 * @param offset
	 */
	public static void setTextView_textNewline(TextView textview, float offset) {
		// Only a live observer accepts listeners; if it is not alive nothing is registered and the
		// text stays as it is.
		ViewTreeObserver vto = textview.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new SetTextView_textNewline(textview,
					offset));
		}
	}

	/**
	 * 根据容器textview内的文本长度，设置换行；<br>
	 * 该类在容器控件加载完成后，重新设置部分文本换行。<br>
	 */
	private static class SetTextView_textNewline implements
			OnGlobalLayoutListener {

		/**
		 * Extra width, in the same units as the measured width, that the last line must leave room
		 * for after the text.
		 */
		float offset;
		TextView tv;

		SetTextView_textNewline(TextView tv, float offset) {
			this.offset = offset;
			this.tv = tv;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// Removed first so the setText below, which causes another layout, does not run this
			// listener again.
			tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			Log.d(TAG, "photograph_button.viewTreeObserver.onGlobalLayout. w:"
					+ tv.getMeasuredWidth() + ";h:"
					+ tv.getMeasuredHeight());

			float viewW = tv.getMeasuredWidth();
			float textW = StringUtil.getTextViewWidth(tv);

			// Continues only for a positive ratio, which with a positive view width means the text
			// has some width.
			if (textW / viewW > 0) {
				float textSize = tv.getText().length();
				// 一个字符的长度
				float textW_each = textW / textSize;

				// 最后一行的长度
				float lastlLineW = textW % viewW;

				// 该如考虑换行的偏移
				if (offset + lastlLineW > viewW) {
					// 新行的首字符拼接需要空出的区域
					float newlineW = offset + lastlLineW - viewW;
					// Example: viewW 100, textW 250 and 10 characters give textW_each 25 and
					// lastlLineW 50; with offset 60 the sum 110 exceeds 100, newlineW is 10 and
					// newlineIndex is ceil(10/25) = 1, so the break goes in at index 8 and the
					// last two characters start a new line.
					int newlineIndex = (int) Math.ceil(newlineW / textW_each);

					String oldStrng = tv.getText().toString();
					StringBuffer sb = new StringBuffer(oldStrng);
					// The break goes before the last newlineIndex + 1 characters; when the overflow
					// spans more than the whole text, the whole text moves to the new line.
					sb.insert(Math.max(0, oldStrng.length() - 1 - newlineIndex), "\r\n");

					tv.setText(sb.toString());
				}
			}
		}
	}

	/**
	 * 设置控件的高度
	 * 
	 * @param view:添加的控件
	 * @param scale
	 *            :期望的高度相对于宽度的倍数
	 */
	public static void setViewHigh(View view, float scale) {
		ViewTreeObserver vto = view.getViewTreeObserver();
		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new SetViewHigh(view, scale));
		}
	}

	/**
	 * 监听控件加载完毕后，按照该控件的宽度，按比例设置其高度；<br>
	 */
	public static class SetViewHigh implements OnGlobalLayoutListener {
		/**
		 * Height-to-width ratio; 0.5 on a view measured 300 pixels wide yields a height of 150.
		 */
		private float scale;
		private View view;

		public SetViewHigh(View view, float scale) {
			this.view = view;
			this.scale = scale;
		}

		/**
		 * isSetMinHeight 参数未使用，效果同两参数的构造方法
		 * */  
		public SetViewHigh(View view, float scale, Boolean isSetMinHeight) {
			this.view = view;
			this.scale = scale;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			// Removed before setLayoutParams so the relayout it causes does not call this listener
			// again and reapply the height.
			view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			Log.d(TAG, "SetViewHigh.onGlobalLayout. w:"
					+ view.getMeasuredWidth() + ";h:"
					+ view.getMeasuredHeight());

			ViewGroup.LayoutParams lp_view = view.getLayoutParams();

			Log.d(TAG, "lp_view.height:" + lp_view.height);
			// The cast truncates, so a width of 301 with scale 0.5 gives 150, not 151.
			lp_view.height = (int) (view.getMeasuredWidth() * scale);
			Log.d(TAG, "lp_view.height:" + lp_view.height);

			view.setLayoutParams(lp_view);
		}
	}

	/**
	 * 按下时控件半透明，抬起或取消时恢复不透明
	 */
	public static class OnTouchListener_view_transparency implements
			OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d(TAG,
					"onTouch OnTouchListener_view_transparency event.getAction():"
							+ event.getAction());
			// Down dims the view to a quarter opacity; up or cancel restores it fully, so an
			// aborted press does not leave it dimmed, and moves leave alpha unchanged.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.25f);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setAlpha(1f);
			}
			return false;
		}

	}

	/**
	 * 按下时设置按下的背景色，抬起或取消时恢复背景色（未指定时为透明）
	 */
	public static class OnTouchListener_view_bg_color implements OnTouchListener {

		/**
		 * Both fields hold color resource ids passed to getColor, not color values; 0 for color
		 * means no normal color was given.
		 */
		int color = 0;
		int color_down = 0;

		public OnTouchListener_view_bg_color(int color_down) {
			this.color_down = color_down;
		}

		public OnTouchListener_view_bg_color(int color, int color_down) {
			this.color = color;
			this.color_down = color_down;
		}

		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundColor(v.getResources().getColor(color_down));
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				// The transparent default is written back into the field on the first release, so
				// later releases skip this check.
				if (color == 0) {
					color = android.R.color.transparent;
				}
				v.setBackgroundColor(v.getResources().getColor(color));
			}
			return false;
		}

	}

	/**
	 * 按下时ImageView显示img2，抬起或取消时显示img1
	 */
	public static class OnTouchListener_view_Img implements OnTouchListener {

		private int img1;
		private int img2;
		private ImageView imageView;

		/**
		 * img1 is shown at rest and img2 while pressed; the ImageView changed need not be the view
		 * the listener is attached to.
		 */
		public OnTouchListener_view_Img(ImageView imageView, int img1, int img2) {
			this.imageView = imageView;
			this.img1 = img1;
			this.img2 = img2;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d(TAG,
					"onTouch OnTouchListener_view_transparency event.getAction():"
							+ event.getAction());
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				imageView.setImageResource(img2);
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				imageView.setImageResource(img1);
			}
			return false;
		}

	}

	/**
	 * Button控件显示四向及背景图设置<br>
	 */
	public class OnTouchListener_button_drawableTop implements OnTouchListener {

		/**
		 * Compound drawables in start, top, end, bottom order, loaded once from the resource ids
		 * below and null where the id is 0.
		 */
		Drawable img_drawable_start;
		Drawable img_drawable_top;
		Drawable img_drawable_end;
		Drawable img_drawable_bottom;

		Drawable img_drawable_start_down;
		Drawable img_drawable_top_down;
		Drawable img_drawable_end_down;
		Drawable img_drawable_bottom_down;

		int img_resid_bg = 0;
		int img_resid_start = 0;
		int img_resid_top = 0;
		int img_resid_end = 0;
		int img_resid_bottom = 0;

		int img_resid_bg_down = 0;
		int img_resid_start_down = 0;
		int img_resid_top_down = 0;
		int img_resid_end_down = 0;
		int img_resid_bottom_down = 0;

		/**
		 * Non-static inner class, so creating one needs an enclosing ViewUtil instance; the
		 * context is used only to load the drawables here, not on each touch.
		 */
		public OnTouchListener_button_drawableTop(Context context,
				int img_resid_bg, int img_resid_bg_down,
				int img_resid_start, int img_resid_start_down,
				int img_resid_top, int img_resid_top_down, int img_resid_end,
				int img_resid_end_down, int img_resid_bottom,
				int img_resid_bottom_down) {
			this.img_resid_bg = img_resid_bg;
			this.img_resid_start = img_resid_start;
			this.img_resid_top = img_resid_top;
			this.img_resid_end = img_resid_end;
			this.img_resid_bottom = img_resid_bottom;

			this.img_resid_bg_down = img_resid_bg_down;
			this.img_resid_start_down = img_resid_start_down;
			this.img_resid_top_down = img_resid_top_down;
			this.img_resid_end_down = img_resid_end_down;
			this.img_resid_bottom_down = img_resid_bottom_down;

			init(context);
		}

		@SuppressWarnings("deprecation")
		private void init(Context context) {
			// setCompoundDrawables draws each drawable within its own bounds, and empty bounds
			// draw nothing, so each one gets bounds of its minimum width and height.
			Resources resouce = context.getResources();
			img_drawable_start = img_resid_start != 0 ? resouce
					.getDrawable(img_resid_start) : null;
			if (img_drawable_start != null) {
				img_drawable_start.setBounds(0, 0,
						img_drawable_start.getMinimumWidth(),
						img_drawable_start.getMinimumHeight());
			}
			img_drawable_top = img_resid_top != 0 ? resouce
					.getDrawable(img_resid_top) : null;
			if (img_drawable_top != null) {
				img_drawable_top.setBounds(0, 0,
						img_drawable_top.getMinimumWidth(),
						img_drawable_top.getMinimumHeight());
			}
			img_drawable_end = img_resid_end != 0 ? resouce
					.getDrawable(img_resid_end) : null;
			if (img_drawable_end != null) {
				img_drawable_end.setBounds(0, 0,
						img_drawable_end.getMinimumWidth(),
						img_drawable_end.getMinimumHeight());
			}
			img_drawable_bottom = img_resid_bottom != 0 ? resouce
					.getDrawable(img_resid_bottom) : null;
			if (img_drawable_bottom != null) {
				img_drawable_bottom.setBounds(0, 0,
						img_drawable_bottom.getMinimumWidth(),
						img_drawable_bottom.getMinimumHeight());
			}

			img_drawable_start_down = img_resid_start_down != 0 ? resouce
					.getDrawable(img_resid_start_down) : null;
			if (img_drawable_start_down != null) {
				img_drawable_start_down.setBounds(0, 0,
						img_drawable_start_down.getMinimumWidth(),
						img_drawable_start_down.getMinimumHeight());
			}
			img_drawable_top_down = img_resid_top_down != 0 ? resouce
					.getDrawable(img_resid_top_down) : null;
			if (img_drawable_top_down != null) {
				img_drawable_top_down.setBounds(0, 0,
						img_drawable_top_down.getMinimumWidth(),
						img_drawable_top_down.getMinimumHeight());
			}
			img_drawable_end_down = img_resid_end_down != 0 ? resouce
					.getDrawable(img_resid_end_down) : null;
			if (img_drawable_end_down != null) {
				img_drawable_end_down.setBounds(0, 0,
						img_drawable_end_down.getMinimumWidth(),
						img_drawable_end_down.getMinimumHeight());
			}
			img_drawable_bottom_down = img_resid_bottom_down != 0 ? resouce
					.getDrawable(img_resid_bottom_down) : null;
			if (img_drawable_bottom_down != null) {
				img_drawable_bottom_down.setBounds(0, 0,
						img_drawable_bottom_down.getMinimumWidth(),
						img_drawable_bottom_down.getMinimumHeight());
			}

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The cast requires the listener to be attached to a Button; any other view throws
			// ClassCastException.
			Button btn = (Button) v;
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// On press the _down set and background, on release or cancel the normal ones.
				btn.setCompoundDrawables(img_drawable_start_down,
						img_drawable_top_down, img_drawable_end_down,
						img_drawable_bottom_down);
				// A zero pressed-background id keeps the current background, while the compound
				// drawables are always replaced, a null clearing that side.
				if (img_resid_bg_down != 0) {
					v.setBackgroundResource(img_resid_bg_down);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				if (img_resid_bg != 0) {
					v.setBackgroundResource(img_resid_bg);
				}
				btn.setCompoundDrawables(img_drawable_start, img_drawable_top,
						img_drawable_end, img_drawable_bottom);
			}
			return false;
		}
	}

	/**
	 * 触摸控件时隐藏软键盘
	 */
	public static class OnTouchListener_softInput_hide implements
			OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Runs on press only; hides the keyboard for the window holding the touched view,
				// and HIDE_NOT_ALWAYS keeps a keyboard shown with SHOW_FORCED.
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				break;
			}
			return false;
		}

	}

	/**
	 * 处理ListView控件的高度，使其显示完全<br>
	 * 
	 * @param listView
	 *            :listView 待处理的控件
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter，为空则不处理
		if (listView == null) {
			// A null view or adapter leaves the layout unchanged.
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// 获得ListAdapter的个数
		int len = listAdapter.getCount();
		// 纪录ListAdapter的所有Item子项的都有高度之和
		int totalHeight = 0;
		// Each item view is built fresh with a null convertView, so the adapter's getView runs
		// once per item on every call.
		for (int i = 0; i < len; i++) {
			// listAdapter.getView，返回列表中某一项的view，以便进行测量
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			if (null != listItem) {
				// Both measure specs have mode UNSPECIFIED, since 0 and 20 carry no mode bits, so
				// each item reports its natural height.
				listItem.measure(0, 20);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
				// Params are rewritten after every measured item, so the final height is the sum
				// of item heights plus one divider per item: three 50-pixel rows with 2-pixel
				// dividers give 156. Null item views add nothing, and with no items the params are
				// not touched.
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = totalHeight + (listView.getDividerHeight())
						* (listAdapter.getCount());
				// listview.getDividerHeight()获取子项间分隔符占用的高度
				// params.height最后得到整个ListView完整显示需要的高度
				listView.setLayoutParams(params);
			}
		}
	}

	/**
	 * Formats the current time as month-day hour:minute in 24-hour form, with no year or seconds,
	 * using the China locale.
	 */
	public static String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm",Locale.CHINA);
		return sdf.format(new Date());
	}

	/* 获取版本号 */
	public static Double getVersion(Context context) {
		Double versionCode = 0.0;
		try {
			// 获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			String versin = packageInfo.versionName;
			// versionName is parsed as a double, so "1.5" becomes 1.5, while "1.5.2" or a null
			// name throws, the exception is printed and 0.0 is returned.
			versionCode = Double.parseDouble(versin);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return versionCode;
	}

}
