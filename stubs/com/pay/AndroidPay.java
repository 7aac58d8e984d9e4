package com.pay;

import android.app.Activity;

/**
 * Stand-in for Tencent's payment SDK, which is not in this tree: it keeps the settings it is given.
 * No payment is ever paid by itself: only a test's own setNextPaymentPaid makes the next one paid.
 */
public final class AndroidPay {
	private static String s_offerId;
	private static String s_env;
	private static String s_propUnit;
	private static boolean s_nextPaymentPaid = false;

	private AndroidPay() {
	}

	public static void Initialize(Activity activity) {
	}

	public static void setOfferId(String offerId) {
		s_offerId = offerId;
	}

	public static void setEnv(String env) {
		s_env = env;
	}

	public static void setPropUnit(String propUnit) {
		s_propUnit = propUnit;
	}

	public static void setLogEnable(boolean enable) {
	}

	public static String getOfferId() {
		return s_offerId;
	}

	public static String getEnv() {
		return s_env;
	}

	public static String getPropUnit() {
		return s_propUnit;
	}

	public static synchronized void setNextPaymentPaid(boolean paid) {
		s_nextPaymentPaid = paid;
	}

	/** Whether the payment now being made is paid; the setting holds for one payment only. */
	public static synchronized boolean takeNextPaymentPaid() {
		boolean paid = s_nextPaymentPaid;
		s_nextPaymentPaid = false;
		return paid;
	}
}
