/*
 * Static bridge that Unity calls into billing, the install bonus, the mailer, the purchase log and
 * analytics. Each blocking call has an Async twin that runs it on an AsyncThread and returns its
 * string result. Results are flattened with StringUtil; a purchase is given as its type, JSON and
 * signature. The install-bonus flow shares four static fields between two methods: launchBonusFlow
 * starts the external activity and polls, and handleBonusActivityResult, which Main calls from
 * onActivityResult, fills them in.
 */
package plugin;

import analytics.AnalyticsTracker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import kairo.android.plugin.util.AsyncRunnable;
import kairo.android.plugin.util.AsyncThread;
import kairo.android.plugin.util.Log;
import kairo.android.plugin.util.StringUtil;

import org.json.JSONException;

import plugin.billing.BillingManager;
import plugin.billing.PurchaseLogView;
import plugin.billing.util.Inventory;
import plugin.billing.util.Purchase;
import plugin.billing.util.SkuDetails;

public class Utility {

	/**
	 * IBHELPER_NONE means no answer yet, and launchBonusFlow polls on it. Every code the handler
	 * stores, including a raw response copied from the intent, must differ from it, or the wait
	 * never ends.
	 */
	public static final int IBHELPER_NONE = -99;
	public static final int IBHELPER_OK = 0;
	public static final int IBHELPER_ERROR = 2;
	public static final int IBHELPER_USER_CANCELED = 1;
	public static final int IBHELPER_BAD_RESPONSE = -1;
	public static final int IBHELPER_ACTIVITY_NOT_FOUND_EXCEPTION = -2;
	public static final int IBHELPER_USER_CANCELLED = -3;
	public static final int IBHELPER_UNKNOWN_INSTALL_BONUS_RESPONSE = -4;
	public static final int IBHELPER_UNKNOWN_ERROR = -5;
	public static final int IBHELPER_BONUS_ALREADY_RECEIVED = 3;

	/**
	 * Shared between launchBonusFlow and handleBonusActivityResult, so only one bonus flow may be
	 * in flight at a time. The result code is written last, since launchBonusFlow stops waiting as
	 * soon as it changes.
	 */
	private static int installBonusRequestCode_;
	/**
	 * volatile so the polling thread sees the write made by the handler on the activity's result
	 * path.
	 */
	private static volatile int installBonusResultCode_;
	private static String installBonusResultMessage_;
	private static String installBonusData_;

	/**
	 * Blocks until BillingManager.consume finishes. consume posts its work to the UI thread and
	 * waits for it, so this must not run on the UI thread; consumeItemAsync avoids that.
	 */
	public static boolean consumeItem(String itemType,String originalJson,String signature) throws JSONException {
		BillingManager billingManager = BillingManager.getInstance();
		return billingManager.consume(itemType, originalJson, signature);
	}

	public static AsyncThread consumeItemAsync(String itemType,String originalJson,String signature) throws JSONException {
		AsyncThread thread = new AsyncThread(new Object[] {itemType, originalJson, signature});

		thread.execute(new AsyncRunnable() {
			public String run(Object[] data) throws Throwable {
				// The runnable must return a string, so the boolean becomes "1" or "0".
				return Utility.consumeItem((String)data[0], (String)data[1], (String)data[2]) ? "1" : "0";
			}
		});
		return thread;
	}

	public static void dispatchPageView() {
		AnalyticsTracker.dispatch();
	}

	/**
	 * Claims the result only when requestCode equals the code saved by the last launchBonusFlow,
	 * and returns false otherwise so it leaves the result unclaimed. A null intent gives
	 * IBHELPER_BAD_RESPONSE. RESULT_OK with a zero response gives IBHELPER_OK, or
	 * IBHELPER_UNKNOWN_ERROR if the bonus data is missing. RESULT_OK with any other response
	 * stores that response, e.g. 3 becomes IBHELPER_BONUS_ALREADY_RECEIVED. RESULT_CANCELED gives
	 * -3, and any other result code gives IBHELPER_UNKNOWN_INSTALL_BONUS_RESPONSE.
	 */
	public static boolean handleBonusActivityResult(int requestCode, int resultCode, Intent intent) {
		boolean retval = false;
		if (requestCode == installBonusRequestCode_) {
			if (intent == null) {
				installBonusResultMessage_ = "Received data is null.";
				installBonusResultCode_ = IBHELPER_BAD_RESPONSE;
				retval = true;
			}
			else {
				// A missing response extra reads as 0, which equals IBHELPER_OK.
				int response = intent.getIntExtra("net.kairosoft.android.Response", 0);
				// The data is read before the result is checked, so whatever the activity sent is
				// also returned on the failure paths.
				installBonusData_ = intent.getStringExtra("net.kairosoft.android.InstallBonusData");
				if ((resultCode == Activity.RESULT_OK) && (response == IBHELPER_OK)) {
					Log.info("Successful resultcode from kairobonus activity.");
					Log.info("Install bonus data: " + installBonusData_);
					Log.info("Extras: " + intent.getExtras());

					if (installBonusData_ == null) {
						Log.info("BUG: either install bonus data is null.");
						Log.info("Extras: " + intent.getExtras());
						installBonusResultMessage_ = "KairoBonus returned null install bonus data";
						installBonusResultCode_ = IBHELPER_UNKNOWN_ERROR;
						return true;
					}
					else {
						installBonusResultCode_ = IBHELPER_OK;
					}
				}
				else {
					if (resultCode == Activity.RESULT_OK) {
						Log.info("Result code was OK but kairo club response was not OK: " + response);
						installBonusResultMessage_ = "Problem install bonus.";
						installBonusResultCode_ = response;
					}
					else if (resultCode == Activity.RESULT_CANCELED) {
						Log.info("Install bonus canceled - Response: " + response);
						installBonusResultMessage_ = "User canceled.";
						installBonusResultCode_ = IBHELPER_USER_CANCELLED;
					}
					else {
						Log.info("Install bonus failed. Result code: " + resultCode + ". Response: " + response);
						installBonusResultMessage_ = "Unknown install bonus response.";
						installBonusResultCode_ = IBHELPER_UNKNOWN_INSTALL_BONUS_RESPONSE;
					}
				}

				retval = true;
			}
		}
		return retval;
	}

