/*
 * A fragment kept across activity re-creation that creates a Gson, inflates the activity_login
 * layout and logs its create and destroy steps. Its host activity must implement
 * OnFunctionListener, which the fragment keeps as listener.
 */
package com.beltevan.jiuze.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.definewidget.RefreshListView;
import com.beltevan.jiuze.tools.OnFunctionListener;
import com.beltevan.jiuze.tools.log.Logger;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

public class PayFragment extends Fragment implements View.OnClickListener,
		RefreshListView.IOnRefreshListener {

	// ------------------- private field ------------------------------------
	private static final String TAG = "PayFragment";
	private Activity mActivity;
	private Gson gson;
	private RequestParams params;
	private Dialog dialog;
	private OnFunctionListener listener;

	// ---------------------- public method -----------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance when the host activity is re-created, so onCreate is not called
		// again for the new activity.
		setRetainInstance(true);
		mActivity = getActivity();
		Logger.i(TAG, "oncreate");
		gson = new Gson();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.i(TAG, "oncreateView");
		// Inflated with no parent, so the root layout parameters in the XML are not resolved
		// against a container.
		View view = inflater.inflate(R.layout.activity_login, null);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException when the host does not implement OnFunctionListener,
		// so every host activity must implement it.
		listener = (OnFunctionListener) activity;
		super.onAttach(activity);
	}

	// ----------------private method--------------------------------
	private void initHeaderBar(View view) {
		TextView title = (TextView) view.findViewById(R.id.bar_title);
		title.setText(R.string.pay);
		view.findViewById(R.id.bar_left_button).setVisibility(View.INVISIBLE);
		Button button_rightButton = (Button) view
				.findViewById(R.id.bar_right_button);
		button_rightButton.setVisibility(View.INVISIBLE);

	}

	private void initWidget(View view) {

	}

	// ----------------listener--------------------------------------

	@Override
	public void onClick(View v) {
		int which = v.getId();
		switch (which) {

		default:
			break;
		}

	}

	@Override
	public void OnRefresh() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.i(TAG, "onDestory");
	}

}
