/*
 * Builds the user's own page: the header bar, name, phone, avatar, cash-voucher and balance lines,
 * and the entries to the order, message, setting and account screens. onCreateView injects the
 * views and calls initHeaderBar. That method sets up the bar, shows or hides the merchant buttons
 * by user type and fills in the profile through intialmine. A click on any of the listed views
 * reaches onClick, which starts the matching screen; for a merchant whose isaudit is not 0, the
 * profile entry first offers a choice through go_detail. Four event-bus handlers re-run intialmine
 * so the shown data follows profile, withdrawal, payment and refresh events.
 */
package com.beltevan.jiuze.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.ActionSheetDialog;
import com.beltevan.jiuze.tools.BaseFragment;
import com.beltevan.jiuze.tools.CircleImageView;
import com.beltevan.jiuze.tools.SystemUtil;
import com.beltevan.jiuze.tools.log.Logger;
import com.beltevan.jiuze.view.mine.AccountBalanceActivity;
import com.beltevan.jiuze.view.mine.BuyFormActitvityt;
import com.beltevan.jiuze.view.mine.MemberSearchActivity;
import com.beltevan.jiuze.view.mine.MessageCenterActivity;
import com.beltevan.jiuze.view.mine.ModifyMerActivity;
import com.beltevan.jiuze.view.mine.MyCollectListsActivity;
import com.beltevan.jiuze.view.mine.MyCommentsActivity;
import com.beltevan.jiuze.view.mine.MyPayActivity;
import com.beltevan.jiuze.view.mine.MyPersonalActivity;
import com.beltevan.jiuze.view.mine.MySetting;
import com.beltevan.jiuze.view.mine.SaveCenterActivity;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.simple.eventbus.Subscriber;

