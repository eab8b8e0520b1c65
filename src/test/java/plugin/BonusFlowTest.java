/*
 * Checks the packed code, message and data that launchBonusFlowAsync returns for each answer of
 * the bonus app's screen, and that launchMailer starts a plain-text send intent.
 */
package plugin;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.function.Function;

import kairo.android.plugin.util.StringUtil;

import main.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class BonusFlowTest {
	/**
	 * The bonus app's package, activity, action and extra names all start with this prefix.
	 */
	private static final String NAMESPACE = "net.kairosoft.android.";

	private static String[] bonus(Main main, int resultCode, Function<Intent, Intent> answer) throws Throwable {
		return StringUtil.getStrArray(Game.await(main, Utility.launchBonusFlowAsync("international", 777), resultCode, answer));
	}

	@Test
	public void launchBonusFlowOutcomes() throws Throwable {
		Main main = Game.start();
		// With no activity for the bonus action, the flow returns code -2 and a message rather
		// than throwing.
		assertArrayEquals(new String[] {"-2", "Activity not found exception while starting bonus flow", null}, bonus(main, RESULT_OK, null));

		ComponentName bonusApp = new ComponentName(NAMESPACE + "kairoclub", NAMESPACE + "kairoclub.Main");
		ShadowPackageManager packageManager = shadowOf(main.getPackageManager());
		// Registers an activity for the bonus action so the flow can start it for a result.
		packageManager.addActivityIfNotPresent(bonusApp);
		packageManager.addIntentFilterForActivity(bonusApp, new IntentFilter(NAMESPACE + "INSTALL_BONUS"));

		// Cases traced below: OK with bonus data gives 0 and the data, OK without it gives -5, a
		// Response extra of 3 comes back with its message, a cancel gives -3, and a null intent
		// gives -1.
		assertArrayEquals(new String[] {"0", null, "bonus"}, bonus(main, RESULT_OK, screen -> new Intent().putExtra(NAMESPACE + "InstallBonusData", "bonus")));
		assertEquals("-5", bonus(main, RESULT_OK, screen -> new Intent())[0]);
		assertArrayEquals(new String[] {"3", "Problem install bonus.", null}, bonus(main, RESULT_OK, screen -> new Intent().putExtra(NAMESPACE + "Response", 3)));
		assertArrayEquals(new String[] {"-3", "User canceled.", null}, bonus(main, RESULT_CANCELED, screen -> new Intent()));
		assertArrayEquals(new String[] {"-1", "Received data is null.", null}, bonus(main, RESULT_OK, screen -> null));
	}

	@Test
	public void launchMailerSendsThePlainText() {
		Main main = Game.start();
		Utility.launchMailer("Subject", "Text");
		// The mailer's intent is read back from the activity's record of started activities.
		Intent sent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("Subject", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", sent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
