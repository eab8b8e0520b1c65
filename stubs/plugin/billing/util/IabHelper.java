// Stand-in for the client of Google Play's in-app billing, which is not rebuilt here. It plays the
// store: nothing is owned until the store's buy screen answers RESULT_OK with purchase data, which
// only a test does, and what is owned lasts for the life of the process.
package plugin.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {
	public static final String ACTION_BUY = "plugin.billing.util.BUY";
	public static final String EXTRA_SKU = "ITEM_ID";
	public static final String EXTRA_ITEM_TYPE = "ITEM_TYPE";
	public static final String EXTRA_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	private static final Map<String, Purchase> sOwned = new ConcurrentHashMap<String, Purchase>();

	private boolean mDebugLog;
	private volatile int mRequestCode;
	private volatile String mPurchasingItemType;
	private volatile OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		public void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * This stub ignores the context and key, while the real helper keeps them to bind the billing
	 * service and verify purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
	}

	public void dispose() {
		mPurchaseListener = null;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, "inapp", requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, "subs", requestCode, listener, extraData);
	}

	private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		if (sOwned.containsKey(sku)) {
			listener.onIabPurchaseFinished(new IabResult(7, "Item already owned."), null);
			return;
		}
		logDebug("Buy screen for " + sku + " (" + itemType + ")");
		mRequestCode = requestCode;
		mPurchasingItemType = itemType;
		mPurchaseListener = listener;
		Intent intent = new Intent(ACTION_BUY);
		intent.putExtra(EXTRA_SKU, sku);
		intent.putExtra(EXTRA_ITEM_TYPE, itemType);
		intent.putExtra(EXTRA_DEVELOPER_PAYLOAD, extraData);
		// This stub starts its own buy intent for a result, while the real helper sends the
		// store's buy intent through startIntentSenderForResult.
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * Answers the flow that waits on this request code: RESULT_OK with purchase data makes the
	 * purchase owned, anything else is a cancel.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		if (listener == null || requestCode != mRequestCode) {
			return false;
		}
		mPurchaseListener = null;

		String json = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		// Missing data under RESULT_OK counts as a cancel here, while the real helper reports an
		// error. This stub also skips the signature check that the real helper makes.
		if (resultCode != Activity.RESULT_OK || json == null || signature == null) {
			listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
			return true;
		}
		try {
			Purchase purchase = new Purchase(mPurchasingItemType, json, signature);
			sOwned.put(purchase.getSku(), purchase);
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		}
		catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(-1002, "Failed to parse purchase data."), null);
		}
		return true;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus) throws JSONException {
		return queryInventory(querySkuDetails, moreItemSkus, null);
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws JSONException {
		Inventory inventory = new Inventory();
		inventory.mPurchaseMap.putAll(sOwned);
		if (querySkuDetails) {
			addDetails(inventory, "inapp", moreItemSkus);
			addDetails(inventory, "subs", moreSubsSkus);
		}
		return inventory;
	}

	private void addDetails(Inventory inventory, String itemType, List<String> skus) throws JSONException {
		if (skus == null) {
			return;
		}
		for (String sku : skus) {
			String json = new JSONObject().put("productId", sku).put("type", itemType).toString();
			inventory.mSkuMap.put(sku, new SkuDetails(itemType, json));
		}
	}

	/**
	 * This stub consumes at once on the calling thread, while the real helper consumes on a
	 * background thread.
	 */
	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		if (sOwned.remove(purchase.getSku()) != null) {
			listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
		}
		else {
			listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned."));
		}
	}

	private void logDebug(String message) {
		if (mDebugLog) {
			android.util.Log.d("IabHelper", message);
		}
	}
}
