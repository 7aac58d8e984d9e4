package com.tencent.tmgp.gumimjsg;

import android.app.Activity;

/**
 * Bridge by which the game's C++ layer sets its own MSDK callbacks. Implemented in the native
 * library that Sanguo loads.
 */
public class PlatformTest {
	public static native void setObserver(boolean isObserve);

	public static native void WGLogPlatformSDKVersion();

	/**
	 * Calling any of these before that library is loaded throws UnsatisfiedLinkError.
	 */
	public static native void SetActivity(Activity activity);
}
