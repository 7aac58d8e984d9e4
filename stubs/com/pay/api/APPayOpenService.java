package com.pay.api;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Tencent's payment SDK, which is not in this tree: the monthly service. It keeps the
 * last request and answers the delegate: "need login" without a pay token, else the payment's
 * result (cancelled unless a test said it is paid).
 */
public final class APPayOpenService {
	private static IAPPayOpenServiceCallBack s_delegate;
	private static List<Object> s_lastRequest;

	private APPayOpenService() {
	}

	public static void SetDelegate(IAPPayOpenServiceCallBack delegate) {
		s_delegate = delegate;
	}

	public static void LaunchOpenServiceView(String userId, String userKey, String sessionId,
			String sessionType, String pf, String pfKey, String des, String title, int resId,
			String remark) {
		launch(userKey, null, userId, userKey, sessionId, sessionType, pf, pfKey, des, title,
				resId, remark);
	}

	public static void LaunchOpenServiceView(String userId, String userKey, String sessionId,
			String sessionType, String pf, String pfKey, String des, String title, int resId,
			String saveValue, boolean isCanChange, String remark) {
		launch(userKey, saveValue, userId, userKey, sessionId, sessionType, pf, pfKey, des, title,
				resId, saveValue, isCanChange, remark);
	}

	public static List<Object> getLastRequest() {
		return s_lastRequest;
	}

	private static void launch(String userKey, String saveValue, Object... request) {
		s_lastRequest = Arrays.asList(request);
		if (!APPayResponseInfo.hasPayToken(userKey)) {
			s_delegate.PayOpenServiceNeedLogin();
		} else {
			s_delegate.PayOpenServiceCallBack(APPayResponseInfo.answer(saveValue));
		}
	}
}
