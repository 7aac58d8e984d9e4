package com.pay.api;

/**
 * Stand-in for Tencent's payment SDK, which is not in this tree: the game-currency service's
 * delegate.
 */
public interface IAPPayGameServiceCallBack {
	void PayGameNeedLogin();

	void PayGameServiceCallBack(APPayResponseInfo payResponseInfo);
}
