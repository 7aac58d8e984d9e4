package com.pay.api;

import com.pay.http.IAPHttpAnsObserver;
import com.pay.network.modle.APMpAns;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Tencent's payment SDK, which is not in this tree: the game-currency service. It
 * keeps the last request and answers the delegate: "need login" without a pay token, else the
 * payment's result (cancelled unless a test said it is paid).
 */
public final class APPayGameService {
	private static IAPPayGameServiceCallBack s_delegate;
	private static List<Object> s_lastRequest;

	private APPayGameService() {
	}

	public static void SetDelegate(IAPPayGameServiceCallBack delegate) {
		s_delegate = delegate;
	}

	public static void LaunchSaveCurrencyView(String userId, String userKey, String sessionId,
			String sessionType, String zoneId, String pf, String pfKey, String acctType, int resId) {
		launch(userKey, null, userId, userKey, sessionId, sessionType, zoneId, pf, pfKey,
				acctType, resId);
	}

	public static void LaunchSaveCurrencyView(String userId, String userKey, String sessionId,
			String sessionType, String zoneId, String pf, String pfKey, String acctType,
			String saveValue, boolean isCanChange, int resId) {
		launch(userKey, saveValue, userId, userKey, sessionId, sessionType, zoneId, pf, pfKey,
				acctType, saveValue, isCanChange, resId);
	}

	/** Asks the pay server for its offers; the observer hears the answer. */
	public static void LaunchMp(String userId, String userKey, String sessionId,
			String sessionType, String zoneId, String pf, String pfKey, IAPHttpAnsObserver observer) {
		s_lastRequest = Arrays.<Object>asList(userId, userKey, sessionId, sessionType, zoneId, pf, pfKey);
		if (!APPayResponseInfo.hasPayToken(userKey)) {
			observer.onError(new APMpAns(-1, "no pay token"));
		} else {
			observer.onFinish(new APMpAns(0, ""));
		}
	}

	public static List<Object> getLastRequest() {
		return s_lastRequest;
	}

	private static void launch(String userKey, String saveValue, Object... request) {
		s_lastRequest = Arrays.asList(request);
		if (!APPayResponseInfo.hasPayToken(userKey)) {
			s_delegate.PayGameNeedLogin();
		} else {
			s_delegate.PayGameServiceCallBack(APPayResponseInfo.answer(saveValue));
		}
	}
}
