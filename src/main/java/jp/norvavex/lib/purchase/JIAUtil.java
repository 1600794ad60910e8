/*
 * Wraps an in-app billing helper (IabHelper) in a process-wide singleton, offering a blocking
 * price lookup and two purchase flows that report through JPurchaseFinishedListener. Each
 * operation creates a fresh IabHelper in mHelper, runs its asynchronous setup, and disposes it
 * through destruction when the flow ends, so one helper is held at a time. A purchase needs the
 * host Activity to hand its onActivityResult data to handleActivityResult, which also closes the
 * progress dialog shown during the flow. The consume flow reports success before the consume
 * finishes; the other flow leaves the item owned.
 */
package jp.norvavex.lib.purchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JIAUtil {
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;

	/**
	 * Result codes passed to onPurchaseFinished: the purchase listeners map response 0 to
	 * RESULT_SUCCESS, -1005 to RESULT_CANCEL and any other response to RESULT_ERROR.
	 */
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_ERROR = -1;
	public static final int RESULT_CANCEL = 2;

	public interface JPurchaseFinishedListener {
		public void onPurchaseFinished(int result, String item);
	}

	/**
	 * Created eagerly; getInstance calls init every time, but init replaces the Activity and key
	 * only while no helper is active, so a call during a running flow keeps that flow's Activity.
	 */
	private static final JIAUtil instance = new JIAUtil();
	private Context self_context = null;
	private Activity self_act = null;
	private String base64EncodedPublicKey = null;
	/**
	 * Static, so one dialog is shared by every caller; showProgress replaces it and closeProgress
	 * dismisses and clears it, both on the UI thread.
	 */
	private static ProgressDialog pd = null;
	private IabHelper mHelper = null;
	private Map<String, String> purchases_info = new HashMap<String, String>();
	private final String TAG = "Purchase Info";
	JPurchaseFinishedListener mPurchaseListener;
	
	public JIAUtil() {

	}
	
	public static JIAUtil getInstance(Activity act, String base64Key) {
		instance.init(act, base64Key);
		return instance;
	}

	public void init(Activity act, String base64Key) {
		if (mHelper == null) {
			self_context = act;
			self_act = act;
			base64EncodedPublicKey = base64Key;
		}
	}
	
	/**
	 * Wakes the thread blocked in getItemPrice; notifyAll needs the monitor of instance, which
	 * this synchronized method holds because it is called on instance.
	 */
	private synchronized void setupNotify() {
		instance.notifyAll();
	}
	
	/**
	 * Notifies the waiter however setup ends (success, failure or an exception), leaving mHelper
	 * null on failure so getItemPrice can tell the cases apart.
	 */
	private void getPurchaseInfo() {
		try {
			mHelper = new IabHelper(self_act, base64EncodedPublicKey);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						instance.setupNotify();
					} else {
						Log.d(TAG, "Problem setting up In-app Billing: "
								+ result);
						try {
							mHelper.dispose();
						} catch (Exception e) {
						}
						mHelper = null;
						instance.setupNotify();
					}
				}
			});
		} catch (Exception e) {
			mHelper = null;
			instance.setupNotify();
		}
	}
	
	/**
	 * Blocks until billing setup ends, then queries the inventory for one SKU and returns its
	 * price string, or null on setup failure, an interrupted wait or any query error. wait()
	 * releases the monitor held by this synchronized method so setupNotify can take it. The helper
	 * is disposed before returning.
	 */
	public synchronized String getItemPrice(String sku) {
		getPurchaseInfo();
		String ret = null;
		try {
			wait();
		} catch (Exception e) {
			Log.e(TAG, "Problem wait");
			return null;
		}
		if (mHelper == null) return null;
		List<String> skuList = new ArrayList<String>();
		skuList.add(sku);
		try {
			ret = mHelper.queryInventory(true, skuList).getSkuDetails(sku).getPrice();
		} catch (Exception e) {
		}
		mHelper.dispose();
		mHelper = null;
		return ret;
	}
	
	/**
	 * Consumable purchase: disposes any earlier helper, shows the spinner and starts the purchase
	 * flow once the new helper's setup succeeds; on setup failure it only tears down, and the
	 * caller's listener is not called.
	 */
	public void requestPurchasingConsume(final String product_id, JPurchaseFinishedListener listener) {
		mPurchaseListener = listener;
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (Exception e) {
				
			}
		}
		showProgress();
		mHelper = new IabHelper(self_act, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					mHelper.launchPurchaseFlow(self_act, product_id,
							RC_REQUEST, mPurchaseFinishedListenerConsume, "");
				} else {
					destruction();
				}
			}
		});
	}

	/**
	 * Same steps as requestPurchasingConsume, but the flow ends in
	 * mPurchaseFinishedListenerNotConsume, so the bought item is not consumed.
	 */
	public void requestPurchasingNotConsume(final String product_id, JPurchaseFinishedListener listener) {
		mPurchaseListener = listener;
		if (mHelper != null) {
			try {
				mHelper.dispose();
			} catch (Exception e) {
				
			}
		}
		showProgress();
		mHelper = new IabHelper(self_act, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					mHelper.launchPurchaseFlow(self_act, product_id,
							RC_REQUEST, mPurchaseFinishedListenerNotConsume, "");
				} else {
					destruction();
				}
			}
		});
	}
	
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListenerConsume = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Consume Purchase finished: " + result + ", purchase: " + purchase);
			if (mPurchaseListener == null) return;
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				mPurchaseListener.onPurchaseFinished(RESULT_ERROR, ""); 
				destruction();
				return;
			}
			// A failure other than -1005 ends as RESULT_ERROR with an empty item; -1005 falls
			// through so it is reported as RESULT_CANCEL with the SKU.
			if (result.isFailure() && result.getResponse() != -1005) {
				Log.d(TAG, "Error purchasing: " + result);
				mPurchaseListener.onPurchaseFinished(RESULT_ERROR, ""); 
				destruction();
				return;
			}
			String strJson = purchase == null ? "" : purchase.getSku();
			if (result.getResponse() == 0) {
				Log.d(TAG, "Purchase successful.");

				// Consuming runs asynchronously and mConsumeFinishedListener tears down when it
				// ends, so this branch skips destruction(); the caller gets RESULT_SUCCESS without
				// waiting for the consume result.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);

				mPurchaseListener.onPurchaseFinished(RESULT_SUCCESS, strJson);
			} else if (result.getResponse() == -1005) {
				mPurchaseListener.onPurchaseFinished(RESULT_CANCEL, strJson);
				destruction();
			} else {
				mPurchaseListener.onPurchaseFinished(RESULT_ERROR, strJson);
				destruction();
			}
		}
	};
	
	public native void onSuccess(final String strJson);
	public native void onCancel();

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListenerNotConsume = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (mPurchaseListener == null) return;
			Log.d(TAG, "Not Consume Purchase finished: " + result + ", purchase: " + purchase);
			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				mPurchaseListener.onPurchaseFinished(RESULT_ERROR, ""); 
				destruction();
				return;
			}
			if (result.isFailure() && result.getResponse() != -1005) {
				Log.d(TAG, "Error purchasing: " + result);
				mPurchaseListener.onPurchaseFinished(RESULT_ERROR, ""); 
				destruction();
				return;
			}
			String strJson = purchase == null ? "" : purchase.getSku();
			if (result.getResponse() == 0) {
				Log.d(TAG, "Purchase successful.");

				mPurchaseListener.onPurchaseFinished(RESULT_SUCCESS, strJson);
			} else if (result.getResponse() == -1005) {
				mPurchaseListener.onPurchaseFinished(RESULT_CANCEL, strJson);
			} else {
				mPurchaseListener.onPurchaseFinished(RESULT_ERROR, strJson);
			}
			destruction();
		}
	};

	/**
	 * Only logs the consume outcome and tears down; a failed consume is not reported to
	 * mPurchaseListener.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			if (result.isSuccess()) {
				Log.d(TAG, "Consumption successful. Provisioning.");
			}
			else {
				Log.d(TAG, "Error while consuming: " + result);
			}

			Log.d(TAG, "End consumption flow.");
			destruction();
		}
	};

	/**
	 * Closes the progress dialog first in every case; returns false when no helper is active,
	 * otherwise whatever the helper reports for this request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		closeProgress();
		if (mHelper == null) return false;
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Builds the dialog on the UI thread, where a ProgressDialog has to be created and shown; if
	 * that fails pd stays null and closeProgress has nothing to dismiss.
	 */
	private void showProgress() {
		// 表示するメッセージを指定する
		
		self_act.runOnUiThread( new Runnable(){
			@Override
			public void run() {
				try {
					pd = new ProgressDialog(self_context);
					pd.setMessage("wait....");
					pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					pd.setCancelable(false);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "progress failed");
					pd = null;
				}
			}
		});
	}

	private void closeProgress() {
		self_act.runOnUiThread( new Runnable(){
			@Override
			public void run() {
				if (pd != null) {
					try {
						pd.dismiss();
					} catch (Exception e) {
					}
					pd = null;
				}
			}
		});
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			super.finalize();
		} finally {
			destruction();
		}
	}
	
	/**
	 * Shared teardown for the end of each flow: disposes and clears the helper so later callbacks
	 * see mHelper as null, then dismisses the spinner.
	 */
	private void destruction() {
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		closeProgress();
	}
}
