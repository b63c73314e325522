/*
 * Screen for changing the password, with fields for the old password, the new password and a
 * repeat of the new one. The header's right button runs CheckALL, and only when every check passes
 * does it reach method_modifyPWD, which shows a loading dialog. The activity registers itself with
 * ExitApp in onCreate and removes itself in onDestroy. Every way of closing goes through finish,
 * which plays the slide-out animation.
 */
package com.beltevan.jiuze.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.ExitApp;
import com.beltevan.jiuze.definewidget.ToastView;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.DialogUtil;
import com.beltevan.jiuze.tools.Validator;
import com.beltevan.jiuze.tools.log.Logger;

public class ModifyPwdActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "ForgetPWDActivity";
	private EditText edit_oldpwd;
	private EditText edit_newpwd;
	private EditText edit_newpwd_repeat;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "oncreate");
		setContentView(R.layout.activity_modifypwd);
		ExitApp.getInstance().addActivity(this);
		initHeaderBar();
		initWidget();
	}
	// 对头部要显示的标题进行添加
		private void initHeaderBar() {
			TextView bar_title = (TextView) findViewById(R.id.bar_title);
			bar_title.setText(R.string.modify_pwd);
			// The left and right header buttons share this activity's onClick, which tells them
			// apart by id.
			findViewById(R.id.bar_left_button).setOnClickListener(this);
			Button button_rightButton = (Button) findViewById(R.id.bar_right_button);
			button_rightButton.setText(R.string.sure);
			button_rightButton.setBackgroundResource(android.R.color.transparent);
			button_rightButton.setOnClickListener(this);
		}
		private void initWidget() {
			edit_oldpwd = (EditText) findViewById(R.id.edit_old_pwd);
			edit_newpwd = (EditText) findViewById(R.id.edit_new_pwd);
			edit_newpwd_repeat = (EditText) findViewById(R.id.edit_new_pwd_repeat);
		}

		/**
		 * 检验所有的EditText的合法性
		 * 
		 * @return
		 */
		private boolean CheckALL() {
			// The && chain stops at the first field Validator.checkIsNull flags, so later fields
			// are not checked. The password comparison below runs only when all three fields pass.
			boolean flag = false;
			if (!Validator.checkIsNull(this, edit_oldpwd, getString(R.string.old_pwd))// 拿取原密码
					&& !Validator.checkIsNull(this, edit_newpwd, getString(R.string.new_pwd)) // 拿取新密码
					&& !Validator.checkIsNull(this, edit_newpwd_repeat,getString(R.string.sure_pwd))) { // 确定新密码
				String new1 = edit_newpwd.getText().toString().trim();
				Logger.i(TAG, "new1 length:" + new1.length());
				String new2 = edit_newpwd_repeat.getText().toString().trim();
				Logger.i(TAG, "new2 length:" + new2.length());
				// 先判断两个密码是否相同
				if (new1.equals(new2)) {
					// The pattern accepts 6 to 16 characters with no whitespace. "abc123" passes,
					// while "abc12" (five characters) and "abc 123" fail. flag stays false on any
					// failed step.
					flag = Validator.checkIsCorrect(this, edit_newpwd,"^[^\\s]{6,16}$",getString(R.string.new_pwd));
				} else {
					new ToastView(this).initToast(R.string.new_pwd_different,Toast.LENGTH_SHORT);
				}

			}
			return flag;
		}


		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.main, menu);
			return true;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bar_left_button:
				finish();
				break;
			case R.id.bar_right_button:
				// The save step runs only when CheckALL returns true.
				if (CheckALL()) {
					method_modifyPWD();
				}
				break;
			}
		}
		private void method_modifyPWD() {
			DialogUtil.loadingDialog(this, null, true);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			Logger.i(TAG, "onDestory");
			ExitApp.getInstance().removeActivity(this);
		}
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			finish();
		}
		@Override
		public void finish() {
			super.finish();
			AnimationUtil.finishAnimation(this, R.anim.transalte_left_in, R.anim.transalte_out_right);
		}
}
