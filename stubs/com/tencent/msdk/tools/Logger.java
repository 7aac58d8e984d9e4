package com.tencent.msdk.tools;

import android.util.Log;

/**
 * Stand-in for Tencent's MSDK sign-in SDK, which is not in this tree: its debug log.
 */
public final class Logger {
	private Logger() {
	}

	public static void d(Object message) {
		Log.d("MSDK", String.valueOf(message));
	}
}