	/**
	 * Resets the shared fields and stores requestCode for the handler. It then starts the bonus
	 * activity if the package manager resolves it, and polls every 10 ms until the result code
	 * changes. The result is delivered on the UI thread, so this must run elsewhere, as
	 * launchBonusFlowAsync does. Returns the code, message and data joined by
	 * StringUtil.getString, e.g. a cancel yields -3, "User canceled." and null data.
	 */
	public static String launchBonusFlow(String international, int requestCode) {
		// The reset comes first so the loop below waits for a fresh answer rather than one left
		// from an earlier flow.
		installBonusResultCode_ = IBHELPER_NONE;
		installBonusResultMessage_ = null;
		installBonusData_ = null;
		try {
			Intent intent = new Intent("net.kairosoft.android.INSTALL_BONUS");
			intent.setClassName("net.kairosoft.android.kairoclub","net.kairosoft.android.kairoclub.Main");
			intent.putExtra("net.kairosoft.android.InstallBonusDataVersion", 100);
			intent.putExtra("net.kairosoft.android.InstallBonusData", international);

			Log.info("Launching kairo bonus intent for install bonus. Request code: " + requestCode);
			// The code is stored before the activity starts, so the handler already knows which
			// result to claim when it arrives.
			installBonusRequestCode_ = requestCode;

			PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
			List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);

			// An empty query result is thrown as ActivityNotFoundException, so a missing app and a
			// failed start both end in the same catch with code -2.
			if (!resolveInfos.isEmpty()) {
				UnityPlayer.currentActivity.startActivityForResult(intent, requestCode);
				// Wait until we get response from kairo bonus.
				while (installBonusResultCode_ == IBHELPER_NONE) {
					// Interruptions are ignored; only a change of the result code ends the loop.
					try {
						Thread.sleep(10);
						Thread.yield();
					} catch (Exception e) {
					}
				}
			}
			else {
				throw new ActivityNotFoundException();
			}
		}
		catch (ActivityNotFoundException ex) {
			Log.info("ActivityNotFoundException while launching kairo bonus flow for install bonus");
			installBonusResultCode_ = IBHELPER_ACTIVITY_NOT_FOUND_EXCEPTION;
			installBonusResultMessage_ = "Activity not found exception while starting bonus flow";
		}
		catch (Exception ex) {
			Log.info("Exception while launching kairo bonus flow for install bonus");
			Log.info(ex+"");
			installBonusResultCode_ = IBHELPER_UNKNOWN_ERROR;
			installBonusResultMessage_ = "Exception while starting bonus flow";
		}

