/*
 * Shows a custom toast inflated from R.layout.toast with the platform toast frame as its
 * background, anchored to the bottom of the screen and lifted by an offset. The two initToast
 * overloads differ only in taking the text as a String or as a string resource id. Each call
 * builds and shows a fresh Toast.
 */
package com.beltevan.jiuze.definewidget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.SystemUtil;

//起提示作用的
public class ToastView {
	private Context context;
	private LayoutInflater inflater;
	private int y;
	public ToastView(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The 50 dp bottom offset is converted to pixels once and reused by every toast.
		y = SystemUtil.dip2px(context, 50);
	}
    /**
     * Toast初始化
     * @param message
     */
	public void initToast(String message,int time){
		  View toastRoot = inflater.inflate(R.layout.toast, null);
	      //提示信息
	      TextView messView = (TextView) toastRoot.findViewById(R.id.message);
	      messView.setText(message);
	      //Toast置底，距底部50dp
	      Toast toastStart = new Toast(context);
	      toastStart.setGravity(Gravity.BOTTOM, 0, y);
	      toastStart.setDuration(time);
	      toastStart.setView(toastRoot);
	      toastRoot.setBackgroundResource(android.R.drawable.toast_frame);
	      toastStart.show();
	}
	/**
	 * The int is passed to TextView.setText(int), so it must be a string resource id, not a number
	 * to display.
	 */
	public void initToast(int message,int time){
		  View toastRoot = inflater.inflate(R.layout.toast, null);
	      //提示信息
	      TextView messView = (TextView) toastRoot.findViewById(R.id.message);
	      messView.setText(message);
	      //Toast置底，距底部50dp
	      Toast toastStart = new Toast(context);
	      toastStart.setGravity(Gravity.BOTTOM, 0, y);
	      toastStart.setDuration(time);
	      toastStart.setView(toastRoot);
	      toastRoot.setBackgroundResource(android.R.drawable.toast_frame);
	      toastStart.show();
	}
}
