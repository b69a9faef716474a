/*
 * Two maps keyed by product id hold the store's details and the owned purchases; only code in this
 * package fills them, and callers read them by id.
 */
package com.peltevio.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The products listed and owned, by product id.
 */
public class Inventory {

	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
	private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

	public boolean hasDetails(String sku) {
		return skuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	/**
	 * A second entry with the same id replaces the first.
	 */
	void addSkuDetails(SkuDetails details) {
		skuMap.put(details.getSku(), details);
	}

	void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}

	/**
	 * Entries of the other inventory replace ones here with the same id.
	 */
	void addAll(Inventory inventory) {
		skuMap.putAll(inventory.skuMap);
		purchaseMap.putAll(inventory.purchaseMap);
	}
}
