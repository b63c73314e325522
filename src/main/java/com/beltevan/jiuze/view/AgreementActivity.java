/*
 * Shows a server page in a WebView, with the title chosen from the MYWEBURL extra. The three known
 * names each get their own title; any other name keeps the layout's default title but its page
 * still loads, and a missing extra loads nothing.
 */
package com.beltevan.jiuze.view;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.common.FinalVarible;
import com.beltevan.jiuze.tools.BaseActivity;

/**
 * 协议/关于: shows the backend's page named by the extra "myweburl"
 * ("registeruser", "registermerch", "aboutjiuze") at FinalVarible.URL + "page/" + name.
 */
public class AgreementActivity extends BaseActivity {

	public static final String MYWEBURL = "myweburl";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement_layout);
		TextView bar_title = (TextView) findViewById(R.id.bar_title);
		findViewById(R.id.bar_left_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String page = getIntent().getStringExtra(MYWEBURL);
		if ("registeruser".equals(page)) {
			bar_title.setText(R.string.agreement_registeruser);
		} else if ("registermerch".equals(page)) {
			bar_title.setText(R.string.agreement_registermerch);
		} else if ("aboutjiuze".equals(page)) {
			bar_title.setText(R.string.agreement_about);
		}

		WebView webview = (WebView) findViewById(R.id.webview);
		// links stay in this page
		webview.setWebViewClient(new WebViewClient());
		if (page != null) {
			// The name is appended as given, after FinalVarible.URL and "page/".
			webview.loadUrl(FinalVarible.URL + "page/" + page);
		}
	}

}
