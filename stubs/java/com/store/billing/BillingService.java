package com.store.billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's billing service, which can't be reached here. It answers unpaid:
 * a product counts as bought only after a test's own call to setPurchased.
 */
public class BillingService {
	private static final Set<String> purchases = new HashSet<String>();

	public static synchronized boolean isPurchased(String productId) {
		return purchases.contains(productId);
	}

	/**
	 * Asks the store to buy the product; true when it is paid.
	 */
	public static boolean purchase(Context context, String productId) {
		return isPurchased(productId);
	}

	/**
	 * For tests only.
	 */
	public static synchronized void setPurchased(String productId, boolean purchased) {
		if (purchased) {
			purchases.add(productId);
		} else {
			purchases.remove(productId);
		}
	}
}
