package com.syvito.purchase.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play's billing helper: the owned purchases and the asked-for products that
 * the store knows.
 */
public class Inventory {
	private final List<Purchase> mPurchases;
	private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();

	Inventory(List<Purchase> purchases) {
		mPurchases = purchases;
	}

	void addSkuDetails(SkuDetails details) {
		mSkuMap.put(details.getSku(), details);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
