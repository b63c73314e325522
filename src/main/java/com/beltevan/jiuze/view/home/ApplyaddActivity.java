/*
 * Shows a join prompt with a header bar whose left button closes the screen. The apply button
 * opens `RegisterActivity` with extra "tag" = 1 and finishes this screen, so going back skips it.
 * `finish()` is overridden so every way of closing plays the keep/out-left transition.
 */
package com.beltevan.jiuze.view.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.MHandler;
import com.beltevan.jiuze.tools.AnimationUtil;
import com.beltevan.jiuze.tools.log.Logger;
import com.beltevan.jiuze.view.RegisterActivity;

@SuppressWarnings("unused")
public class ApplyaddActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "ApplyaddActivity";
	private TextView text_describe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.i(TAG, "oncreate");
		setContentView(R.layout.activity_applyadd);
		// Both init steps call `findViewById`, so they must come after `setContentView`.
		initHeaderBar();
		initWidget();
	}

	private void initHeaderBar() {
		((TextView) findViewById(R.id.bar_title)).setText(R.string.applyadd);
		findViewById(R.id.bar_left_button).setOnClickListener(this);
		// INVISIBLE rather than GONE, so the hidden button still takes its space in the bar
		// layout.
		findViewById(R.id.bar_right_button).setVisibility(View.INVISIBLE);
	}

	private void initWidget() {
		text_describe = (TextView) findViewById(R.id.text_describe);
		findViewById(R.id.btn_apply).setOnClickListener(this);
	}

	/**
	 * Never called, so text_describe keeps its layout text.
	 */
	@SuppressWarnings("unused")
	private void method_getpromptInfo() {

		new MHandler(this, "Anydata_getStorejoinPrompt.asp", null, false, null, null, true, false, new MHandler.DataCallBack() {

			@Override
			public void returnMessage(Message message) {
				// Only `what` == 0 is handled, and the text changes only when the bundle carries a
				// non-null "data" string.
				switch (message.what) {
				case 0:
					Bundle bundle = message.getData();
					if (bundle != null) {
						String describe = bundle.getString("data");
						if (describe != null) {
							text_describe.setText(describe);
						}
					}
					break;

				default:
					break;
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_left_button:
			finish();
			break;
		case R.id.btn_apply:
			Intent intent = new Intent(ApplyaddActivity.this, RegisterActivity.class);
			// The register screen receives "tag" = 1; its meaning is decided inside
			// `RegisterActivity`.
			intent.putExtra("tag", 1);
			AnimationUtil.startAnimation(ApplyaddActivity.this, intent, R.anim.transalte_right_in, R.anim.keep);
			// Finishing right after the start replaces this screen with the register screen in the
			// back stack.
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		Logger.i(TAG, "ondestory");
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after `super.finish()` so this transition replaces the default one; both the bar
		// button and the apply path go through here.
		AnimationUtil.finishAnimation(ApplyaddActivity.this, R.anim.keep, R.anim.transalte_out_left);
	}

}
