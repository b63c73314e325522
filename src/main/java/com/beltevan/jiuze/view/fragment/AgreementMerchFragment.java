package com.beltevan.jiuze.view.fragment;

/**
 * 商家帮助: the same page as AgreementUserFragment, for the merchant tab.
 */
public class AgreementMerchFragment extends AgreementUserFragment {

	/**
	 * Passes through the parent's arguments(), so both tabs store the text under the same key.
	 */
	public static AgreementMerchFragment instance(String content) {
		AgreementMerchFragment fragment = new AgreementMerchFragment();
		fragment.setArguments(arguments(content));
		return fragment;
	}
}
