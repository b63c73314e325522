/*
 * Shows a share screen with a header bar and six share buttons. The activity adds itself to the
 * shared ExitApp instance when created and removes itself when destroyed. The back button and
 * every share button send their clicks to the one onClick switch here.
 */
package com.beltevan.jiuze.view.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.ExitApp;
import com.beltevan.jiuze.tools.HelperUtil;
import com.beltevan.jiuze.tools.log.Logger;

public class ShareActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "ShareActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "oncreate");
		setContentView(R.layout.activity_share);

		// Paired with removeActivity in onDestroy, so ExitApp holds this activity from creation
		// until destruction.
		ExitApp.getInstance().addActivity(this);
		initHeaderBar();
		initWidget();

	}

	private void initHeaderBar() {
		((TextView) findViewById(R.id.bar_title)).setText(R.string.share);
		findViewById(R.id.bar_left_button).setOnClickListener(this);
		// INVISIBLE rather than GONE keeps the right button's space, so the title stays where it
		// would be with the button shown.
		findViewById(R.id.bar_right_button).setVisibility(View.INVISIBLE);
	}

	private void initWidget() {

		// Each share button gets the shared TouchDark touch listener here and this activity as its
		// click listener below.
		findViewById(R.id.button_shareTowechat).setOnTouchListener(HelperUtil.TouchDark);
		findViewById(R.id.button_shareTowechatGroup).setOnTouchListener(HelperUtil.TouchDark);
		findViewById(R.id.button_shareToSina).setOnTouchListener(HelperUtil.TouchDark);
		findViewById(R.id.button_shareToQQ).setOnTouchListener(HelperUtil.TouchDark);
		findViewById(R.id.button_shareToQzone).setOnTouchListener(HelperUtil.TouchDark);
		findViewById(R.id.button_shareToRR).setOnTouchListener(HelperUtil.TouchDark);
		
		// Buttons with no matching case in onClick fall through to default and do nothing when
		// clicked.
		findViewById(R.id.button_shareTowechat).setOnClickListener(this);
		findViewById(R.id.button_shareTowechatGroup).setOnClickListener(this);
		findViewById(R.id.button_shareToSina).setOnClickListener(this);
		findViewById(R.id.button_shareToQQ).setOnClickListener(this);
		findViewById(R.id.button_shareToQzone).setOnClickListener(this);
		findViewById(R.id.button_shareToRR).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		ExitApp.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id, so any new clickable view needs a case here.
		switch (v.getId()) {
		case R.id.bar_left_button:
			finish();
			
			break;
		case R.id.button_shareToQQ:
			Toast.makeText(this, "1", Toast.LENGTH_SHORT).show();
			
			break;
		case R.id.button_shareToQzone:
			Toast.makeText(this, "2", Toast.LENGTH_SHORT).show();
			
			break;

		default:
			break;
		}
	}

}
