/*
 * Security settings menu that titles its bar and hides the right bar button. tv_msgprompt opens
 * ModifyPhoneActivity, tv_hotline opens ModifyPasswordActivity, and the left bar button closes the
 * screen.
 */
package com.beltevan.jiuze.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SaveCenterActivity extends BaseActivity{
    @ViewInject(R.id.bar_title)
    TextView bar_title;
    @ViewInject(R.id.bar_right_button)
    Button bar_right_button;
    @Override
    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.activity_savecenter_layout);
        // Injection must run before intial, which sets the title and visibility of the injected
        // bar views.
        ViewUtils.inject(this);
        intial();
    }
    private void intial(){
        bar_title.setText(R.string.title_savecenter);
        bar_right_button.setVisibility(View.GONE);
    }

    /**
     * The left bar button has no field here and is bound by its id alone.
     */
    @OnClick({R.id.bar_left_button,R.id.tv_msgprompt,R.id.tv_hotline})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.bar_left_button:
                finish();
                break;
            case R.id.tv_msgprompt://修改手机号
                startActivity(new Intent(this,ModifyPhoneActivity.class));
                break;
            case R.id.tv_hotline://修改密码
                startActivity(new Intent(this,ModifyPasswordActivity.class));
                break;
            default:
                break;
        }
    }
}