		// Reached on every path, so the caller always gets the three fields, even after an
		// exception.
		return StringUtil.getString(new String[] { String.valueOf(installBonusResultCode_), installBonusResultMessage_, installBonusData_ });
	}

	public static AsyncThread launchBonusFlowAsync(String international, int requestCode) throws Exception {
		AsyncThread thread = new AsyncThread(new Object[]{international, requestCode});

		thread.execute(new AsyncRunnable() {
			public String run(Object[] data) throws Throwable {
				return Utility.launchBonusFlow((String)data[0], (Integer)data[1]);
			}
		});
		return thread;
	}

	/**
	 * The send intent is started directly, without a chooser. If no app handles it, startActivity
	 * throws ActivityNotFoundException to the caller.
	 */
	public static void launchMailer(String subject, String message) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT,message);
		UnityPlayer.currentActivity.startActivity(intent);
	}

	/**
	 * Returns null when no purchase comes back. Otherwise it returns type, original JSON and
	 * signature separated by tabs, the same three values consumeItem takes back.
	 */
	public static String launchPurchaseFlow(String sku) throws Exception {
		BillingManager billingManager = BillingManager.getInstance();
		Purchase purchase = billingManager.launchPurchaseFlow(sku);
		if (purchase == null) {
			return null;
		}
		else {
			return purchase.getItemType() + "\t" + purchase.getOriginalJson() + "\t" + purchase.getSignature();
		}
	}

	public static AsyncThread launchPurchaseFlowAsync(String sku) throws Exception {
		AsyncThread thread = new AsyncThread(new Object[] { sku });

		thread.execute(new AsyncRunnable() {
			public String run(Object[] data) throws Throwable {
				return Utility.launchPurchaseFlow((String)data[0]);
			}
		});
		return thread;
	}

	/**
	 * Each SKU argument is a StringUtil-encoded list, split into an ArrayList; null leaves that
	 * list null. The result has one five-column row per requested SKU: SKU, item type, purchase
	 * JSON, signature and details JSON. Item SKUs come first, then subscription SKUs. With two
	 * item SKUs and one subscription SKU, rows 0 and 1 are items and row 2 is the subscription.
	 */
	public static String queryInventory(boolean querySkuDetails, String moreItemSkus, String moreSubsSkus) throws Exception {
		BillingManager billingManager = BillingManager.getInstance();
		ArrayList<String> moreItemSkuList = null;
		ArrayList<String> moreSubsSkuList = null;
		String[] moreItemSkuArray = null;
		String[] moreSubsSkuArray = null;

		if (moreItemSkus != null) {
			moreItemSkuArray = StringUtil.getStrArray(moreItemSkus);
			moreItemSkuList = new ArrayList<String>();
			for (int i = 0; i < moreItemSkuArray.length; i++) {
				moreItemSkuList.add(moreItemSkuArray[i]);
			}
		}

		if (moreSubsSkus != null) {
			moreSubsSkuArray = StringUtil.getStrArray(moreSubsSkus);
			moreSubsSkuList = new ArrayList<String>();
			for (int i = 0; i < moreSubsSkuArray.length; i++) {
				moreSubsSkuList.add(moreSubsSkuArray[i]);
			}
		}

		Inventory inventory = billingManager.queryInventory(querySkuDetails, moreItemSkuList, moreSubsSkuList);

		int count = 0;
		if (moreItemSkuList != null) {
			count += moreItemSkuList.size();
		}

		if (moreSubsSkuList != null) {
			count += moreSubsSkuList.size();
		}

		// Only requested SKUs get rows; other purchases in the inventory are not reported.
		String[][] result = new String[count][5];
		int i = 0;
		for (int j = 0; j < 2; j++) {
			ArrayList<String> array = j == 0 ? moreItemSkuList : moreSubsSkuList;
			if (array != null) {
				// i runs on across both lists, so subscription rows follow item rows without a
				// gap.
				for (int k = 0; k < array.size(); k++, i++) {
					String sku = array.get(k);
					result[i][0] = sku;
					// Column 1 starts empty so a SKU with neither a purchase nor details still has
					// a type field; the unset columns stay null.
					result[i][1] = "";

					if (inventory.hasPurchase(sku)) {
						Purchase purchase = inventory.getPurchase(sku);
						result[i][1] = purchase.getItemType();
						result[i][2] = purchase.getOriginalJson();
						result[i][3] = purchase.getSignature();
					}

					if (inventory.hasDetails(sku)) {
						SkuDetails details = inventory.getSkuDetails(sku);
						// When details exist, their item type overwrites the purchase's in column
						// 1.
						result[i][1] = details.mItemType;
						result[i][4] = details.mJson;
					}
				}
			}
		}

		return StringUtil.getString(result);
	}

	public static AsyncThread queryInventoryAsync(boolean querySkuDetails, String moreItemSkus, String moreSubsSkus) throws Exception {
		AsyncThread thread = new AsyncThread(new Object[] {querySkuDetails, moreItemSkus, moreSubsSkus});

		thread.execute(new AsyncRunnable() {
			public String run(Object[] data) throws Throwable {
				return Utility.queryInventory((Boolean)data[0], (String)data[1], (String)data[2]);
			}
		});
		return thread;
	}

	/**
	 * Builds a log view for one product, fills it with the given entry and returns the value of
	 * its show call.
	 */
	public static int showPurchaseLog(String productID, int size, String data, boolean isPurchased) {
		PurchaseLogView logView = new PurchaseLogView(productID);
		logView.setLog(size, data, isPurchased);
		return logView.show();
	}

	public static void trackPageView(boolean allowCookie, String url, String referrerUrl) {
		AnalyticsTracker.trackPageView(allowCookie, url, referrerUrl);
	}
}
