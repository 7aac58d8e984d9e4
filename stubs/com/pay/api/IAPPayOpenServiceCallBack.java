package com.pay.api;

/**
 * Stand-in for Tencent's payment SDK, which is not in this tree: the monthly service's delegate.
 */
public interface IAPPayOpenServiceCallBack {
	void PayOpenServiceNeedLogin();

	void PayOpenServiceCallBack(APPayResponseInfo payResponseInfo);
}
