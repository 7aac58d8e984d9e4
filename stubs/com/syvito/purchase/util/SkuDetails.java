package com.syvito.purchase.util;

/**
 * Stand-in for Google Play's billing helper: a product as the store lists it.
 */
public class SkuDetails {
	private final String mSku;
	private final String mTitle;
	private final String mPrice;
	private final String mDescription;

	SkuDetails(String sku, String title, String price, String description) {
		mSku = sku;
		mTitle = title;
		mPrice = price;
		mDescription = description;
	}

	public String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getDescription() {
		return mDescription;
	}
}
