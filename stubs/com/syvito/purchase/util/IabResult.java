package com.syvito.purchase.util;

/**
 * Stand-in for Google Play's billing helper: the outcome of a billing call; response 0 is success.
 */
public class IabResult {
	private final int mResponse;

	IabResult(int response) {
		mResponse = response;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
