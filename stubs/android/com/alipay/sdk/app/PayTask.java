/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing; not served), written from
 * the pay screens (MenuPay, MenuPay2, PayAccount, MerchantPay, MerchantBuyform): new
 * PayTask(Activity) and String pay(String orderInfo), called off the main thread, whose answer
 * zhifubao.PayResult parses ("resultStatus={...};memo={...};result={...}", 9000 = paid).
 *
 * No payment is made here, so every order is answered unpaid: resultStatus 6001 (the user
 * cancelled). Only a test's own call to setNextResult gives one other answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** The unpaid answer: the user left the payment. */
	private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	private static String sNextResult;

	/**
	 * The activity is not kept here; the real PayTask pays from it.
	 */
	public PayTask(Activity activity) {
	}

	/** Pays the order: answers unpaid unless a test set the next answer. */
	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String result = sNextResult;
			sNextResult = null;
			return result != null ? result : CANCELLED;
		}
	}

	/** For tests only: the answer of the next pay() call (once). Main code never calls it. */
	public static void setNextResult(String result) {
		synchronized (PayTask.class) {
			sNextResult = result;
		}
	}
}
