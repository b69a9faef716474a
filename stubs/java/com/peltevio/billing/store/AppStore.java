package com.peltevio.billing.store;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app store's billing service, which can't be had here. It lists the products of
 * its catalogue (catalogue.properties beside this file, read from the project folder) and answers
 * unpaid: it owns nothing and turns every purchase down. Only tests install another store.
 */
public class AppStore {

	private static final String CATALOGUE = "stubs/java/com/peltevio/billing/store/catalogue.properties";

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
		Properties catalogue = new Properties();
		try (Reader in = new InputStreamReader(new FileInputStream(CATALOGUE), StandardCharsets.UTF_8)) {
			catalogue.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Map<String, String> prices = new HashMap<>();
		for (String productId : productIds) {
			if (catalogue.containsKey(productId)) {
				prices.put(productId, catalogue.getProperty(productId));
			}
		}
		return prices;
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
