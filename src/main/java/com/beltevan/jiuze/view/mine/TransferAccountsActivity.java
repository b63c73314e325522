/*
 * Hosts a bank transfer fragment and a phone transfer fragment in a paged view, switched by a
 * two-button radio group. It reuses the message-center layout and gives its radio buttons new
 * labels. initViewPager builds the fragment list that FragAdapter reads, so the list exists before
 * the adapter is attached. The screen closes when the left bar button is tapped or when an event
 * tagged EVENT_BUS_withdrawals arrives.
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
import com.beltevan.jiuze.view.fragment.TransferBankFragment;
import com.beltevan.jiuze.view.fragment.TransferPhoneFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class TransferAccountsActivity extends BaseFragmentActivity {

    @ViewInject(R.id.bar_title)
    TextView bar_title;
    @ViewInject(R.id.bar_right_button)
    Button bar_right_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center_layout);
        // Injection comes first, since intial labels the injected radio buttons and sets up the
        // pager.
        ViewUtils.inject(this);
        intial();
    }

    private void intial() {
        bar_title.setText(R.string.tixian);
        bar_right_button.setVisibility(View.GONE);
        // The radio ids keep their message-center names: radio_system_center now selects bank
        // transfer and radio_merchant_center selects phone transfer.
        radio_system_center.setText(getString(R.string.bank_zhuanzhang));
        radio_merchant_center.setText(getString(R.string.phone_zhuanzhang));
        initViewPager();

    }

    /**
     * Order matters here: index 0 is the bank fragment and index 1 the phone fragment, which match
     * the pages the radio listener selects.
     */
    List<BaseFragment> fragments;//上面的Fragment集合
    FragAdapter fragAdapter;
    @ViewInject(R.id.rg_merchanttab)
    RadioGroup rg_merchanttab;
    @ViewInject(R.id.radio_system_center)
    RadioButton radio_system_center;
    @ViewInject(R.id.radio_merchant_center)
    RadioButton radio_merchant_center;
    @ViewInject(R.id.viewPager)
    CustomViewPager viewPager;

    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.clear();
        // Both fragments are created up front and handed to the adapter by index.
        fragments.add(new TransferBankFragment());
        fragments.add(new TransferPhoneFragment());
        fragAdapter = new FragAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragAdapter);
        viewPager.setCurrentItem(0);
        // The offscreen limit equals the fragment count of 2, so the page not shown is kept alive
        // while the user switches tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        rg_merchanttab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                // Maps the checked radio to a page: radio_system_center goes to 0 and
                // radio_merchant_center to 1, and other ids are ignored.
                switch (checkId) {
                    case R.id.radio_system_center:

                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.radio_merchant_center:

                        viewPager.setCurrentItem(1);
                        break;
                }
            }
        });
    }

    /**
     * Serves the fragments built in initViewPager by position, and its page count follows the list
     * size.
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

    /**
     * Closes the transfer screen when a withdrawal event with this tag is posted; the payload is
     * not read.
     */
    @Subscriber(tag = "EVENT_BUS_withdrawals")
    public void ok_finnish(UserBaseInfo userBaseInfo) {
        finish();
    }

    @OnClick({R.id.bar_left_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_left_button:
                finish();
                break;
        }
    }
}
