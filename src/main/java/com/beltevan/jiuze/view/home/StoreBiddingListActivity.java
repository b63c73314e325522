/*
 * Shows the bidding lists as three fragment pages (province, city and category) in a
 * CustomViewPager. A radio group in the header switches between them. FragAdapter reads the
 * activity's fragments list, so that list is filled before the adapter is set.
 */
package com.beltevan.jiuze.view.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.BaseFragment;
import com.beltevan.jiuze.tools.BaseFragmentActivity;
import com.beltevan.jiuze.tools.CustomViewPager;
import com.beltevan.jiuze.view.fragment.StoreBiddingListCateFragment;
import com.beltevan.jiuze.view.fragment.StoreBiddingListCityFragment;
import com.beltevan.jiuze.view.fragment.StoreBiddingListProFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class StoreBiddingListActivity extends BaseFragmentActivity {
	@ViewInject(R.id.bar_left_button)
	ImageButton bar_left_button;
	@ViewInject(R.id.bar_title)
	TextView bar_title;

	@ViewInject(R.id.rg_merchanttab)
	RadioGroup rg_merchanttab;

	@ViewInject(R.id.viewPager)
	CustomViewPager viewPager;
	FragAdapter fragAdapter;
	List<BaseFragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storebiddinglist_layout);
		ViewUtils.inject(this);
		initViewPager();

	}

	/**
	 * 初始化fragment
	 */
	private void initViewPager() {
		// The order of this list fixes the page indexes 0, 1 and 2 that the radio listener below
		// selects.
		fragments = new ArrayList<BaseFragment>();
		// 省级竞价
		fragments.add(StoreBiddingListProFragment.instance());
		// 市级竞价
		fragments.add(StoreBiddingListCityFragment.instance());
		// 行业竞价分类
		fragments.add(StoreBiddingListCateFragment.instance());
		fragAdapter = new FragAdapter(getSupportFragmentManager());
		viewPager.setAdapter(fragAdapter);
		viewPager.setCurrentItem(0);
		// With three fragments the limit is 3, which exceeds the two neighbours any page can have.
		// All pages therefore stay created once the pager has laid them out.
		viewPager.setOffscreenPageLimit(fragments.size());
		findViewById(R.id.bar_left_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.bar_right_button).setVisibility(View.GONE);
		bar_title.setText(getString(R.string.title_reconng_bidding));
		rg_merchanttab
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps each radio id to its page index: province is 0, city is 1 and
						// category is 2. Any other id leaves the page unchanged.
						switch (checkedId) {
						case R.id.radio_pro:
							viewPager.setCurrentItem(0);
							break;
						case R.id.radio_city:
							viewPager.setCurrentItem(1);
							break;
						case R.id.radio_cate:
							viewPager.setCurrentItem(2);
							break;
						default:
							break;
						}
					}
				});

	}

	/**
	 * Pages come straight from the outer fragments list, so getCount and getItem stay in step with
	 * that list.
	 */
	class FragAdapter extends FragmentPagerAdapter {

		public FragAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

}
