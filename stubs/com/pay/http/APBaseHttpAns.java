package com.pay.http;

/**
 * Stand-in for Tencent's payment SDK, which is not in this tree: an answer from the pay server.
 */
public class APBaseHttpAns {
	private final int mResultCode;
	private final String mErrorMessage;

	public APBaseHttpAns(int resultCode, String errorMessage) {
		mResultCode = resultCode;
		mErrorMessage = errorMessage;
	}

	public int getResultCode() {
		return mResultCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
