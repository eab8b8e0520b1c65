package kairo.android.plugin;

import android.content.Intent;

public class Utility {
	/**
	 * Returns true when this library claims the request code. It launches no activity in this
	 * project, so it claims none and leaves every code to the plug-in's own handlers.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
