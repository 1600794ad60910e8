package com.android.vending.billing;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play's billing service, which these machines lack. It sells only the items
 * that sell() was given, at their prices, and consumes only the purchases that it made. It
 * answers unpaid: leaving its purchase screen pays nothing; paid() is for a test's own call.
 */
public class InAppBillingService {
	private static final Map<String, String> sPrices = new HashMap<String, String>();
	private static final Map<String, String> sOwned = new HashMap<String, String>();
	private static int sTokens;

	public static synchronized void sell(String sku, String price) {
		sPrices.put(sku, price);
	}

	public static synchronized String getPrice(String sku) {
		return sPrices.get(sku);
	}

	/** The intent of the purchase screen of an item that it sells, else null. */
	public static synchronized Intent getBuyIntent(String sku) {
		return sPrices.containsKey(sku) ? new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku) : null;
	}

	/** The data that the purchase screen of buyIntent gives back once paid. */
	public static synchronized Intent paid(Intent buyIntent) {
		String sku = buyIntent.getStringExtra("productId");
		String token = "token" + ++sTokens;
		sOwned.put(token, sku);
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
				"{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}");
	}

	public static synchronized boolean owns(String sku) {
		return sOwned.containsValue(sku);
	}

	/** 0 when it made the purchase of that token, else 8 (not owned). */
	public static synchronized int consumePurchase(String token) {
		return sOwned.remove(token) != null ? 0 : 8;
	}
}
