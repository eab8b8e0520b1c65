package plugin.ui;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * A box around a WebView of the game's activity.
 */
public class WebBox {
	private WebView webView_;

	public WebBox(Activity activity) {
		webView_ = new WebView(activity);
	}

	/**
	 * Takes the view off its parent, if it has one, and destroys it.
	 */
	public void dispose() {
		ViewGroup parent = (ViewGroup)webView_.getParent();
		if (parent != null) {
			parent.removeView(webView_);
		}
		webView_.destroy();
	}
}
