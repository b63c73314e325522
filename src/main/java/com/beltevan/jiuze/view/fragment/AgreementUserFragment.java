/*
 * Displays the content string that instance puts into its arguments. It is rendered as HTML when
 * it contains a '<' and as plain text otherwise. arguments builds the Bundle, so subclasses can
 * create instances with the same key.
 */
package com.beltevan.jiuze.view.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltevan.jiuze.R;
import com.beltevan.jiuze.tools.BaseFragment;

/**
 * 用户帮助: shows the text it is made with (a system data value; may be HTML).
 */
public class AgreementUserFragment extends BaseFragment {

	protected static final String CONTENT = "content";

	public static AgreementUserFragment instance(String content) {
		AgreementUserFragment fragment = new AgreementUserFragment();
		fragment.setArguments(arguments(content));
		return fragment;
	}

	/**
	 * Keeping content in the arguments rather than in a field lets it survive when the system
	 * recreates the fragment.
	 */
	protected static Bundle arguments(String content) {
		Bundle bundle = new Bundle();
		bundle.putString(CONTENT, content);
		return bundle;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_agreement_layout, container, false);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		String content = getArguments() != null ? getArguments().getString(CONTENT) : null;
		if (content != null) {
			// A single '<' anywhere counts as HTML, so plain text with a less-than sign also goes
			// through Html.fromHtml.
			tv_content.setText(content.contains("<") ? Html.fromHtml(content) : content);
		}
		return view;
	}
}
