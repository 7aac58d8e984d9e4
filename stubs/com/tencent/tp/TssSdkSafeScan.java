package com.tencent.tp;

import android.app.Activity;

/**
 * Stand-in for Tencent's security SDK, which is not in this tree: it keeps the activity it last
 * scanned.
 */
public final class TssSdkSafeScan {
	private static Activity s_scanned;

	private TssSdkSafeScan() {
	}

	public static void scan(Activity activity) {
		s_scanned = activity;
	}

	public static Activity getScanned() {
		return s_scanned;
	}
}
