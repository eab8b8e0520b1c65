/*
 * Checks that tracked page views reach the analytics stub's log once, however often dispatch runs,
 * and that Config.finish disposes the WebBox and clears it while billing queries still answer
 * afterwards.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import kairo.android.plugin.util.StringUtil;

import main.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import plugin.ui.WebBox;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
	@Test
	public void trackedPageViewsAreDispatchedOnce() {
		Config.finish();
		Utility.trackPageView(true, "/shop", "/title");
		Utility.trackPageView(false, "/help", null);
		Utility.dispatchPageView();
		// The second dispatch finds nothing pending, so only two log lines appear.
		Utility.dispatchPageView();
		List<String> sent = ShadowLog.getLogsForTag("AnalyticsTracker").stream().map(log -> log.msg).collect(Collectors.toList());
		assertEquals(2, sent.size());
		assertTrue(sent.get(0).contains("/shop") && sent.get(0).contains("/title") && sent.get(0).contains("true"));
		assertTrue(sent.get(1).contains("/help") && sent.get(1).contains("false"));
	}

	@Test
	public void finishDisposesTheWebBoxAndBillingGoesOn() throws Throwable {
		Main main = Game.start();
		Config.init(0, false, "key");
		String items = StringUtil.getString(new String[] {"finish_item"});
		Game.await(main, Utility.queryInventoryAsync(true, items, null), 0, null);

		WebBox webBox = new WebBox(main);
		// The WebView is reached through reflection and set as the content view, so finish has a
		// parent to take it off.
		Field field = WebBox.class.getDeclaredField("webView_");
		field.setAccessible(true);
		WebView webView = (WebView)field.get(webBox);
		main.setContentView(webView);
		Config.webBox_ = webBox;

		Config.finish();
		assertNull(Config.webBox_);
		assertNull(webView.getParent());
		assertTrue(shadowOf(webView).wasDestroyCalled());
		// Billing still answers after finish, with one row for the one SKU asked.
		assertEquals(1, StringUtil.getStrArray(Game.await(main, Utility.queryInventoryAsync(true, items, null), 0, null)).length);
	}
}
