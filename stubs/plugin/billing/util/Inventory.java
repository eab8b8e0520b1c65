// Stand-in for the client of Google Play's in-app billing, which is not rebuilt here: what one
// query found, by SKU.
package plugin.billing.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();
	final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public boolean hasDetails(String sku) {
		return mSkuMap.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}
}
