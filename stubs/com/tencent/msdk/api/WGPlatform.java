package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for Tencent's MSDK sign-in SDK, which is not in this tree. It remembers the game
 * activity it was initialised with and keeps what it is given; there is no sign-in service here.
 */
public final class WGPlatform {
	private static Activity s_activity;
	private static MsdkBaseInfo s_baseInfo;
	private static Intent s_handledIntent;

	private WGPlatform() {
	}

	public static void Initialized(Activity activity, MsdkBaseInfo baseInfo) {
		s_activity = activity;
		s_baseInfo = baseInfo;
	}

	public static void WGSetPermission(int permission) {
	}

	/** True for another activity while the one the platform was initialised with still runs. */
	public static boolean IsDifferentActivity(Activity activity) {
		return s_activity != null && s_activity != activity
				&& !s_activity.isFinishing() && !s_activity.isDestroyed();
	}

	public static void handleCallback(Intent intent) {
		// Only stores the intent; the real MSDK reads sign-in results from it.
		s_handledIntent = intent;
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onDestory(Activity activity) {
		if (s_activity == activity) {
			s_activity = null;
		}
	}

	public static MsdkBaseInfo getBaseInfo() {
		return s_baseInfo;
	}

	public static Intent getHandledIntent() {
		return s_handledIntent;
	}
}
