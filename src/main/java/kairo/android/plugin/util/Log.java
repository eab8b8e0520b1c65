/*
 * Writes info messages to Android's log under one fixed tag.
 */
package kairo.android.plugin.util;

public class Log {
	private static final String TAG = "Plugin";

	public static void info(String message) {
		android.util.Log.i(TAG, message);
	}
}
