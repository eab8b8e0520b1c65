// Stand-in for the client of Google Play's in-app billing, which is not rebuilt here: the store's
// details of one SKU, as JSON.
package plugin.billing.util;

public class SkuDetails {
	public final String mItemType;
	public final String mJson;

	public SkuDetails(String itemType, String json) {
		mItemType = itemType;
		mJson = json;
	}
}
