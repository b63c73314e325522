/*
 * Shows two help pages in a swipeable pager, switched by a two-button radio group. onCreate sets
 * the layout, injects the annotated views and then calls intial, which sets the labels and builds
 * the pager. The fragments list is shared with the inner FragAdapter, so it is filled before the
 * adapter is attached. The left bar button closes the screen.
 */
package com.beltevan.jiuze.view.seting;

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
import com.beltevan.jiuze.view.fragment.AgreementMerchFragment;
import com.beltevan.jiuze.view.fragment.AgreementUserFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class MessageCenterActivity extends BaseFragmentActivity {

    @ViewInject(R.id.viewPager)
    CustomViewPager viewPager;

    @ViewInject(R.id.rg_merchanttab)
    RadioGroup rg_merchanttab;

    @ViewInject(R.id.radio_system_center)
    RadioButton radio_system_center;

    @ViewInject(R.id.radio_merchant_center)
    RadioButton radio_merchant_center;

    @ViewInject(R.id.bar_title)
    TextView bar_title;

    @ViewInject(R.id.bar_right_button)
    Button bar_right_button;

    List<BaseFragment> fragments;
    FragAdapter fragAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center_layout);
        // Injection looks the ids up in the content view, so it must follow setContentView; before
        // it, every injected field is null.
        ViewUtils.inject(this);

        // Runs after injection because it writes to the injected views.
        intial();
    }

    private void intial() {
        radio_system_center.setText(getString(R.string.radio_user_help));
        radio_merchant_center.setText(getString(R.string.radio_merchant_help));
        bar_title.setText(R.string.message_help);
        bar_right_button.setVisibility(View.GONE);

        initViewPager();
    }

    private void initViewPager() {
        fragments = new ArrayList<BaseFragment>();
        fragments.clear();
        // Page 0 is built from the value stored under 2 in the system data, and page 1 below from
        // the one under 4; a missing entry fails here, before any page is shown.
        fragments.add(AgreementUserFragment.instance(getSystemDataBean().data.get(2).value.toString()));
        fragments.add(AgreementMerchFragment.instance(getSystemDataBean().data.get(4).value.toString()));
        fragAdapter = new FragAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragAdapter);
        viewPager.setCurrentItem(0);
        // With two fragments the limit is 2, so neither page is torn down when the other is shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        rg_merchanttab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio ids map to page indexes 0 and 1, which must match the order the fragments
                // were added above.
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

    @OnClick({R.id.bar_left_button})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left_button:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Serves pages straight from the activity's fragments list, so its count and contents follow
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
