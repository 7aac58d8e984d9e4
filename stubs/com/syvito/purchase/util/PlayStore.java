package com.syvito.purchase.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google Play store, which is not here. Its catalogue is empty unless a test adds
 * products; a product is owned only after the buy screen answers paid, which only a test does.
 */
public final class PlayStore {
	private static final Map<String, SkuDetails> s_catalogue = new LinkedHashMap<String, SkuDetails>();
	private static final Map<String, Purchase> s_owned = new LinkedHashMap<String, Purchase>();

	private PlayStore() {
	}

	public static synchronized void addProduct(String sku, String title, String price, String description) {
		s_catalogue.put(sku, new SkuDetails(sku, title, price, description));
	}

	static synchronized SkuDetails getSkuDetails(String sku) {
		return s_catalogue.get(sku);
	}

	static synchronized List<Purchase> getOwnedPurchases() {
		return new ArrayList<Purchase>(s_owned.values());
	}

	static synchronized boolean isOwned(String sku) {
		return s_owned.containsKey(sku);
	}

	static synchronized void own(Purchase purchase) {
		s_owned.put(purchase.getSku(), purchase);
	}

	static synchronized boolean consume(Purchase purchase) {
		Purchase owned = s_owned.get(purchase.getSku());
		if (owned == null || !owned.getToken().equals(purchase.getToken())) {
			return false;
		}
		s_owned.remove(purchase.getSku());
		return true;
	}
}
