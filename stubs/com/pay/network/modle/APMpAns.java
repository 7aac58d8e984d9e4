package com.pay.network.modle;

import com.pay.http.APBaseHttpAns;

/**
 * Stand-in for Tencent's payment SDK, which is not in this tree: the pay server's answer about
 * its offers.
 */
public class APMpAns extends APBaseHttpAns {
	public APMpAns(int resultCode, String errorMessage) {
		super(resultCode, errorMessage);
	}
}
