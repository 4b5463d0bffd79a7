package com.quamevo.zcsdk.googleplay.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned, not yet consumed purchases found by IabHelper.queryInventoryAsync, by SKU.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

	/** The purchase of sku, or null if none is owned. */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}
}