public class MyFragment extends BaseFragment {
    private static final String TAG = "MyFragment";
    private Gson gson;
    @ViewInject(R.id.img_head)
    CircleImageView img_head;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_tel)
    TextView tv_tel;
    @ViewInject(R.id.tv_xjq)
    TextView tv_xjq;
    @ViewInject(R.id.tv_ye)
    TextView tv_ye;
    @ViewInject(R.id.bar_right_button2)
    ImageButton bar_right_button2;
    @ViewInject(R.id.btn_control_back)
    Button btn_control_back;
    @ViewInject(R.id.btn_vipsearch)
    Button btn_vipsearch;

    private RequestParams params;
    private Dialog dialog;
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance when the activity is re-created, so the fields set in
        // onCreate stay; onCreateView still runs again and rebuilds the view.
        setRetainInstance(true);
        // Holds the activity that was present when onCreate ran.
        mActivity = getActivity();
        Logger.i(TAG, "oncreate");
        gson = new Gson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.i(TAG, "oncreateView");
        View view = inflater.inflate(R.layout.fragment_my, null);
        ViewUtils.inject(this, view);
        initHeaderBar(view);
        return view;
    }

    private void initHeaderBar(View view) {
        ((TextView) view.findViewById(R.id.bar_title)).setText(R.string.my);
        view.findViewById(R.id.bar_left_button).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.bar_right_button).setVisibility(View.GONE);
        ImageButton imageButton = ((ImageButton) view.findViewById(R.id.bar_right_button2));
        imageButton.setImageResource(R.drawable.imagebutton_set);
        imageButton.setVisibility(View.VISIBLE);
        // User type "1" hides the merchant back-office and member-search buttons, and type "2"
        // shows them. Any other type leaves them as the layout sets them.
        switch (getUser().type) {
            case "1":
                btn_control_back.setVisibility(View.GONE);
                btn_vipsearch.setVisibility(View.GONE);
                break;
            case "2":
                btn_control_back.setVisibility(View.VISIBLE);
                btn_vipsearch.setVisibility(View.VISIBLE);
                break;
        }
        // Must run after the injection in onCreateView, since it writes to the injected text and
        // image views.
        intialmine();
    }

    private void intialmine() {
        UserBaseInfo userBaseInfo = getUser();
        // An empty nickname shows a placeholder instead of a blank. A null nickname would throw
        // here, and so would a null head two lines below.
        if (userBaseInfo.nickname.equals("")) tv_name.setText("昵称：无");
        else tv_name.setText(userBaseInfo.nickname);
        tv_tel.setText(userBaseInfo.phone);
        // A non-empty head value is passed to ImageLoader as the image address; an empty one falls
        // back to the launcher icon.
        if (!userBaseInfo.head.equals("")) {
            ImageLoader.getInstance().displayImage(userBaseInfo.head, img_head);
        } else img_head.setImageResource(R.drawable.ic_launcher);
        // Cash voucher and balance are inserted into string resources as format arguments, so
        // their wording comes from those resources.
        tv_xjq.setText(getString(R.string.xjq, userBaseInfo.cash_money));
        tv_ye.setText(getString(R.string.yue, userBaseInfo.balance));
    }

    /**
     * xUtils routes a click on each listed view to this method once ViewUtils.inject has run, and
     * the view id then picks the action.
     */
    @OnClick({R.id.bar_right_button2, R.id.lv_pro, R.id.btn_control_back, R.id.tv_ye, R.id.tv_mypay, R.id.tv_myassessment
            , R.id.tv_mybook, R.id.tv_mymsg, R.id.tv_mysafte, R.id.tv_mycollect, R.id.tv_mypost, R.id.btn_vipsearch})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bar_right_button2://设置
                startActivity(new Intent(getActivity(), MySetting.class));
                break;
            case R.id.lv_pro://个人资料（商家资料）
                // Type "1" goes straight to personal data. Type "2" does the same only while
                // store.isaudit is "0"; otherwise go_detail offers merchant or personal data.
                // Other types do nothing.
                switch (getUser().type) {
                    case "1":
                        startActivity(new Intent(getActivity(), MyPersonalActivity.class));
                        break;
                    case "2":
                        if (getUser().store.isaudit.equals("0")) {
                            startActivity(new Intent(getActivity(), MyPersonalActivity.class));
                        } else {
                            go_detail();
                        }
                        break;
                }
                break;
            case R.id.btn_control_back://商家后台登录
                // Opens the merchant back-office login page in a browser through SystemUtil.
                SystemUtil.loadbrowser(getActivity(), "http://merchant.example/index.php?s=/Store/Index/login.html#userconsent#");
                break;
            case R.id.btn_vipsearch://会员查询
                startActivity(new Intent(getActivity(), MemberSearchActivity.class));
                break;
            case R.id.tv_ye://账户余额
                startActivity(new Intent(getActivity(), AccountBalanceActivity.class));
                break;
            case R.id.tv_mybook://我的预定
                // Bookings and take-out open the same screen; the type extra, "booking" here and
                // "takingout" below, is the only difference between the two entries.
                Intent mybook_intent = new Intent(getActivity(), BuyFormActitvityt.class);
                mybook_intent.putExtra("type", "booking");
                startActivity(mybook_intent);
                break;
            case R.id.tv_mypost://我的外卖
                Intent mypay_intent = new Intent(getActivity(), BuyFormActitvityt.class);
                mypay_intent.putExtra("type", "takingout");
                startActivity(mypay_intent);
                break;
            case R.id.tv_mypay://我的买单
                startActivity(new Intent(getActivity(), MyPayActivity.class));
                break;
            case R.id.tv_myassessment://我的评论
                startActivity(new Intent(getActivity(), MyCommentsActivity.class));
                break;
            case R.id.tv_mymsg://消息中心
                startActivity(new Intent(getActivity(), MessageCenterActivity.class));
                break;
            case R.id.tv_mysafte://安全中心
                startActivity(new Intent(getActivity(), SaveCenterActivity.class));
                break;
            case R.id.tv_mycollect://我的收藏
                startActivity(new Intent(getActivity(), MyCollectListsActivity.class));
                break;
        }

    }


    private void go_detail() {
        // Shows a sheet with two entries. Merchant data opens ModifyMerActivity. Personal data
        // opens MyPersonalActivity with the ZHUXIAO_NO extra, which the direct path from onClick
        // does not set.
        new ActionSheetDialog(getActivity()).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("商家资料", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        startActivity(new Intent(getActivity(), ModifyMerActivity.class));
                    }
                })
                .addSheetItem("个人资料", ActionSheetDialog.SheetItemColor.Red, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intent = new Intent(getActivity(), MyPersonalActivity.class);
                        intent.putExtra("ZHUXIAO_NO", "ZHUXIAO_NO");
                        startActivity(intent);
                    }
                }).show();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestory");

    }

    /**
     * 个人资料更新
     */
    @Subscriber(tag = "EVENT_BUS_UPDATA_MINE")
    public void update(UserBaseInfo userBaseInfo) {
        // Re-reads the user through getUser and redraws the profile lines; the payload is not
        // used. The view must already exist, since intialmine writes to the injected views.
        intialmine();
    }

    /**
     * 提现成功后资金刷新
     */
    @Subscriber(tag = "EVENT_BUS_withdrawals")
    public void ok_finnish(UserBaseInfo userBaseInfo) {
        // After a withdrawal event, the balances are redrawn from a fresh getUser call rather than
        // from the payload.
        intialmine();
    }

    /**
     * 支付成功后资金刷新
     */
    @Subscriber(tag = "EVENT_BUS_PAYOK_RESERS")
    public void ok_finnish2(UserBaseInfo userBaseInfo) {
        // After a payment event, the balances are redrawn the same way.
        intialmine();
    }


    /**
     * 用户信息刷新
     */
    @Subscriber(tag = "EVENT_BUS_USERREFRESH")
    public void ok_finnish3(UserBaseInfo userBaseInfo) {
        // A general user-refresh event also redraws every profile line from getUser.
        intialmine();
    }

}
