/*
 * Message center that shows system and merchant messages as two pages of a CustomViewPager, picked
 * by a RadioGroup of tabs. initViewPager fills the shared fragments list, and the inner
 * FragAdapter reads that list for both its pages and its count. The list must therefore be filled
 * before the adapter is attached. The tab listener maps radio ids to fixed page indexes, so the
 * list order and the tab mapping must stay in step. The title bar's back button closes the
 * activity.
 */
package com.beltevan.jiuze.view.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.BaseFragment;
import com.beltevan.jiuze.tools.BaseFragmentActivity;
import com.beltevan.jiuze.tools.CustomViewPager;
import com.beltevan.jiuze.view.fragment.MerchantmsgFragment;
import com.beltevan.jiuze.view.fragment.SystemmsgFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

//消息中心
public class MessageCenterActivity extends BaseFragmentActivity{
	
	@ViewInject(R.id.radio_merchant_center)
	RadioButton radio_merchant_center;
	@ViewInject(R.id.radio_system_center)
	RadioButton radio_system_center;
	@ViewInject(R.id.rg_merchanttab)
	RadioGroup rg_merchanttab;
	@ViewInject(R.id.bar_title)
	TextView bar_title;
	@ViewInject(R.id.bar_right_button)
	Button bar_right_button;
    @ViewInject(R.id.viewPager)
    CustomViewPager viewPager;
    
    /**
     * Both fields are assigned once in initViewPager; FragAdapter reads fragments directly instead
     * of holding its own copy.
     */
    FragAdapter fragAdapter;
    List<BaseFragment> fragments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center_layout);
        ViewUtils.inject(this);
        intial();
    }
    private void intial(){
    	bar_title.setText(R.string.message_center);
    	bar_right_button.setVisibility(View.GONE);
    	initViewPager();
    }
    
    private void initViewPager(){
    	fragments = new ArrayList<BaseFragment>();
		fragments.clear();
		SystemmsgFragment systemmsgFragment=new SystemmsgFragment();
		MerchantmsgFragment merchantmsgFragment=new MerchantmsgFragment();
		// Order sets the page index: system messages are page 0 and merchant messages page 1,
		// matching the tab switch below.
		fragments.add(systemmsgFragment);
		fragments.add(merchantmsgFragment);
		fragAdapter = new FragAdapter(getSupportFragmentManager());
    	viewPager.setAdapter(fragAdapter);
    	// The pager opens on system messages, page 0.
    	viewPager.setCurrentItem(0);
        // With two fragments the limit is 2, so both pages stay alive and keep their state when
        // tabs switch.
        viewPager.setOffscreenPageLimit(fragments.size());
      //系统消息/商家消息切换
    	rg_merchanttab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
    		
    		@Override
    		public void onCheckedChanged(RadioGroup group, int checkedId) {
    			// Only tab checks move the pager; a page change made another way does not update
    			// the checked radio button.
    			switch (checkedId) {
    			case R.id.radio_system_center:
    				viewPager.setCurrentItem(0);
    				break;
    			case R.id.radio_merchant_center:
    				viewPager.setCurrentItem(1);
    				break;
    			default:
    				break;
    			}
    		}
    	});
    }
    /**
     * Non-static inner class, so it shares the activity's fragments list; adding to that list
     * without notifying the adapter would leave the pager out of date.
     */
    class FragAdapter extends FragmentPagerAdapter {

		public FragAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instance rather than creating a new fragment per call; an index
			// beyond the list size would throw.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
    @OnClick({ R.id.bar_left_button })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button:
			finish();
			break;
		default:
			break;
		}
	}
}
