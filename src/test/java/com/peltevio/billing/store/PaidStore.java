package com.peltevio.billing.store;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * For tests only: a store where the user owns one product.
 */
public class PaidStore extends AppStore {

	private final String productId;

	private PaidStore(String productId) {
		this.productId = productId;
	}

	@Override
	public Map<String, String> getPurchases() {
		return Collections.singletonMap(productId, "test-purchase-token");
	}

	public static void own(String productId) {
		install(new PaidStore(productId));
	}

	/** A store that lists none of the products, as before their details have come. */
	public static void priceNothing() {
		install(new AppStore() {
			@Override
			public Map<String, String> getPrices(List<String> productIds) {
				return Collections.emptyMap();
			}
		});
	}

	public static void ownNothing() {
		install(new AppStore());
	}
}
