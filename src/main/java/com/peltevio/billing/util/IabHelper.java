package com.peltevio.billing.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.peltevio.billing.store.AppStore;

import java.util.List;
import java.util.Map;

/**
 * Talks to the app store: setup, the products listed and owned, and purchases. Answers come back
 * on the main thread, as the store's do.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean setupDone = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				setupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
			}
		});
	}

	/**
	 * The owned products, and the details of those of skus that the store lists.
	 */
	public void queryInventoryAsync(final List<String> skus, final QueryInventoryFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!setupDone) {
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), null);
					return;
				}
				Inventory inventory = new Inventory();
				for (Map.Entry<String, String> owned : AppStore.get().getPurchases().entrySet()) {
					inventory.addPurchase(new Purchase(owned.getKey(), owned.getValue()));
				}
				for (Map.Entry<String, String> price : AppStore.get().getPrices(skus).entrySet()) {
					inventory.addSkuDetails(new SkuDetails(price.getKey(), price.getValue()));
				}
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
			}
		});
	}

	public void launchPurchaseFlow(final String sku, final OnIabPurchaseFinishedListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				String token = setupDone ? AppStore.get().buy(sku) : null;
				if (token == null) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE), null);
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Purchase(sku, token));
				}
			}
		});
	}

	/**
	 * True when the result is the store's purchase screen answering. The store answers purchases
	 * without a screen of its own, so no result is its.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
