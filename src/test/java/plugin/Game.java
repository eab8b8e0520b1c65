package plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.util.function.Function;

import kairo.android.plugin.util.AsyncThread;

import main.Main;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game's side in tests: starts main.Main and waits on an AsyncThread while pumping the main
 * looper, answering the screen that the thread starts as its user would.
 */
public class Game {
	public static Main start() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/**
	 * Returns the thread's result, or throws what it threw. A screen started for a result is
	 * answered with resultCode and the data that answer makes from its intent.
	 */
	public static String await(Main main, AsyncThread thread, int resultCode, Function<Intent, Intent> answer) throws Throwable {
		long end = System.currentTimeMillis() + 10000;
		while (!thread.isFinished()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the thread did not finish");
			}
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
			// A plain startActivity is recorded too, with request code -1, and is not answered.
			if (started != null && started.requestCode >= 0) {
				shadowOf(main).receiveResult(started.intent, resultCode, answer.apply(started.intent));
			}
			Thread.sleep(5);
		}
		if (thread.getThrowable() != null) {
			throw thread.getThrowable();
		}
		return thread.getResult();
	}

	/**
	 * Pumps the main looper until an alert dialog other than previous is shown.
	 */
	public static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
		AlertDialog dialog;
		while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || dialog == previous) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		return dialog;
	}
}
