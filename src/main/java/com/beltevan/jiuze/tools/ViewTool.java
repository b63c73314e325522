/*
 * Converts dp to pixels, sets up pull-to-refresh list and scroll views, and opens the system share
 * sheet. Both setListView overloads pass their view to setPullLabels, which enables pulling from
 * both ends and sets the header and footer texts from string resources.
 */
package com.beltevan.jiuze.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.beltevan.jiuze.R;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * 视图工具：尺寸换算、下拉刷新控件设置、分享
 */
public class ViewTool {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding as SystemUtil.dip2px but takes a float: 2.5 dp at density 2 gives 5.0 +
		// 0.5, which casts to 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 上下都可拉，设置中文提示
	 */
	public static void setListView(PullToRefreshListView listView, Context context) {
		setPullLabels(listView, context);
	}

	public static void setListView(PullToRefreshScrollView scrollView, Context context) {
		setPullLabels(scrollView, context);
	}

	private static void setPullLabels(PullToRefreshBase<?> view, Context context) {
		// BOTH turns on pull-down refresh at the top and pull-up loading at the bottom.
		view.setMode(PullToRefreshBase.Mode.BOTH);
		// The flags choose the layouts: (true, false) is the header only and (false, true) the
		// footer only, so each set of labels applies to one end.
		ILoadingLayout start = view.getLoadingLayoutProxy(true, false);
		start.setPullLabel(context.getString(R.string.infra_pull_down));
		start.setRefreshingLabel(context.getString(R.string.infra_refreshing));
		start.setReleaseLabel(context.getString(R.string.infra_release_refresh));
		ILoadingLayout end = view.getLoadingLayoutProxy(false, true);
		end.setPullLabel(context.getString(R.string.infra_pull_up));
		end.setRefreshingLabel(context.getString(R.string.app_dialog_progress_default));
		end.setReleaseLabel(context.getString(R.string.infra_release_load));
	}

	/**
	 * 用系统分享发送标题、内容和链接
	 */
	public static void showShare(Context context, String title, String text, String url, String imageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The link is appended to the text after a space, since a plain-text share carries a
		// single text extra.
		intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
		Intent chooser = Intent.createChooser(intent, title);
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

}
