package com.pay.http;

/**
 * Stand-in for Tencent's payment SDK, which is not in this tree: told how a pay server call ended.
 */
public interface IAPHttpAnsObserver {
	void onError(APBaseHttpAns ans);

	void onFinish(APBaseHttpAns ans);

	void onStop(APBaseHttpAns ans);
}
