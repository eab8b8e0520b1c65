/*
 * Keeps one IabHelper in a lazily created singleton and turns its callback-based setup, purchase
 * and consume calls into blocking calls. Each call starts an operation, lets a listener store the
 * outcome in a volatile field, and polls that field every 10 ms. getIabHelper builds and sets up
 * the helper on first use, and finish releases it so the next call builds a new one. Purchases use
 * request code 10001, which handleActivityResult matches when Main forwards activity results.
 */
package plugin.billing;

import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import kairo.android.plugin.util.Log;

import org.json.JSONException;

import plugin.Config;
import plugin.billing.util.IabHelper;
import plugin.billing.util.IabResult;
import plugin.billing.util.Inventory;
import plugin.billing.util.Purchase;

public class BillingManager {
	protected static BillingManager instance_;
	private IabHelper helper_;
	private volatile IabResult iabResult_;
	private Purchase iabPurchase_;
	private volatile Purchase consumeItem_;
	private boolean consumeResult_;

	protected BillingManager() {
	}

	public static BillingManager getInstance() {
		if (instance_ == null) {
			instance_ = new BillingManager();
		}
		return instance_;
	}

	/**
	 * Waits until a listener stores a result, then turns a failure into an IOException whose
	 * message is the response code and the message joined by a comma, e.g. code 7 with message m
	 * gives "7,m". Callers must clear iabResult_ before starting the operation, or this returns at
	 * once with an old result.
	 */
	private void syncIabResult() throws IOException {
		while (iabResult_ == null) {
			try {
				Thread.sleep(10);
				Thread.yield();
			} catch (Exception e) {
			}
		}

		if (!iabResult_.isSuccess()) {
			throw new IOException(iabResult_.getResponse() + "," + iabResult_.getMessage());
		}
	}

	/**
	 * Posts the consume to the UI thread and waits for consumeItem_ to return to null. Both the
	 * finish listener and the exception path clear it, so the caller must not be on the UI thread.
	 * Returns the listener's success flag, or false if getting the helper or starting the consume
	 * threw.
	 */
	public boolean consume(String itemType,String originalJson,String signature) throws JSONException {
		consumeItem_ = new Purchase(itemType, originalJson, signature);
		consumeResult_ = false;
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					getIabHelper().consumeAsync(consumeItem_, new IabHelper.OnConsumeFinishedListener() {
						public void onConsumeFinished(Purchase purchase, IabResult iabResult) {
							// consumeResult_ is written before the volatile consumeItem_ is
							// cleared, so the waiting thread reads the final value once the loop
							// ends.
							consumeResult_ = iabResult.isSuccess();
							consumeItem_ = null;

							if (iabResult.isFailure()) {
								Log.info(iabResult.getResponse() + ":" + iabResult.getMessage());
							}
						}
					});
				}
				catch (Exception e) {
					if (Config.PRINT) {
						e.printStackTrace();
					}
					// Clearing the field here releases the waiting loop when no listener will ever
					// run.
					consumeItem_ = null;
				}
			}
		});

		while (consumeItem_ != null) {
			try {
				Thread.sleep(10);
				Thread.yield();
			} catch (Exception e) {
			}
		}

		return consumeResult_;
	}

	public void finish() {
		if (helper_ != null) {
			helper_.dispose();
		}
		helper_ = null;
	}

	/**
	 * The helper is built and set up only when none exists. iabResult_ is cleared first so that
	 * syncIabResult waits for this setup's answer, and a failed setup throws IOException.
	 */
	public IabHelper getIabHelper() throws Exception {
		if (helper_ == null) {
			iabResult_ = null;
			helper_ = new IabHelper(UnityPlayer.currentActivity, Config.LICENSE_KEY);
			helper_.enableDebugLogging(Config.PRINT);
			helper_.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult iabResult) {
					BillingManager.this.iabResult_ = iabResult;
				}
			});

			syncIabResult();
		}

		return helper_;
	}

	/**
	 * Only 10001, the request code launchPurchaseFlow passes, goes to the helper. An exception
	 * while getting the helper is swallowed, and the result is reported as unhandled.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		boolean ret = false;
		if (requestCode == 10001) {
			try {
				ret = getIabHelper().handleActivityResult(requestCode, resultCode, data);
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public Purchase launchPurchaseFlow(String sku) throws Exception {
		IabHelper iabHelper = getIabHelper();
		// Cleared after getIabHelper, whose setup also writes iabResult_, so the wait below sees
		// only the purchase listener's result.
		iabResult_ = null;
		iabPurchase_ = null;
		// The payload is "C" followed by 40 characters drawn from the 63-character seed, 41
		// characters in all. It is compared with the returned purchase to tie that purchase to
		// this request.
		SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
		String payload = "C";
		String seed = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_";
		for (int i = 0;i < 40;i++) {
			int n = secureRandom.nextInt(seed.length());
			payload += seed.charAt(n);
		}

		// SKUs containing "_on_" or "_off_" are bought as subscriptions, e.g. "pack_on_1"; all
		// other SKUs are bought as in-app items.
		boolean is_subscription = sku.contains("_on_") || sku.contains("_off_");

		if (is_subscription) {
			iabHelper.launchSubscriptionPurchaseFlow(UnityPlayer.currentActivity, sku, 10001,
					new IabHelper.OnIabPurchaseFinishedListener() {
				public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {
					iabPurchase_ = purchase;
					iabResult_ = iabResult;
				}},
				payload);
		}
		else {
			iabHelper.launchPurchaseFlow(UnityPlayer.currentActivity, sku, 10001,
					new IabHelper.OnIabPurchaseFinishedListener() {
				public void onIabPurchaseFinished(IabResult iabResult, Purchase purchase) {
					iabPurchase_ = purchase;
					iabResult_ = iabResult;
				}},
				payload);
		}

		try {
			syncIabResult();
			// A purchase whose payload differs from the one sent is dropped and treated as a
			// failure.
			if ((iabPurchase_ != null) && (!payload.equals(iabPurchase_.getDeveloperPayload()))) {
				iabPurchase_ = null;
				throw new IOException("ILDPE");
			}
		}
		catch (IOException ex) {
			// エラーコードが 7:ITEM_ALREADY_OWNED または -1005:USER_CANCELLED の場合、
			// 改めてインベントリをチェックして、該当する商品の購入情報があればそれを返す
			if (iabResult_ != null) {
				int error = iabResult_.getResponse();

				if ((error == 7) || (error == -1005)) {
					ArrayList<String> list = new ArrayList<String>();
					list.add(sku);

					// If the re-query finds the SKU, its stored purchase is returned instead of
					// the error.
					Inventory inventory = iabHelper.queryInventory(false, list);
					if (inventory.hasPurchase(sku)) {
						iabPurchase_ = inventory.getPurchase(sku);
					}
				}
			}

			if (iabPurchase_ == null) {
				throw ex;
			}
		}

		return iabPurchase_;
	}

	/**
	 * Sets up the helper first if needed, then delegates the query to it.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws Exception {
		return getIabHelper().queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
	}
}
