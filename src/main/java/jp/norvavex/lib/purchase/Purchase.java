/*
 * Parses the purchase JSON into its product id and purchase token.
 */
package jp.norvavex.lib.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service's purchase data (JSON) describes it.
 */
public class Purchase {
	private final String mSku;
	private final String mToken;

	/**
	 * getString throws JSONException if either key is missing, so a bad payload fails
	 * construction; for example, {"productId":"coins","purchaseToken":"token1"} gives sku coins
	 * and token token1.
	 */
	public Purchase(String purchaseData) throws JSONException {
		JSONObject o = new JSONObject(purchaseData);
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return mSku + " (token " + mToken + ")";
	}
}
