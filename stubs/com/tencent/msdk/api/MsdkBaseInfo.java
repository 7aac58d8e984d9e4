package com.tencent.msdk.api;

/**
 * Stand-in for Tencent's MSDK sign-in SDK, which is not in this tree: the game's MSDK ids.
 */
public class MsdkBaseInfo {
	public String qqAppId;
	public String qqAppKey;
	public String wxAppId;
	public String wxAppKey;
	public String offerId;
}
