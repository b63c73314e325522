/*
 * Serves a fixed list of prebuilt views to a ViewPager, one page per view, and uses each view
 * itself as the page key.
 */
package com.beltevan.jiuze.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a list of ready views, one page each.
 */
public class AllViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public AllViewPagerAdapter(Context context, List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view is detached so it can be attached again when the pager returns to this page,
		// because a view can have only one parent.
		container.removeView((View) object);
	}
}
