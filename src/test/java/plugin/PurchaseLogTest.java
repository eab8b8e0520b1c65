/*
 * Checks that showPurchaseLog titles the dialog with the product, lists only the first size
 * entries and then the purchase state, and returns the pressed button, with a back-key cancel
 * counting as negative.
 */
package plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import kairo.android.plugin.util.AsyncThread;
import kairo.android.plugin.util.StringUtil;

import main.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseLogTest {
	/**
	 * showPurchaseLog blocks its caller until the dialog closes, so it runs on an AsyncThread
	 * while the test thread clicks.
	 */
	private static AsyncThread showOnGameThread(final boolean isPurchased) {
		AsyncThread thread = new AsyncThread(null);
		// Three entries are packed but size is 2, so "not shown" is left out.
		thread.execute(data -> String.valueOf(Utility.showPurchaseLog("gem_pack", 2, StringUtil.getString(new String[] {"2026-01-01 bought", "2026-02-01 bought", "not shown"}), isPurchased)));
		return thread;
	}

	@Test
	public void showPurchaseLogListsTheLogAndReturnsTheButton() throws Throwable {
		Main main = Game.start();
		AsyncThread thread = showOnGameThread(true);
		AlertDialog dialog = Game.awaitDialog(null);
		assertEquals("2026-01-01 bought\n2026-02-01 bought\nPurchased", shadowOf(dialog).getMessage().toString());
		assertEquals("gem_pack", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(String.valueOf(DialogInterface.BUTTON_POSITIVE), Game.await(main, thread, 0, null));

		thread = showOnGameThread(false);
		// Passing the first dialog makes the wait skip it, because the latest dialog stays set
		// until a new one is shown.
		AlertDialog cancelled = Game.awaitDialog(dialog);
		assertEquals("2026-01-01 bought\n2026-02-01 bought\nNot purchased", shadowOf(cancelled).getMessage().toString());
		cancelled.cancel();
		assertEquals(String.valueOf(DialogInterface.BUTTON_NEGATIVE), Game.await(main, thread, 0, null));
	}
}
