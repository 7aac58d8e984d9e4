package com.tencent.msdk.consts;

/**
 * Stand-in for Tencent's MSDK sign-in SDK, which is not in this tree: the sign-in platforms.
 */
public enum EPlatform {
	/**
	 * Only None here; the real enum also lists the sign-in platforms.
	 */
	ePlatform_None(0);

	private final int mValue;

	EPlatform(int value) {
		mValue = value;
	}

	public int val() {
		return mValue;
	}
}
