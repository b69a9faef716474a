package com.peltevio.billing.store;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app store's billing service, which can't be had here. It answers unpaid: it
 * lists no products, owns nothing and turns every purchase down. Only tests install another store.
 */
public class AppStore {

	private static AppStore store = new AppStore();

	public static AppStore get() {
		return store;
	}

	protected static void install(AppStore appStore) {
		store = appStore;
	}

	/**
	 * Price of each product the store lists, by product id.
	 */
	public Map<String, String> getPrices(List<String> productIds) {
		return Collections.emptyMap();
	}

	/**
	 * Purchase token of each product owned, by product id.
	 */
	public Map<String, String> getPurchases() {
		return Collections.emptyMap();
	}

	/**
	 * The purchase token, or null when the purchase does not go through.
	 */
	public String buy(String productId) {
		return null;
	}
}
