package com.pay.api;

import com.pay.AndroidPay;

/**
 * Stand-in for Tencent's payment SDK, which is not in this tree: the result of a payment.
 */
public class APPayResponseInfo {
	public static final int PAYSTATE_PAID = 0;
	public static final int PAYSTATE_CANCELLED = 2;

	public int payChannel;
	public int payState;
	public int realSaveNum;
	public int resultCode;
	public int resultInerCode;
	public int provideState;
	public String resultMsg = "";
	public String payReserve1 = "";
	public String payReserve2 = "";
	public String payReserve3 = "";
	public String extendInfo = "";

	/** The answer to a payment: cancelled, unless a test has said that this one is paid. */
	static APPayResponseInfo answer(String saveValue) {
		APPayResponseInfo info = new APPayResponseInfo();
		if (AndroidPay.takeNextPaymentPaid()) {
			info.payState = PAYSTATE_PAID;
			info.realSaveNum = saveValue == null || saveValue.equals("") ? 0 : Integer.parseInt(saveValue);
			info.resultMsg = "paid";
		} else {
			info.payState = PAYSTATE_CANCELLED;
			info.resultCode = PAYSTATE_CANCELLED;
			info.resultMsg = "cancelled";
		}
		return info;
	}

	static boolean hasPayToken(String userKey) {
		return userKey != null && !userKey.equals("");
	}
}
