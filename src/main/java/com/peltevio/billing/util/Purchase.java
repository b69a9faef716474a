package com.peltevio.billing.util;

/**
 * A product the user owns, with the token the store gave for it.
 */
public class Purchase {

	private final String sku;
	private final String token;

	public Purchase(String sku, String token) {
		this.sku = sku;
		this.token = token;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}
}
