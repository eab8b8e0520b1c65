// Stand-in for the client of Google Play's in-app billing, which is not rebuilt here: one purchase,
// parsed from the store's purchase JSON.
package plugin.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String mItemType;
	private final String mOriginalJson;
	private final String mSignature;
	private final String mSku;
	private final String mDeveloperPayload;

	public Purchase(String itemType, String json, String signature) throws JSONException {
		JSONObject object = new JSONObject(json);
		mItemType = itemType;
		mOriginalJson = json;
		mSignature = signature;
		mSku = object.optString("productId");
		mDeveloperPayload = object.optString("developerPayload");
	}

	public String getItemType() {
		return mItemType;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
