/*
 * Tips settings screen that titles its bar, hides the right bar button and closes when the left
 * bar button is tapped.
 */
package com.beltevan.jiuze.view.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TipsCenterActivity extends BaseActivity{
    @ViewInject(R.id.bar_title)
    TextView bar_title;
    @ViewInject(R.id.bar_right_button)
    Button bar_right_button;

    @ViewInject(R.id.img_voice_tips)
    CheckBox img_voice_tips;
    @ViewInject(R.id.img_shake_tips)
    CheckBox img_shake_tips;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tipscenter_set);
        // intial uses the injected bar views, so it has to come after injection.
        ViewUtils.inject(this);
        intial();
    }

    private void intial(){
        // The right bar button is hidden because this screen has no action for it.
        bar_right_button.setVisibility(View.GONE);
        bar_title.setText(getString(R.string.tips_center));
    }

    /**
     * Only the left bar button is bound; any other id falls to the default branch and does
     * nothing.
     */
    @OnClick({R.id.bar_left_button})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.bar_left_button:
                finish();
                break;
            default:
                break;
        }
    }
}
