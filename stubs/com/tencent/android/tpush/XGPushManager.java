package com.tencent.android.tpush;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Tencent's push SDK, which is not in this tree; the push server is not here either.
 * registerPush keeps the account and answers with a device token made for that account.
 */
public final class XGPushManager {
	private static String s_account;

	private XGPushManager() {
	}

	public static void registerPush(Context context, String account, XGIOperateCallback callback) {
		s_account = account;
		// Answers at once and never calls onFail; the real SDK waits on its push server.
		callback.onSuccess(tokenFor(context, account), 0);
	}

	public static String getAccount() {
		return s_account;
	}

	public static String tokenFor(Context context, String account) {
		return UUID.nameUUIDFromBytes((context.getPackageName() + ":" + account).getBytes()).toString();
	}
}
