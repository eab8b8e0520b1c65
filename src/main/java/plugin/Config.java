/*
 * Holds process-wide plugin settings, which init sets in one call. finish tears down the billing
 * helper, the web box and the analytics tracker.
 */
package plugin;

import analytics.AnalyticsTracker;

import plugin.billing.BillingManager;
import plugin.ui.WebBox;

public class Config {
	/**
	 * If true, all debug messages are printed.
	 */
	public static boolean PRINT = true;

	public static int LANGUAGE = -1;

	public static String LICENSE_KEY = "";

	protected static WebBox webBox_;

	public static void finish() {
		BillingManager billingManager = BillingManager.getInstance();
		if (billingManager != null) {
			billingManager.finish();
		}

		// webBox_ is set to null after dispose, so a second finish does not dispose it again.
		// BillingManager.finish likewise drops its helper, so the next billing call builds a new
		// one.
		if (webBox_ != null) {
			webBox_.dispose();
		}
		webBox_ = null;

		AnalyticsTracker.stop();
	}

	public static void init(int language, boolean print, String licenseKey) {
		Config.LANGUAGE = language;
		Config.PRINT = print;
		Config.LICENSE_KEY = licenseKey;
	}
}
