package com.peltevio.billing.store;

import java.util.Collections;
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

	public static void ownNothing() {
		install(new AppStore());
	}
}
