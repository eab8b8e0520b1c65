/*
 * Exercises the billing jobs of plugin.Utility against the store stub, answering each buy screen
 * through Game.await with a result code and with data made from the screen's intent. The stub
 * keeps owned purchases for the whole process, so each test uses SKUs that no other test buys.
 */
package plugin;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;

import java.io.IOException;
import java.util.function.Function;

import kairo.android.plugin.util.StringUtil;

import main.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plugin.billing.util.IabHelper;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * CANCEL answers with no data. PAY echoes the developer payload the buy screen was given.
	 */
	private static final Function<Intent, Intent> CANCEL = buy -> null;
	private static final Function<Intent, Intent> PAY = buy -> paid(buy, buy.getStringExtra(IabHelper.EXTRA_DEVELOPER_PAYLOAD));

	private Main main_;

	@Before
	public void setUp() {
		main_ = Game.start();
		Config.init(0, true, "key");
	}

	/**
	 * Builds the store's answer: purchase JSON with the buy intent's SKU and the given payload,
	 * plus a fixed signature.
	 */
	private static Intent paid(Intent buy, String payload) {
		String json = "{\"productId\":\"" + buy.getStringExtra(IabHelper.EXTRA_SKU) + "\",\"developerPayload\":\"" + payload + "\"}";
		return new Intent().putExtra(IabHelper.RESPONSE_INAPP_PURCHASE_DATA, json).putExtra(IabHelper.RESPONSE_INAPP_SIGNATURE, "sig");
	}

	private String buy(String sku, int resultCode, Function<Intent, Intent> answer) throws Throwable {
		return Game.await(main_, Utility.launchPurchaseFlowAsync(sku), resultCode, answer);
	}

	/**
	 * Each row joined with "|", a null cell as "null".
	 */
	private String[] query(boolean querySkuDetails, String[] items, String[] subs) throws Throwable {
		String packed = Game.await(main_, Utility.queryInventoryAsync(querySkuDetails, StringUtil.getString(items), subs == null ? null : StringUtil.getString(subs)), 0, null);
		String[] rows = StringUtil.getStrArray(packed);
		for (int i = 0; i < rows.length; i++) {
			rows[i] = String.join("|", StringUtil.getStrArray(rows[i]));
		}
		return rows;
	}

	@Test
	public void launchPurchaseFlowOutcomes() throws Throwable {
		try {
			// A cancel surfaces as an IOException whose message starts with the stub's cancel
			// code, -1005.
			buy("cancel_item", RESULT_CANCELED, CANCEL);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().startsWith("-1005,"));
		}

		// A bought item comes back as item type, purchase JSON and signature, joined by tabs.
		String[] bought = buy("paid_item", RESULT_OK, PAY).split("\t");
		assertEquals("inapp", bought[0]);
		assertTrue(bought[1].contains("\"productId\":\"paid_item\""));
		assertEquals("sig", bought[2]);

		Function<Intent, Intent> noScreen = buy -> {
			throw new AssertionError("an owned item opened the buy screen");
		};
		// Buying an owned SKU again must give the same three fields without opening the buy
		// screen, and noScreen fails the test if one opens.
		assertArrayEquals(bought, buy("paid_item", RESULT_OK, noScreen).split("\t"));

		try {
			// A payload other than the one sent makes the buy fail with the message ILDPE.
			buy("forged_item", RESULT_OK, buy -> paid(buy, "another payload"));
			fail();
		} catch (IOException e) {
			assertEquals("ILDPE", e.getMessage());
		}

		// monthly_on_sub comes back typed subs.
		assertTrue(buy("monthly_on_sub", RESULT_OK, PAY).startsWith("subs\t"));
	}

	@Test
	public void queryInventoryGivesARowForEachRequestedSku() throws Throwable {
		String[] bought = buy("query_item", RESULT_OK, PAY).split("\t");
		// Rows come in request order, items then subscriptions, each as SKU, type, purchase JSON,
		// signature and details JSON, and an unowned SKU has null purchase cells.
		String[] rows = query(true, new String[] {"query_item", "query_other"}, new String[] {"query_on_sub"});
		assertArrayEquals(new String[] {
			"query_item|inapp|" + bought[1] + "|sig|{\"productId\":\"query_item\",\"type\":\"inapp\"}",
			"query_other|inapp|null|null|{\"productId\":\"query_other\",\"type\":\"inapp\"}",
			"query_on_sub|subs|null|null|{\"productId\":\"query_on_sub\",\"type\":\"subs\"}",
		}, rows);
	}

	@Test
	public void consumeItemTakesAwayOnlyAnOwnedPurchase() throws Throwable {
		String[] bought = buy("consume_item", RESULT_OK, PAY).split("\t");
		// Consume returns "1" when the store removed the purchase.
		assertEquals("1", Game.await(main_, Utility.consumeItemAsync(bought[0], bought[1], bought[2]), 0, null));
		// Without SKU details the consumed SKU still gets a row, with an empty type and null
		// purchase and details.
		assertArrayEquals(new String[] {"consume_item||null|null|null"}, query(false, new String[] {"consume_item"}, null));
		// A second consume of the same purchase finds it not owned and returns "0".
		assertEquals("0", Game.await(main_, Utility.consumeItemAsync(bought[0], bought[1], bought[2]), 0, null));
	}
}
