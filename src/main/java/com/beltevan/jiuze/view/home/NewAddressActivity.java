/*
 * Collects a new address's name, phone, region and detail, and posts them to api/user/addAddress.
 * Tapping the region field opens MyLocationActivity for a result with request code 16. The
 * MyLocation it returns fills the region and detail fields. submit checks the four fields in a
 * fixed order and stops at the first empty one. On success it posts a refresh event, shows a
 * success tip and closes.
 */
package com.beltevan.jiuze.view.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.pojo.MyLocation;
import com.beltevan.jiuze.pojo.UserBaseInfo;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.BaseActivity;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.HttpMethodUtil;
import com.beltevan.jiuze.view.map.MyLocationActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.simple.eventbus.EventBus;

/**
 * 新建地址界面
 */
public class NewAddressActivity extends BaseActivity {
    @ViewInject(R.id.txt_add_name)
    EditText txt_add_name;
    @ViewInject(R.id.txt_add_mainadr)
    TextView txt_add_mainadr;
    @ViewInject(R.id.txt_add_phone)
    EditText txt_add_phone;
    @ViewInject(R.id.txt_add_detailadr)
    EditText txt_add_detailadr;
    @ViewInject(R.id.bar_title)
    TextView bar_title;
    @ViewInject(R.id.bar_right_button)
    Button bar_right_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addadr_layout);
        ViewUtils.inject(this);
        intial();
    }

    private void intial() {
        bar_title.setText(getString(R.string.title_newaddr));
        bar_right_button.setText(getString(R.string.finish));
    }

    @OnClick({R.id.txt_add_mainadr, R.id.bar_left_button, R.id.bar_right_button, R.id.btn_locate})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_add_mainadr:
                Intent mapintent = new Intent(this, MyLocationActivity.class);
                // Request code 16 must match the case in onActivityResult, or the returned
                // location is ignored.
                AnimationUtil.startforResultAnimation(this, mapintent, R.anim.transalte_right_in, R.anim.keep, 16);
                break;
            case R.id.bar_left_button:
                finish();
                break;
            case R.id.bar_right_button:
                submit();
                break;
        }
    }

    /**
     * The token is added before the checks, but the request is built and sent only when every
     * field is non-empty.
     */
    private void submit() {
        RequestParams requestParams = new RequestParams();
        requestParams.addBodyParameter("userToken", getUser_2().token);

        // Checks run in the order name, phone, region, detail; only the message for the first
        // empty field is shown.
        if (TextUtils.isEmpty(txt_add_name.getText())) {
            showToast(R.string.empty_name);
        } else if (TextUtils.isEmpty(txt_add_phone.getText().toString())) {
            showToast(R.string.corrrect_phone);
        } else if (TextUtils.isEmpty(txt_add_mainadr.getText())) {
            showToast(R.string.empty_mapmain);
        } else if (TextUtils.isEmpty(txt_add_detailadr.getText())) {
            showToast(R.string.empty_detailadr);
        } else {
            requestParams.addBodyParameter("name", txt_add_name.getText().toString());
            requestParams.addBodyParameter("address", txt_add_mainadr.getText().toString());
            requestParams.addBodyParameter("detail", txt_add_detailadr.getText().toString());
            requestParams.addBodyParameter("phone", txt_add_phone.getText().toString());
            Dialog progressDialog = DialogUtil.loadingDialog(this, null, false);
            HttpMethodUtil httpMethodUtil = new HttpMethodUtil(this, "api/user/addAddress", requestParams, progressDialog, new HttpMethodUtil.DataCallBack() {
                @Override
                public void returnMessage(String data) {
                    // Posts an empty UserBaseInfo under the address-list refresh tag before
                    // closing, so subscribers to that tag learn of the new address.
                    EventBus.getDefault().post(new UserBaseInfo(), "EVENT_BUS_refresh_addrlist");
                    showTips(R.drawable.tips_success, R.string.add_success);
                    finish();
                }

                @Override
                public void fail(boolean fail) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled map screen leaves both fields unchanged.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 16:
                    // Fields are filled only when the result carries a MyLocation under "data".
                    if (data.hasExtra("data")) {
                        MyLocation myLocation = (MyLocation) data.getSerializableExtra("data");
                        // The region is the province, city and district names joined with no
                        // separator, and the detail field is overwritten with the location's
                        // detail.
                        txt_add_mainadr.setText(myLocation.getProvince_name() + myLocation.getCity_name() + myLocation.getDis_name());
                        txt_add_detailadr.setText(myLocation.getDetail());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
