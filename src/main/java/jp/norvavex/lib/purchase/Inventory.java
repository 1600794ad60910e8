package jp.norvavex.lib.purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * The details of the items that queryInventory asked the billing service for.
 */
public class Inventory {
	public static class SkuDetails {
		private final String mPrice;

		SkuDetails(String price) {
			mPrice = price;
		}

		public String getPrice() {
			return mPrice;
		}
	}

	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}
}
