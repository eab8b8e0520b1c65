// Stand-in for the client of an analytics service, which is not rebuilt here: page views are kept
// until dispatch, which writes each to Android's log, since nothing is sent anywhere.
package analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsTracker {
	private static final List<String> pending_ = new ArrayList<String>();

	public static synchronized void trackPageView(boolean allowCookie, String url, String referrerUrl) {
		pending_.add("page view: " + url + " referrer: " + referrerUrl + " allowCookie: " + allowCookie);
	}

	public static synchronized void dispatch() {
		for (String pageView : pending_) {
			Log.i("AnalyticsTracker", pageView);
		}
		pending_.clear();
	}

	public static synchronized void stop() {
		pending_.clear();
	}
}
