package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for Tencent's push SDK, which is not in this tree: it keeps its debug setting.
 */
public final class XGPushConfig {
	private static boolean s_debug;

	private XGPushConfig() {
	}

	public static void enableDebug(Context context, boolean debug) {
		s_debug = debug;
	}

	public static boolean isDebug() {
		return s_debug;
	}
}
