package com.peltevio.billing.util;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * The app's door to the store: set up once by MainTabs, it keeps the products listed and owned
 * that the queries brought back.
 */
public class StoreQueue {

	private static StoreQueue instance;

	public IabHelper mHelper;
	public boolean IsInAppAvailable = false;
	private final Inventory inventory = new Inventory();

	/**
	 * Once set up, the owned products are fetched before the listener hears of it.
	 */
	public static void init(Context context, Activity activity, final IabHelper.OnIabSetupFinishedListener listener) {
		final StoreQueue queue = new StoreQueue();
		queue.mHelper = new IabHelper();
		instance = queue;
		queue.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(final IabResult result) {
				queue.IsInAppAvailable = result.isSuccess();
				queue.querySkuDetailsAsync(Collections.<String>emptyList(), new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult queryResult, Inventory inv) {
						listener.onIabSetupFinished(result);
					}
				});
			}
		});
	}

	public static StoreQueue getInstance() {
		return instance;
	}

	public void querySkuDetailsAsync(String sku, IabHelper.QueryInventoryFinishedListener listener) {
		querySkuDetailsAsync(Collections.singletonList(sku), listener);
	}

	/**
	 * The listener gets the inventory of all that was brought back so far.
	 */
	public void querySkuDetailsAsync(List<String> skus, final IabHelper.QueryInventoryFinishedListener listener) {
		mHelper.queryInventoryAsync(skus, new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult result, Inventory inv) {
				if (result.isSuccess()) {
					inventory.addAll(inv);
				}
				listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : inv);
			}
		});
	}

	public Inventory getInventory() {
		return inventory;
	}

	public boolean hasPurchase(String sku) {
		return getPurchase(sku) != null;
	}

	public Purchase getPurchase(String sku) {
		return inventory.getPurchase(sku);
	}

	public void addPurchase(Purchase purchase) {
		inventory.addPurchase(purchase);
	}

	public void launchPurchaseFlow(String sku, IabHelper.OnIabPurchaseFinishedListener listener) {
		mHelper.launchPurchaseFlow(sku, listener);
	}
}
