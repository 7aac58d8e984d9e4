package com.tencent.android.tpush;

/**
 * Stand-in for Tencent's push SDK, which is not in this tree: told how a push call ended.
 */
public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
