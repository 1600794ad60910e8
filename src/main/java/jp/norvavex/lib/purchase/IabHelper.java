/*
 * Wraps the billing service behind separate calls for setup, price query, the purchase flow and
 * consumption. Setup and consume results are posted through one shared main-looper handler. The
 * purchase result is delivered inside handleActivityResult, on the thread the activity calls it
 * from. The only state kept between launching a purchase and receiving its answer is the pending
 * request code and listener.
 */
package jp.norvavex.lib.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

/**
 * In-app billing over Google Play's billing service. Answers to setup and consumption come on
 * the main thread, as a service connection's do. The key is not used: no signature is checked.
 */
public class IabHelper {
	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private static final int IABHELPER_USER_CANCELLED = -1005;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int ITEM_UNAVAILABLE = 4;

	/**
	 * Posting through this handler puts setup and consume callbacks on the main thread, whatever
	 * thread made the call.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only one purchase can be pending; a new launch replaces both the code and the listener.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Activity act, String base64PublicKey) {
	}

	/**
	 * Success is posted rather than called directly, so the listener runs after startSetup has
	 * returned.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	/**
	 * moreSkus is iterated directly, so it must not be null. SKUs with no price are left out of
	 * the inventory, and getSkuDetails then returns null for them.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		Inventory inv = new Inventory();
		for (String sku : moreSkus) {
			String price = InAppBillingService.getPrice(sku);
			if (price != null) inv.mSkuMap.put(sku, new Inventory.SkuDetails(price));
		}
		return inv;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		Intent buyIntent = InAppBillingService.getBuyIntent(sku);
		// An unsold item fails at once with response 4: no screen is started and no pending state
		// is stored.
		if (buyIntent == null) {
			listener.onIabPurchaseFinished(new IabResult(ITEM_UNAVAILABLE, "Item unavailable: " + sku), null);
			return;
		}
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult(buyIntent, requestCode);
	}

	/**
	 * Takes the purchase screen's answer; false when it is for another request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (mPurchaseListener == null || requestCode != mRequestCode) return false;
		// Cancel is the default, so any result code other than RESULT_OK, with or without data,
		// reports -1005 and no purchase.
		IabResult result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_OK) {
			try {
				// A missing RESPONSE_CODE counts as 0. Null data or bad JSON throws, and the catch
				// turns that into -1002.
				result = new IabResult(data.getIntExtra("RESPONSE_CODE", 0), "Purchase finished.");
				if (result.isSuccess()) purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"));
			} catch (Exception e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data: " + e);
			}
		}
		mPurchaseListener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The service call runs on a new thread; its code, 0 on success, is wrapped in an
				// IabResult on the main thread.
				final int response = InAppBillingService.consumePurchase(purchase.getToken());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, new IabResult(response, "Consumed " + purchase.getSku()));
					}
				});
			}
		}).start();
	}

	public void dispose() {
		// After this, handleActivityResult returns false for every request.
		mPurchaseListener = null;
	}
}
