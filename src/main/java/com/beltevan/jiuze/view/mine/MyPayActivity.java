/*
 * Shows the user's pay orders as two tabs in a ViewPager: a finished-payment fragment and a
 * waiting-payment fragment, both built for "api/store/mypayOrderLists" with arguments 1 and 0. The
 * radio group drives the pager, with radio_system_center selecting page 0 and
 * radio_merchant_center page 1. The fragments list is shared with the inner FragAdapter, which
 * serves pages straight from it. An "EVENT_BUS_PAYOK_RESERS" event runs initViewPager again,
 * building new fragments, a new adapter and a new listener.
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
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.BaseFragment;
import com.beltevan.jiuze.tools.BaseFragmentActivity;
import com.beltevan.jiuze.tools.CustomViewPager;
import com.beltevan.jiuze.view.fragment.MyFinishPayFragment;
import com.beltevan.jiuze.view.fragment.MyWaitPayFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class MyPayActivity extends BaseFragmentActivity {
    @ViewInject(R.id.radio_system_center)
    RadioButton radio_system_center;
    @ViewInject(R.id.radio_merchant_center)
    RadioButton radio_merchant_center;
    @ViewInject(R.id.rg_merchanttab)
    RadioGroup rg_merchanttab;
    @ViewInject(R.id.viewPager)
    CustomViewPager viewPager;
    List<BaseFragment> fragments;
    FragAdapter fragAdapter;
    @ViewInject(R.id.bar_right_button)
    Button bar_right_button;
    @ViewInject(R.id.bar_title)
    TextView bar_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center_layout);
        ViewUtils.inject(this);
        intial();
    }

    private void intial() {
        bar_title.setText(R.string.my_pay);
        // Reuses the message-center layout and relabels its two radio buttons, the first for
        // finished payments and the second for unpaid ones.
        radio_system_center.setText(getString(R.string.finish_pay));
        radio_merchant_center.setText(getString(R.string.no_pay));
        bar_right_button.setVisibility(View.GONE);
        initViewPager();
    }

    private void initViewPager() {
        // A fresh list on every call, so a rebuild after payment does not add to the previous
        // fragments.
        fragments = new ArrayList<BaseFragment>();
        fragments.clear();
        // List order fixes the tab mapping: index 0 is the finished fragment and index 1 the
        // waiting one, matching the radio listener below.
        fragments.add(MyFinishPayFragment.newinstance("api/store/mypayOrderLists", 1));

        fragments.add(MyWaitPayFragment.newinstance("api/store/mypayOrderLists", 0));

        fragAdapter = new FragAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragAdapter);
        viewPager.setCurrentItem(0);
        // With the limit equal to the list size (2), the pager keeps both fragments alive instead
        // of recreating the one off screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        rg_merchanttab
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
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
        // Checking the first tab after the listener is set makes the radio state match page 0.
        radio_system_center.setChecked(true);
    }

    @OnClick(value = {R.id.bar_left_button})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_button:
                this.finish();
                break;
            default:
                break;
        }

    }

    // 刷新订单
    @Subscriber(tag = "EVENT_BUS_PAYOK_RESERS")
    public void pay_ok(UserBaseInfo user) {
        // Rebuilds both tabs so each order list is loaded again after a payment; the event payload
        // is not read.
        initViewPager();
    }

    /**
     * Inner class so it can read the activity's fragments field; its count and pages always follow
     * the current list.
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
